// Stand-in for the host app SDK's room description.
package com.yymobile.core.channel;

public class ChannelInfo {
    /** The room's top channel id. */
    public final long topSid;

    public ChannelInfo(long topSid) {
        this.topSid = topSid;
    }
}
