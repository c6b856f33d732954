// Stand-in for the host app SDK's connectivity core; the plugin reads only its states.
package com.yymobile.core.utils;

public interface IConnectivityCore {
    enum ConnectivityState {
        NetworkUnavailable,
        NetworkAvailable
    }
}
