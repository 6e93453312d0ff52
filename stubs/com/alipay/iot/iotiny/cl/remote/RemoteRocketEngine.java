// Stand-in for the remote render engine's client: what the app sends goes to the log and to sent; what the render service answers comes in through fromRemote.
package com.alipay.iot.iotiny.cl.remote;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.iot.iotiny.cl.base.render.CLRenderMode;
import com.alipay.iot.iotiny.cl.callback.ICLCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteRocketEngine {
    private static final RemoteRocketEngine sInstance = new RemoteRocketEngine();
    /** Everything sent to the render service, one line each: "rocketN op args". */
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    private final Map<String, CLRemoteRocketView> mViews = new ConcurrentHashMap<>();
    private volatile String mTargetPackage;
    private volatile RemoteRocketEngineCallbackAbs mEngineCallback;
    private volatile ICLCallback<Boolean> mInitCallback;
    private volatile boolean mConnected;

    public static RemoteRocketEngine getInstance() {
        return sInstance;
    }

    /** Binds to the render service of targetPackage; its answer comes later through fromRemote. */
    public int init(Context context, boolean debug, String targetPackage, RemoteRocketEngineCallbackAbs engineCallback,
                    ICLCallback<Boolean> callback, Bundle extra) {
        if (context == null || TextUtils.isEmpty(targetPackage)) {
            return -1;
        }
        mTargetPackage = targetPackage;
        mEngineCallback = engineCallback;
        send("init " + targetPackage);
        if (mConnected) {
            callback.onSuccess(true);
        } else {
            mInitCallback = callback;
        }
        return 0;
    }

    /**
     * Hook: what the render service sends. With no clientKey, event is "connect", "refuse" (data:
     * code, subCode, msg) or "disconnect". To a view: "launch" (data: identity, appId, code, subCode,
     * msg), or any other event, delivered as a message of that name with data.
     */
    public static void fromRemote(String clientKey, String event, Bundle data) {
        sInstance.receive(clientKey, event, data);
    }

    private void receive(String clientKey, String event, Bundle data) {
        ICLCallback<Boolean> init = mInitCallback;
        CLRemoteRocketView view = clientKey == null ? null : mViews.get(clientKey);
        if (clientKey == null && "refuse".equals(event)) {
            mInitCallback = null;
            if (init != null) {
                init.onFailed(data.getInt("code"), data.getInt("subCode"), data.getString("msg"));
            }
        } else if (clientKey == null) {
            mConnected = "connect".equals(event);
            if (mEngineCallback != null) {
                mEngineCallback.onServiceConnectChanged(new ComponentName(mTargetPackage, ""), mConnected);
            }
            if (mConnected && init != null) {
                mInitCallback = null;
                init.onSuccess(true);
            }
            for (CLRemoteRocketView lost : mViews.values()) {
                if (!mConnected && lost.mListener != null) {
                    lost.mListener.onRocketServiceDisconnected();
                }
            }
        } else if (view == null) {
            Log.w("Device", "render service: no rocket " + clientKey);
        } else if ("launch".equals(event)) {
            view.mViewCallback.onLaunchStatusChanged(data.getLong("identity"), data.getString("appId"),
                    data.getInt("code"), data.getInt("subCode"), data.getString("msg"));
        } else if (view.mListener != null) {
            view.mListener.receiveMessage(event, data);
        }
    }

    boolean isConnected() {
        return mConnected;
    }

    void attach(CLRemoteRocketView view, CLRenderMode mode) {
        mViews.put(view.getRemoteRocketId(), view);
        send(view.getRemoteRocketId() + " create " + mode);
    }

    void detach(CLRemoteRocketView view) {
        mViews.remove(view.getRemoteRocketId());
    }

    int send(String line) {
        Log.i("Device", "render service <- " + line);
        sent.add(line);
        return 0;
    }
}
