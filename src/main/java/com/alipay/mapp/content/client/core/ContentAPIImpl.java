/*
 * Implements the public content API by passing calls to helpers. Initialization goes to
 * ClientInitializer, device updates to DeviceRegister, QR codes to UploadQRCodeFetcher, ad listing
 * to a lazily built ADManager, and display work to one scheduler per DisplayParam. init() wraps
 * the caller's callback so that the init result is recorded in initOK. That flag gates
 * startDisplayContent and updateDeviceExt, which report SDK_NOT_INIT until an init has succeeded.
 * The per-display methods look up the scheduler registered by startDisplayContent and do nothing
 * when there is none.
 */
package com.alipay.mapp.content.client.core;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alipay.mapp.content.client.ad.ADManager;
import com.alipay.mapp.content.client.ad.DisplayScheduler;
import com.alipay.mapp.content.client.api.ConfigParam;
import com.alipay.mapp.content.client.api.ContentAPI;
import com.alipay.mapp.content.client.api.ContentFetchCallback;
import com.alipay.mapp.content.client.api.ContentInfo;
import com.alipay.mapp.content.client.api.ContentInvokeCallback;
import com.alipay.mapp.content.client.api.DeviceExtParam;
import com.alipay.mapp.content.client.api.DisplayParam;
import com.alipay.mapp.content.client.api.InitParam;
import com.alipay.mapp.content.client.ipc.bean.AdInfo;
import com.alipay.mapp.content.client.log.ContentClientLogger;
import com.alipay.mapp.content.client.util.ContentInvokeUtil;
import com.alipay.mapp.content.client.util.ContentThreadSwitcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ContentAPIImpl implements ContentAPI {

    public static final String LOG_TAG = "ContentAPIImpl";

    public IDeviceRegister deviceRegister;
    /**
     * Keys are held weakly, so an entry disappears once its DisplayParam is no longer referenced
     * elsewhere. Lookups depend on DisplayParam's equals and hashCode.
     */
    public WeakHashMap<DisplayParam, IDisplayScheduler> displayMap;
    public ADManager adManager;
    /**
     * Written by the callback wrapper installed in init(). A later failed init sets it back to
     * false.
     */
    public boolean initOK = false;
    public ClientInitializer initializer;
    public UploadQRCodeFetcher qrCodeFetcher;

    private IDisplayScheduler getDisplayScheduler(DisplayParam displayParam) {
        return displayMap.get(displayParam);
    }

    public ContentAPIImpl() {
        displayMap = new WeakHashMap<DisplayParam, IDisplayScheduler>();
        deviceRegister = new DeviceRegister();
        initializer = new ClientInitializer();
        qrCodeFetcher = new UploadQRCodeFetcher();
    }

    @Override
    public void destroyDisplayContent(final DisplayParam displayParam) {
        final IDisplayScheduler scheduler = getDisplayScheduler(displayParam);
        if (scheduler != null) {
            ContentThreadSwitcher.INS.startMainThreadAction(new Runnable() {
                @Override
                public void run() {
                    scheduler.destroyDisplayContent(displayParam);
                }
            });
        }
        this.displayMap.remove(displayParam);
    }

    @Override
    public int getCurrentDisplayRound(DisplayParam param) {
        return 0;
    }

    @Override
    public List<ContentInfo> getAllContentInfo(DisplayParam param) {
        if (adManager == null) {
            String contentPkgName = null;
            if (param != null && param.getContext() != null) {
                contentPkgName = param.getContext().getPackageName();
            }
            adManager = new ADManager(contentPkgName);
        }
        List<ContentInfo> infos = new ArrayList<ContentInfo>();
        if (param != null && !TextUtils.isEmpty(param.posType)) {
            List<AdInfo> allAds = adManager.fetchAllAd(param.posType);
            if (allAds != null && allAds.size() > 0) {
                for (AdInfo adInfo : allAds) {
                    infos.add(adInfo.toContentInfo());
                }
            }
        }
        return infos;
    }

    @Override
    public boolean getContentAudibility(DisplayParam param) {
        // With no scheduler registered for the param, the answer defaults to true.
        IDisplayScheduler scheduler = getDisplayScheduler(param);
        if (scheduler != null) {
            return scheduler.getContentAudibility(param);
        }
        return true;
    }

    @Override
    public ContentInfo getCurrentContentInfo(DisplayParam param) {
        // Null when no display was started for this param or it has been destroyed.
        IDisplayScheduler scheduler = getDisplayScheduler(param);
        if (scheduler != null) {
            return scheduler.getCurrentContentInfo(param);
        }
        return null;
    }

    @Override
    public void getUploadQRCode(ContentFetchCallback<Bitmap> callback) {
        // A null callback is ignored, and nothing is fetched.
        if (callback == null) {
            return;
        }

        qrCodeFetcher.fetch(callback);
    }

    @Override
    public void getUploadQRCodeUrl(ContentFetchCallback<String> callback) {
        if (callback == null) {
            return;
        }

        qrCodeFetcher.fetchUrl(callback);
    }

    @Override
    public void init(final InitParam param) {
        if (param == null) {
            return;
        }

        final ContentInvokeCallback origCallback = param.callback;

        param.callback =  new ContentInvokeCallback() {
            @Override
            public void onFinish(boolean success, String err) {
                initOK = success;

                if (origCallback != null) {
                    ContentInvokeUtil.report(origCallback, success, err);
                } else {
                    ContentClientLogger.d(LOG_TAG, "callback null");
                }
            }
        };

        initializer.init(param);
    }

    @Override
    public void notifyDisplayView(DisplayParam param, String event, Map data) {
        IDisplayScheduler scheduler = getDisplayScheduler(param);
        if (scheduler != null) {
            scheduler.notifyDisplayView(param, event, data);
        }
    }

    @Override
    public void pauseDisplayContent(DisplayParam param) {
        IDisplayScheduler scheduler = getDisplayScheduler(param);
        if (scheduler != null) {
            scheduler.pauseDisplayContent(param);
        }
    }

    @Override
    public void resumeDisplayContent(DisplayParam param) {
        IDisplayScheduler scheduler = getDisplayScheduler(param);
        if (scheduler != null) {
            scheduler.resumeDisplayContent(param);
        }
    }

    @Override
    public void setConfig(ConfigParam configParam) {
        ConfigManager.INS.setConfig(configParam);
    }

    @Override
    public void setContentAudibility(DisplayParam param) {
        IDisplayScheduler scheduler = getDisplayScheduler(param);
        if (scheduler != null) {
            scheduler.setContentAudibility(param);
        }
    }

    @Override
    public void startDisplayContent(DisplayParam param) {
        // Needs a successful init. A param already in the map is ignored, so calling start twice
        // with an equal DisplayParam keeps the first scheduler.
        if (initOK) {
            if (displayMap.containsKey(param)) {
                ContentClientLogger.d(LOG_TAG, "already startDisplayContent of " + param.toString() + ", ignore to duplicate invoke");
            } else {
                // The scheduler is registered before startDisplay runs, so the other per-param
                // methods can find it from this point on.
                DisplayScheduler displayScheduler = new DisplayScheduler();
                displayMap.put(param, displayScheduler);
                displayScheduler.startDisplay(param);
            }
        } else {
            ContentInvokeUtil.report(param.callback, false, ContentErr.SDK_NOT_INIT.toString());
        }
    }

    @Override
    public void updateDeviceExt(DeviceExtParam deviceExtParam) {
        // A null parameter returns silently. Otherwise, before a successful init, its callback
        // receives SDK_NOT_INIT.
        if (deviceExtParam == null) {
            return;
        }

        if (initOK) {
            deviceRegister.updateDeviceExt(deviceExtParam);
        } else {
            ContentInvokeUtil.report(deviceExtParam.callback, false, ContentErr.SDK_NOT_INIT.toString());
        }
    }
}
