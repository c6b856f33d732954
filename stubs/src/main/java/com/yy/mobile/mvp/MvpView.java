// Stand-in for the host app SDK's MVP view marker (the host app is not served by any registry).
package com.yy.mobile.mvp;

public interface MvpView {
}
