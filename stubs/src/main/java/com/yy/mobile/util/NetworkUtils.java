// Stand-in for the host app SDK's network check, on Android's ConnectivityManager.
package com.yy.mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkUtils {
    /** True when a network is connected; otherwise shows the host's toast and returns false. */
    public static boolean checkNetToast(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        Toast.makeText(context, "网络不给力，请检查网络设置", Toast.LENGTH_SHORT).show();
        return false;
    }
}
