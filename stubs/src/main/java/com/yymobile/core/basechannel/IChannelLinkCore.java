// Stand-in for the host app SDK's channel (room) core, read by the plugin.
package com.yymobile.core.basechannel;

import com.yymobile.core.channel.ChannelInfo;
import com.yymobile.core.channel.ChannelState;

public interface IChannelLinkCore {
    /** The room the viewer is in, or null outside a room. */
    ChannelInfo getCurrentChannelInfo();

    ChannelState getChannelState();

    /** Uid of the anchor on the top mic, 0 when nobody is on it. */
    long getCurrentTopMicId();
}
