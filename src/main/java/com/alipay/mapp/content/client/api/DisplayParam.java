/*
 * Bundles what a display request needs: the context, the target ViewGroup, a position type,
 * listeners and a callback. It also sets defaults of IMAGE_VIDEO display, a retry interval of 10 *
 * 1000 = 10000, and audible on.
 */
package com.alipay.mapp.content.client.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

public class DisplayParam {
    public Context context;
    public DisplayType displayType = DisplayType.IMAGE_VIDEO;
    public int retryInterval = 10 * 1000;
    public String subBizId;
    public String posType;
    public OnContentChangeListener onContentChangeListener;
    public DisplayListener displayListener;
    public ViewGroup targetView;
    public ContentInvokeCallback callback;
    public boolean audible = true;
    public CustomTemplateParser customTemplateParser;
    public OnSlightTouchCallback slightTouchCallback;

    public DisplayParam(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public boolean valid(){
        // Only context, targetView and a non-empty posType are checked. subBizId, the listeners
        // and the callbacks may stay null.
        return context != null && targetView != null && !TextUtils.isEmpty(posType);
    }
}
