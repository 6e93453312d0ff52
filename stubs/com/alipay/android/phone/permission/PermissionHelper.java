// Stand-in for the mPaaS PermissionHelper: no mPaaS activity is here to route the answer back, so a request is never issued (false).
package com.alipay.android.phone.permission;

import android.content.Context;

import com.alipay.android.phone.utils.XLog;
import com.alipay.mobile.framework.permission.RequestPermissionsResultCallback;

import java.util.Arrays;

public class PermissionHelper {
    public static boolean requestPermissions(Context context, String[] permissions, int requestCode,
                                             RequestPermissionsResultCallback callback) {
        XLog.w("PermissionHelper", "cannot request " + Arrays.toString(permissions));
        return false;
    }
}
