/*
 * Runs the client's one-shot initialization against a separate content service. init() checks the
 * parameter, binds the service and hands it serviceInitRunnable. That runnable sends an "init" IPC
 * request built from the stored parameters and the current ConfigManager config. On success the
 * client-side setup runs, and every waiting callback then gets the result through reportCallback.
 * While a run is in flight, initOngoing makes later init() calls queue their callbacks in
 * appendingCallbacks instead of starting again. init() and reportCallback are both synchronized on
 * this instance, so a callback cannot be queued while the queue is being drained.
 */
package com.alipay.mapp.content.client.core;

import com.alipay.mapp.content.client.ad.LocalARManager;
import com.alipay.mapp.content.client.analysis.ClientBaseAnalysis;
import com.alipay.mapp.content.client.api.ConfigParam;
import com.alipay.mapp.content.client.api.ContentInvokeCallback;
import com.alipay.mapp.content.client.api.DeviceAttributes;
import com.alipay.mapp.content.client.api.InitParam;
import com.alipay.mapp.content.client.ipc.ClientServiceIPC;
import com.alipay.mapp.content.client.ipc.bean.BaseResp;
import com.alipay.mapp.content.client.ipc.bean.InitReq;
import com.alipay.mapp.content.client.log.ContentClientLogger;
import com.alipay.mapp.content.client.util.ContentInvokeUtil;

import java.util.Vector;

public class ClientInitializer {

    public static final String          LOG_TAG              = "ClientInitializer";

    /**
     * Set on the first successful service init and never cleared here, so the analysis and AR
     * setup in initClient runs at most once even when init is repeated.
     */
    public volatile boolean             initClientSuccess    = false;

    /**
     * True from the start of an init until reportCallback ends it. A new init() can only start a
     * fresh service bind while this is false.
     */
    public volatile boolean             initOngoing          = false;

    public InitParam                    initParam;

    /**
     * Callbacks from init() calls that arrived while another init was in flight. They receive that
     * in-flight run's result and are then cleared.
     */
    public Vector<ContentInvokeCallback> appendingCallbacks  = new Vector<ContentInvokeCallback>();

    /**
     * Handed to bindService; its run() sends the service-side init request.
     */
    public Runnable serviceInitRunnable = new Runnable() {
        @Override
        public void run() {
            triggerServiceInit();
        }
    };

    /**
     * Stores a fresh InitParam holding the application context rather than the caller's context.
     * The attributes and callback references are shared with the caller's object, not duplicated.
     */
    private void copyAndStoreInitParam(InitParam initParam) {
        if (initParam != null) {
            this.initParam = new InitParam();
            if (initParam.context != null) {
                this.initParam.context = initParam.context.getApplicationContext();
            }

            this.initParam.attributes = initParam.attributes;
            this.initParam.callback = initParam.callback;
            this.initParam.invokerId = initParam.invokerId;
            this.initParam.contentAppId = initParam.contentAppId;
        }
    }

    /**
     * Returns at once after the first success, so repeated successful inits do not re-initialize
     * analysis or AR.
     */
    private void initClient() {
        if (initClientSuccess) {
            return;
        }

        initClientSuccess = true;

        ClientBaseAnalysis.init(initParam.context.getPackageName(), "8.1.0");

        // The AR manager is started only when the config current at this moment enables it.
        if (ConfigManager.INS.getConfig().getWhetherEnableAR()) {
            LocalARManager.init(initParam.context);
        }
    }

    /**
     * Reports to the primary callback first, then to each queued callback, and clears initOngoing
     * last. Because the method holds the same lock as init(), a new init() cannot slip in between
     * the notifications and the reset.
     */
    private synchronized void reportCallback(boolean result, String errmsg) {
        ContentClientLogger.d(LOG_TAG, "init finish, success = %s, error = %s", String.valueOf(result), errmsg);

        ContentInvokeCallback callback = initParam.callback;
        if (callback != null) {
            ContentInvokeUtil.report(callback, result, errmsg);
            // 只回调一次
            initParam.callback = null;

        }

        // Every queued callback gets the same result and message as the primary one.
        if (appendingCallbacks.size() > 0) {
            for (ContentInvokeCallback appendingCallback : appendingCallbacks) {
                ContentInvokeUtil.report(appendingCallback, result, errmsg);
            }

            appendingCallbacks.clear();
        }

        // Cleared only after all callbacks are notified. A following init() then starts a new bind
        // instead of queuing.
        initOngoing = false;

    }

    private void triggerServiceInit() {
        ClientServiceIPC.invoke("init", BaseResp.class, new ClientServiceIPC.FuncRequestor<InitReq, BaseResp>() {

            @Override
            public void onFinish(BaseResp baseResp) {
                // A null response is reported as INVOKE_CONTENTSERVICE_FAIL. A non-null but
                // unsuccessful response passes on the service's own error text.
                if (baseResp != null && baseResp.success) {
                    initClient();
                    PosterFeatureManager.init(baseResp);
                    ContentClientLogger.enableServiceLog(true);
                    reportCallback(true, null);
                } else {
                    reportCallback(false, baseResp != null ? baseResp.error
                            : ContentErr.INVOKE_CONTENTSERVICE_FAIL.toString());
                }
            }

            @Override
            public InitReq getParam() {
                InitReq initReq = new InitReq();

                DeviceAttributes attrs = initParam.attributes;
                initReq.deviceId = attrs.deviceId;
                initReq.deviceTypeId = attrs.deviceTypeId;
                initReq.deviceProductKey = attrs.deviceProductKey;
                initReq.deviceSupplierId = attrs.deviceSupplierId;
                initReq.mediascene = attrs.mediascene;
                initReq.adPosTypes.addAll(attrs.getAdPosTypes());
                initReq.extInfo.putAll(attrs.getExtInfo());

                initReq.clientPackageName = initParam.context.getPackageName();
                initReq.contentAppId = initParam.contentAppId;

                ConfigParam configParam = ConfigManager.INS.getConfig();
                initReq.adControllerSleepInterval = configParam.getServiceAdControllerSleepMs();
                initReq.getAdBatchInterval = configParam.getServiceGetAdBatchInterval();
                initReq.maxMaterialSize = configParam.getServiceAdMaterialMaxSize();

                return initReq;
            }

        });
    }

    /**
     * The parameter must not be null, since valid() is called on it directly; the public entry
     * point filters null first. An invalid parameter is reported right away and changes no state.
     */
    public synchronized void init(InitParam initParam) {
        if (!initParam.valid()) {
            ContentClientLogger.d(LOG_TAG, "param invalid");
            ContentInvokeUtil.report(initParam.callback, false, ContentErr.INVALID_PARAM.toString());
        } else if (initOngoing) {
            ContentClientLogger.d(LOG_TAG, "init onging");
            // This call's own parameters are dropped. Its callback only receives the outcome of
            // the init already running.
            appendingCallbacks.add(initParam.callback);
        } else {
            ContentClientLogger.d(LOG_TAG, "start to init");
            initOngoing = true;
            copyAndStoreInitParam(initParam);
            // If binding fails, reportCallback reports the failure to the stored callback and any
            // queued ones, and resets initOngoing so a later init can retry.
            if (!ClientServiceIPC.bindService(this.initParam.context, serviceInitRunnable)) {
                reportCallback(false, ContentErr.BIND_CONTENTSERVICE_FAIL.toString());
            }
        }
    }
}
