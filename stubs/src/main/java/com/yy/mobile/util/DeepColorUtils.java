// Stand-in for the host app's night-mode theming: the host's dark palette is not part of this
// plugin, so views keep their own colours.
package com.yy.mobile.util;

import android.view.View;

public class DeepColorUtils {
    public static void setNightMode(View view, int mode) {
    }
}
