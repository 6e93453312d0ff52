// Stand-in for the mPaaS framework's permission result callback.
package com.alipay.mobile.framework.permission;

public interface RequestPermissionsResultCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
