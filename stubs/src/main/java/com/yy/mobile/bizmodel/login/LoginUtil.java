// Stand-in for the host app's sign-in (a sign-in service is not rebuilt here): the host sets the
// logged-in uid, 0 when logged out; the login dialog is only a toast asking to log in.
package com.yy.mobile.bizmodel.login;

import android.content.Context;
import android.widget.Toast;

public class LoginUtil {
    private static volatile long uid;

    public static void setUid(long loggedInUid) {
        uid = loggedInUid;
    }

    public static long getUid() {
        return uid;
    }

    public static boolean isLogined() {
        return uid != 0;
    }

    public static void showLoginDialog(Context context) {
        if (context != null) {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
        }
    }
}
