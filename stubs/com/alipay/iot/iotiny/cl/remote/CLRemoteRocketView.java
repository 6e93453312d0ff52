// Stand-in for the remote render engine's view: sends what the app asks to RemoteRocketEngine and shows nothing itself.
package com.alipay.iot.iotiny.cl.remote;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alipay.iot.iotiny.cl.ICLRocket;
import com.alipay.iot.iotiny.cl.ICLViewCallback;
import com.alipay.iot.iotiny.cl.base.render.CLRenderMode;

import java.util.concurrent.atomic.AtomicInteger;

public class CLRemoteRocketView extends View {
    private static final AtomicInteger sNextId = new AtomicInteger();
    private final String mId = "rocket" + sNextId.incrementAndGet();
    final ICLViewCallback mViewCallback;
    CLRemoteRocket.IRemoteRocketListener mListener;
    private volatile boolean mDestroyed;

    public CLRemoteRocketView(Context context, CLRenderMode mode, ICLViewCallback callback) {
        super(context);
        mViewCallback = callback;
        RemoteRocketEngine.getInstance().attach(this, mode);
    }

    /** The service creates the remote rocket once the view listens. */
    public void setRemoteRocketListener(CLRemoteRocket.IRemoteRocketListener listener) {
        mListener = listener;
        if (isLegal()) {
            listener.onRocketCreated(mId);
        }
    }

    public String getRemoteRocketId() {
        return mId;
    }

    public boolean isLegal() {
        return !mDestroyed && RemoteRocketEngine.getInstance().isConnected();
    }

    public int startApp(ICLRocket.StartAppRequest request) {
        return send("startApp " + request);
    }

    public int fireEvent(String eventName, String paramsJson) {
        return send("fireEvent " + eventName + " " + paramsJson);
    }

    public int postMessage(String eventName, Bundle bundle) {
        return send("postMessage " + eventName + " " + bundle);
    }

    public int destroy() {
        int code = send("destroy");
        mDestroyed = true;
        RemoteRocketEngine.getInstance().detach(this);
        return code;
    }

    private int send(String what) {
        return isLegal() ? RemoteRocketEngine.getInstance().send(mId + " " + what) : -1;
    }
}
