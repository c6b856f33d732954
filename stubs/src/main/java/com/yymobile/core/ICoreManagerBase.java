// Stand-in for the host app SDK's core accessors: the channel link core is the one in CoreFactory.
package com.yymobile.core;

import com.yymobile.core.basechannel.IChannelLinkCore;

public class ICoreManagerBase {
    public static IChannelLinkCore getChannelLinkCore() {
        return CoreFactory.getCore(IChannelLinkCore.class);
    }
}
