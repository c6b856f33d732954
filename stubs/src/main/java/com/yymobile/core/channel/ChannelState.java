// Stand-in for the host app SDK's room connection states.
package com.yymobile.core.channel;

public enum ChannelState {
    No_Channel,
    In_Channel
}
