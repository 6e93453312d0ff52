/*
 * Process-wide entry point that starts the remote rocket engine against a fixed target package and
 * builds view delegates once the engine reports success. init records the context and callback,
 * calls the engine's init, and keeps the immediate return code in initResult. initSuccess is set
 * later by the engine's success or failure callback. createRemoteViewDelegate returns null and
 * queues a fresh init until initSuccess is true; after that it wires a RemoteViewCallbackWrapper,
 * a CLRemoteRocketView and a BPaaSRemoteViewDelegate together and registers the delegate. The
 * engine callback field clears every registered delegate when the service disconnects and routes
 * engine log output into the local Log.
 */
package com.alipay.iot.bpaas.api.remote;

import android.content.ComponentName;
import android.content.Context;

import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.iot.bpaas.api.log.Log;
import com.alipay.iot.bpaas.api.utils.ThreadUtils;
import com.alipay.iot.iotiny.cl.base.render.CLRenderMode;
import com.alipay.iot.iotiny.cl.callback.ICLCallback;
import com.alipay.iot.iotiny.cl.remote.CLRemoteRocketView;
import com.alipay.iot.iotiny.cl.remote.RemoteRocketEngine;
import com.alipay.iot.iotiny.cl.remote.RemoteRocketEngineCallbackAbs;

import java.util.concurrent.atomic.AtomicBoolean;

public class RemoteViewAPIImpl implements RemoteViewAPI {

    private static final String TAG = "RemoteViewAPIImpl";
    private static final String TARGET_PACKAGE_NAME = "com.alipay.zoloz.smile";
    private Context mContext;
    /**
     * Set only from the engine callback, so it can lag behind initResult; true means the engine
     * confirmed init.
     */
    private volatile AtomicBoolean initSuccess = new AtomicBoolean(false);
    /**
     * Is -1 until the first engine init call returns; afterwards it holds that call's code.
     */
    private volatile int initResult = -1;
    private static volatile RemoteViewAPIImpl sInstance;
    private BPaaSInitCallback mBPaaSInitCallback;

    private RemoteViewAPIImpl() {}

    /**
     * Double-checked locking; because sInstance is volatile, a thread that sees it non-null also
     * sees a fully built object.
     */
    public static RemoteViewAPIImpl getInstance() {
        if (sInstance == null) {
            synchronized (RemoteViewAPIImpl.class) {
                if (sInstance == null) {
                    sInstance = new RemoteViewAPIImpl();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void init(Context context, final BPaaSInitCallback callback) {
        // Context and callback are stored before the null check. A retry from
        // createRemoteViewDelegate therefore reuses whatever was last passed here, including null.
        mContext = context;
        mBPaaSInitCallback = callback;
        Log.i(TAG, "init initSuccess:" + initSuccess + ",initResult:" + initResult);
        if (mContext == null) {
            return;
        }
        // Re-init is skipped only when the synchronous code was zero and the engine confirmed
        // success. Any other combination, such as code 0 with a failed callback, calls the engine
        // again.
        if (initResult == 0 && initSuccess.get()) {
            return;
        }

        initResult = RemoteRocketEngine.getInstance().init(mContext, false, TARGET_PACKAGE_NAME, mRemoteNativeCallback, new ICLCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        Log.i(TAG, "init onSuccess:" + result);
                        // Stores the reported Boolean, so a success callback carrying false leaves
                        // initSuccess false while callback.onSuccess is still invoked.
                        initSuccess.set(result);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(int code, int subCode, String msg) {
                        initSuccess.set(false);
                        Log.e(TAG, "init onFailed code:" + code + ",subCode:" + subCode + ",subMsg:" + msg);
                        if (callback != null) {
                            // The failure is flattened into one string; for example code 2,
                            // subCode 7 and msg "x" give "2,7,x".
                            callback.onFail(code + "," + subCode + "," + msg);
                        }
                    }
                }, null);

        Log.i(TAG, "initRemoteRocket result:" + initResult);
    }

    @Override
    public BPaaSRemoteViewDelegate createRemoteViewDelegate(RemoteViewCallback callback) {
        Log.i(TAG, "createRemoteView initSuccess:" + initSuccess);

        // Before init has succeeded, no delegate is built. init is retried on the single-thread
        // pool with the stored context and callback, and the caller gets null and must ask again
        // later.
        if (!initSuccess.get()) {
            ThreadUtils.getSinglePool().execute(new Runnable() {
                @Override
                public void run() {
                    init(mContext, mBPaaSInitCallback);
                }
            });
            return null;
        }

        RemoteViewCallbackWrapper wrapper = new RemoteViewCallbackWrapper(callback);
        // Only RenderMode.surface selects a surface. Any other mode, including the wrapper's
        // texture default when no callback exists, renders to a texture.
        CLRemoteRocketView clRemoteRocketView = new CLRemoteRocketView(mContext, wrapper.getRenderMode() == RenderMode.surface ? CLRenderMode.surface : CLRenderMode.texture, wrapper.getCLViewCallback());
        clRemoteRocketView.setRemoteRocketListener(wrapper.getRemoteRocketListener());
        BPaaSRemoteViewDelegate delegate = new BPaaSRemoteViewDelegate(clRemoteRocketView);
        delegate.setRemoteViewCallbackWrapper(wrapper);
        // Registered so that a service disconnect can clear it; BPaaSRemoteViewDelegate.destroy
        // removes it again.
        RemoteViewManager.getInstance().addDelegate(delegate);
        return delegate;
    }

    private RemoteRocketEngineCallbackAbs mRemoteNativeCallback = new RemoteRocketEngineCallbackAbs() {
        @Override
        public void onServiceConnectChanged(ComponentName name, boolean isConnected) {
            Log.i(TAG, "onServiceConnectChanged name:" + name + ",connected:" + isConnected);
            // Only a disconnect acts, clearing all delegates from the manager; a reconnect is just
            // logged.
            if (!isConnected) {
                RemoteViewManager.getInstance().clearDelegate();
            }
        }

        // Engine levels outside 0 to 5 match no branch, so those messages are dropped.
        @Override
        public void onLog(int level, String tag, String msg) {
            // 0 verbose, 1 debug, 2 info, 3 warn, 4/5 error
            if (level == 4 || level == 5) {
                Log.e(tag, msg);
            } else if (level == 1) {
                Log.d(tag, msg);
            } else if (level == 2) {
                Log.i(tag, msg);
            } else if (level == 0) {
                Log.v(tag, msg);
            } else if (level == 3) {
                Log.w(tag, msg);
            }
        }

        @Override
        public void onReport(String event) {
            Log.i(TAG, "onReport:" + event);
        }
    };
}
