/*
 * Sits between the engine's view callbacks and the caller's RemoteViewCallback, forwarding each
 * event and adding two timeouts on a main-looper Handler. The render timeout is armed by startApp.
 * It ends in renderSuccess when the launch status is code 0 and subCode 0, or in renderFail when
 * it expires or the service disconnects; either way the caller gets onRemoteViewRender. The resume
 * timeout is armed by sendAppShowToRocket and cancelled by sendAppHideToRocket or an incoming
 * rocketResume action; otherwise it reports onRemoveViewRenderError. destroy cancels both timeouts
 * and drops the caller's callback, after which events are only logged.
 */
package com.alipay.iot.bpaas.api.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.iot.bpaas.api.log.Log;
import com.alipay.iot.bpaas.api.utils.BPaaSUtils;
import com.alipay.iot.iotiny.cl.ICLViewCallback;
import com.alipay.iot.iotiny.cl.remote.CLRemoteRocket;

import org.json.JSONObject;

public class RemoteViewCallbackWrapper implements RemoteViewCallback {

    private static final String TAG = "RemoteViewCallbackWrapper";
    private static final String KEY_JS_NAME = "jsName";
    private static final String KEY_JS_EVENT_NAME = "jsEvent";
    private static final String KEY_JS_PARAMS = "jsParams";
    private static final String JS_SEND_MESSAGE_TO_REMOTE = "sendMessageToRemote";
    private static final String JS_POST_NOTIFICATION = "postNotification";
    private static final String ACTION_ROCKET_RESUME = "rocketResume";
    private static final int MSG_RENDER_TIME_OUT = 1;
    private static final int MSG_RESUME_TIME_OUT = 2;
    /**
     * Both timeouts use this value: 5 seconds.
     */
    private static final int RENDER_TIME_OUT = 5 * 1000;
    /**
     * Null after destroy; every forward checks for it.
     */
    private RemoteViewCallback mCallback;
    private ICLViewCallback mCLViewCallback;
    private CLRemoteRocket.IRemoteRocketListener mRemoteRocketListener;
    /**
     * Bound to the main looper, so timeout handling always runs on the main thread, whichever
     * thread armed it.
     */
    private Handler mHandler = null;

    /**
     * Set true on the first successful launch status and never reset here, not even by a
     * disconnect or destroy. The delegate reads it to decide whether AppShow and AppHide affect
     * the resume timer.
     */
    private volatile boolean isRenderSuccess = false;

