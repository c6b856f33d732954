// Stand-in for the host app's RxBus event: the room's top mic changed hands (0: nobody).
package com.yy.mobile.plugin.main.events;

public class IChannelLinkClient_updateCurrentChannelMicQueue_EventArgs {
    private final long oldTopUid;
    private final long newTopUid;

    public IChannelLinkClient_updateCurrentChannelMicQueue_EventArgs(long oldTopUid, long newTopUid) {
        this.oldTopUid = oldTopUid;
        this.newTopUid = newTopUid;
    }

    public long getOldTopUid() {
        return oldTopUid;
    }

    public long getNewTopUid() {
        return newTopUid;
    }
}
