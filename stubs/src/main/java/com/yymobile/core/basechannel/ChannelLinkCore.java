// Stand-in for the host app's channel core: a plain holder of the room state that the host sets.
package com.yymobile.core.basechannel;

import com.yymobile.core.channel.ChannelInfo;
import com.yymobile.core.channel.ChannelState;

public class ChannelLinkCore implements IChannelLinkCore {
    public volatile ChannelInfo currentChannelInfo;
    public volatile ChannelState channelState = ChannelState.No_Channel;
    public volatile long currentTopMicId;

    @Override
    public ChannelInfo getCurrentChannelInfo() {
        return currentChannelInfo;
    }

    @Override
    public ChannelState getChannelState() {
        return channelState;
    }

    @Override
    public long getCurrentTopMicId() {
        return currentTopMicId;
    }
}