    public RemoteViewCallbackWrapper(RemoteViewCallback callback) {
        mCallback = callback;

        mCLViewCallback = new ICLViewCallback() {
            @Override
            public void onLaunchStatusChanged(long identity, String appId, int code, int subCode, String msg) {
                Log.i(TAG, "CubeViewCallback identify:" + identity + ",appId:" + appId + ",code:" + code + ",subCode:" + subCode + ",msg:" + msg);
                // Only code 0 with subCode 0 counts as rendered. Any other status is just logged,
                // and the render timeout decides the failure.
                if (code == 0 && subCode == 0) {
                    renderSuccess();
                }
            }

            @Override
            public void onStageChanged(int stage) {
                Log.i(TAG, "onStageChanged code:" + stage);
            }
        };

        mRemoteRocketListener = new CLRemoteRocket.IRemoteRocketListener() {
            @Override
            public void onRocketCreated(String clientKey) {
                RemoteViewCallbackWrapper.this.onRemoteViewCreated(clientKey);
            }

            @Override
            public void onRocketServiceDisconnected() {
                RemoteViewCallbackWrapper.this.onRocketViewDisconnected();
            }

            @Override
            public void receiveMessage(String eventName, Bundle bundle) {
                RemoteViewCallbackWrapper.this.onReceiveMessage(eventName, bundle);
            }
        };

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_RENDER_TIME_OUT: {
                        Log.i(TAG, "render timeout");
                        // Expiry reports onRemoteViewRender(false) to the caller.
                        renderFail();
                        break;
                    }
                    case MSG_RESUME_TIME_OUT: {
                        Log.i(TAG, "resume timeout");
                        // No engine code exists for this case, so subCode is passed as 0.
                        RemoteViewCallbackWrapper.this.onRemoveViewRenderError("E70000", 0, "resume timeout");
                        break;
                    }
                    default:
                }
            }
        };
    }

    @Override
    public void onRemoteViewCreated(String identity) {
        Log.i(TAG, "onRemoteViewCreated:" + identity);

        if (mCallback != null) {
            mCallback.onRemoteViewCreated(identity);
        }
    }

    @Override
    public void onRemoteViewRender(boolean success) {
        Log.i(TAG, "onRemoteViewRender:" + success);

        if (mCallback != null) {
            mCallback.onRemoteViewRender(success);
        }
    }

    @Override
    public void onRemoveViewRenderError(String errorCode, int subCode, String errorMsg) {
        Log.i(TAG, "onRemoveViewRenderError code:" + errorCode + ",subCode:" + subCode + ",subMsg:" + errorMsg);
        if (mCallback != null) {
            mCallback.onRemoveViewRenderError(errorCode, subCode, errorMsg);
        }
    }

    @Override
    public void onRocketViewDisconnected() {
        Log.i(TAG, "onRocketViewDisconnected");

        // A disconnect is reported as a failed render before the disconnect itself, even when
        // rendering had already succeeded.
        renderFail();

        if (mCallback != null) {
            mCallback.onRocketViewDisconnected();
        }
    }

    @Override
    public void onReceiveMessage(String eventName, Bundle bundle) {
        Log.i(TAG, "receiveMessage eventName:" + eventName + ",bundle:" + BPaaSUtils.bundle2Map(bundle));
        // Interception runs before forwarding, so the resume timer is already cancelled when the
        // caller sees the message. The message is forwarded whether or not it matched.
        interceptMessage(eventName, bundle);

        if (mCallback != null) {
            mCallback.onReceiveMessage(eventName, bundle);
        }
    }

    /**
     * 拦截 rocketResume 动作，取消恢复超时
     *
     * @param eventName 事件名
     * @param bundle 事件参数
     */
    private void interceptMessage(String eventName, Bundle bundle) {
        String action = "";
        // Only a jsEvent whose jsName is sendMessageToRemote is inspected. For example, jsParams
        // of {"action":"rocketResume"} cancels the resume timeout, while params that fail to parse
        // or lack action are caught and only logged.
        if (TextUtils.equals(KEY_JS_EVENT_NAME, eventName)) {
            String jsMethodName = bundle.getString(KEY_JS_NAME);
            if (TextUtils.equals(JS_SEND_MESSAGE_TO_REMOTE, jsMethodName)) {
                try {
                    String params = bundle.getString(KEY_JS_PARAMS);
                    JSONObject jsonObject = new JSONObject(params);
                    action = jsonObject.getString("action");
                    if (TextUtils.equals(ACTION_ROCKET_RESUME, action)) {
                        sendRocketResumeToRemote();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e);
                }
            }
        }
    }

    private void renderSuccess() {
        isRenderSuccess = true;
        // Cancelling the timeout keeps a later expiry from also reporting failure after success.
        mHandler.removeMessages(MSG_RENDER_TIME_OUT);
        onRemoteViewRender(true);
    }

    private void renderFail() {
        // Removes any pending render timeout so a disconnect does not leave a second failure
        // report queued behind it.
        mHandler.removeMessages(MSG_RENDER_TIME_OUT);
        onRemoteViewRender(false);
    }

    public ICLViewCallback getCLViewCallback() {
        return mCLViewCallback;
    }

    public CLRemoteRocket.IRemoteRocketListener getRemoteRocketListener() {
        return mRemoteRocketListener;
    }

    public void startApp() {
        // Arms the render timeout; renderSuccess, renderFail or destroy cancels it.
        mHandler.sendEmptyMessageDelayed(MSG_RENDER_TIME_OUT, RENDER_TIME_OUT);
    }

    public void destroy() {
        mHandler.removeMessages(MSG_RENDER_TIME_OUT);
        mHandler.removeMessages(MSG_RESUME_TIME_OUT);
        // Dropping the callback stops later engine events from reaching the caller, and
        // getRenderMode then falls back to texture.
        mCallback = null;
    }

    public void sendAppShowToRocket() {
        // After a successful AppShow, the remote must send a rocketResume action within 5 seconds
        // or a resume timeout error is reported.
        mHandler.sendEmptyMessageDelayed(MSG_RESUME_TIME_OUT, RENDER_TIME_OUT);
    }

    public void sendAppHideToRocket() {
        mHandler.removeMessages(MSG_RESUME_TIME_OUT);
    }

    protected void sendRocketResumeToRemote() {
        mHandler.removeMessages(MSG_RESUME_TIME_OUT);
    }

    @Override
    public RenderMode getRenderMode() {
        // Texture is the default when no caller callback exists, including after destroy.
        if (mCallback != null) {
            return mCallback.getRenderMode();
        }
        return RenderMode.texture;
    }

    public boolean isRenderSuccess() {
        return isRenderSuccess;
    }
}
