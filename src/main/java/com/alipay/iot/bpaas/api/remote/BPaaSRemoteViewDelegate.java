/*
 * Wraps one remote rocket view and is the handle callers use to start an app in it, fire events,
 * post messages and tear it down. Each call reaches the view only after a null check, and fire,
 * post and destroy also need isLegal(). A zero return code from the view counts as success. A
 * RemoteViewCallbackWrapper, attached after construction, carries the side effects: startApp arms
 * its render timeout, and a successful AppShow or AppHide arms or cancels its resume timeout.
 * destroy also unregisters the delegate from RemoteViewManager.
 */
package com.alipay.iot.bpaas.api.remote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alipay.iot.bpaas.api.log.Log;
import com.alipay.iot.iotiny.cl.ICLRocket;
import com.alipay.iot.iotiny.cl.remote.CLRemoteRocketView;

public class BPaaSRemoteViewDelegate {

    public static final String EVENT_APP_HIDE = "AppHide";
    public static final String EVENT_APP_SHOW = "AppShow";

    /**
     * Holds the outcome of the last startApp call; only that method writes and returns it.
     */
    private boolean isStartSuccess = false;
    private CLRemoteRocketView mCLRemoteRocketView;
    private RemoteViewCallbackWrapper mRemoteViewCallbackWrapper;
    private final String TAG;

    public BPaaSRemoteViewDelegate(CLRemoteRocketView view) {
        mCLRemoteRocketView = view;
        // The tag carries the remote rocket id so log lines from several delegates can be told
        // apart. Because the id is read from the view here, the view passed in must be non-null.
        TAG = this.getClass().getSimpleName() + "(" + mCLRemoteRocketView.getRemoteRocketId() + ")";
    }

    /**
     * Must be set before startApp or fireEvent for timeouts and error reports to happen. Without
     * it, those calls still reach the view but trigger no wrapper side effects.
     */
    public void setRemoteViewCallbackWrapper(RemoteViewCallbackWrapper mRemoteViewCallbackWrapper) {
        this.mRemoteViewCallbackWrapper = mRemoteViewCallbackWrapper;
    }

    public View getView() {
        if (mCLRemoteRocketView != null) {
            return mCLRemoteRocketView;
        }
        return null;
    }

    /**
     * 主动触发事件到端侧
     *
     * @param eventName 事件名
     * @param paramsJson 参数
     * @return 是否成功
     */
    public boolean fireEvent(String eventName, String paramsJson) {
        Log.i(TAG, "fireEvent eventName:" + eventName + ",paramsJson:" + paramsJson);

        boolean result = false;
        if (mCLRemoteRocketView != null && mCLRemoteRocketView.isLegal()) {
            // Render state is read before firing. The show and hide timer handling below therefore
            // runs only once the launch has already reported success.
            boolean isRenderSuccess = mRemoteViewCallbackWrapper != null && mRemoteViewCallbackWrapper.isRenderSuccess();
            int code = mCLRemoteRocketView.fireEvent(eventName, paramsJson);
            if (code == 0) {
                result = true;
            }

            // For AppShow after a good render, a zero code arms the wrapper's 5-second resume
            // timeout, which the remote must cancel with a rocketResume action. A non-zero code,
            // say 3, is reported at once as onRemoveViewRenderError("E70000", 3, "fireEvent
            // fail").
            if (isRenderSuccess && TextUtils.equals(EVENT_APP_SHOW, eventName)) {
                if (result) {
                    if (mRemoteViewCallbackWrapper != null) {
                        mRemoteViewCallbackWrapper.sendAppShowToRocket();
                    }
                } else {
                    if (mRemoteViewCallbackWrapper != null) {
                        mRemoteViewCallbackWrapper.onRemoveViewRenderError("E70000", code, "fireEvent fail");
                    }
                }
            }

            // AppHide mirrors this: success cancels any pending resume timeout, and failure
            // reports the code the same way.
            if (isRenderSuccess && TextUtils.equals(EVENT_APP_HIDE, eventName)) {
                if (result) {
                    if (mRemoteViewCallbackWrapper != null) {
                        mRemoteViewCallbackWrapper.sendAppHideToRocket();
                    }
                } else {
                    if (mRemoteViewCallbackWrapper != null) {
                        mRemoteViewCallbackWrapper.onRemoveViewRenderError("E70000", code, "fireEvent fail");
                    }
                }
            }
            return result;
        }
        Log.e(TAG, "RemoteView is wrong");
        return false;
    }

    /**
     * 下发启动任务
     *
     * @param request 启动参数
     * @return 是否已下发
     */
    public boolean startApp(BPaaSRemoteViewStartAppRequest request) {
        Log.i(TAG, "startApp request:" + request);
        // A request needs at least an app id or a schema; only when both are empty is it refused
        // without touching the view.
        if (TextUtils.isEmpty(request.getAppId()) && TextUtils.isEmpty(request.getSchema())) {
            Log.i(TAG, "no appId or schema set");
            return false;
        }

        if (mCLRemoteRocketView != null) {
            ICLRocket.StartAppRequest startAppRequest = new ICLRocket.StartAppRequest();
            startAppRequest.appId = request.getAppId();
            startAppRequest.scheme = request.getSchema();
            startAppRequest.startParamsJsonStr = request.getStartParams();
            startAppRequest.extParamsJsonStr = request.getExtParams();
            int code = mCLRemoteRocketView.startApp(startAppRequest);

            // The render timeout is armed after the start call whatever its code. Unless the
            // launch reports success first, the caller sees onRemoteViewRender(false) after 5
            // seconds.
            if (mRemoteViewCallbackWrapper != null) {
                mRemoteViewCallbackWrapper.startApp();
            }
            isStartSuccess = code == 0;
        } else {
            Log.e(TAG, "RemoteView is wrong");
            isStartSuccess = false;
        }
        Log.i(TAG, "startApp end result:" + isStartSuccess);
        return isStartSuccess;
    }

    public boolean destroy() {
        Log.i(TAG, "destroy");
        // Unregistering comes first, and the wrapper then drops its timers and callback. No
        // timeout or event reaches the caller afterwards, even if the view's own destroy fails or
        // the view is no longer legal.
        RemoteViewManager.getInstance().removeDelegate(this);

        if (mRemoteViewCallbackWrapper != null) {
            mRemoteViewCallbackWrapper.destroy();
        }

        // Returns true only when the view is legal and its destroy returns zero.
        if (mCLRemoteRocketView != null && mCLRemoteRocketView.isLegal()) {
            int code = mCLRemoteRocketView.destroy();
            if (code == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 向远端发送消息
     * @param eventName 事件名称
     * @param bundle 事件参数
     * @return 是否发送成功
     */
    public boolean postMessageToLocal(String eventName, Bundle bundle) {
        Log.i(TAG, "postMessageToLocal eventName:" + eventName + ",bundle:" + bundle);
        if (mCLRemoteRocketView != null && mCLRemoteRocketView.isLegal()) {
            // Returns true only when the view is legal and postMessage returns zero; any other
            // code yields false without a log line.
            int code = mCLRemoteRocketView.postMessage(eventName, bundle);
            if (code == 0) {
                return true;
            }
        }
        return false;
    }
}
