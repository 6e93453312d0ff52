/*
 * Plays an AR effect ad. load unpacks the resource bundle with ParLoader into a folder keyed by
 * the path's hash, reads an optional layout file from it, builds a GameView.Param and reports the
 * view rectangle to the listener. getDisplayView lazily creates the GameView, and start hands it
 * the param, forwarding each GameView event to the listener and to event analytics. The param,
 * geometry and cooling time are shared between the load callback and start, so start does nothing
 * until a successful load with a non-null listener has built the param. Unpack and display timings
 * gather in one ARRenderAnalysis, which start reports.
 */
package com.alipay.mapp.content.client.ad.player.nativeplayer.media;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.pb.ParLoader;
import com.alipay.android.phone.wallet.ant3d.widget.GameView;
import com.alipay.mapp.content.client.ad.LocalARManager;
import com.alipay.mapp.content.client.analysis.AREventAnalysis;
import com.alipay.mapp.content.client.analysis.ARRenderAnalysis;
import com.alipay.mapp.content.client.api.ContentInfo;
import com.alipay.mapp.content.client.core.ConfigManager;
import com.alipay.mapp.content.client.log.ContentClientLogger;
import com.alipay.mapp.content.client.util.FileHelper;
import com.alipay.mapp.content.client.util.UIUtils;

import java.io.File;
import java.util.Map;

/**
 * AR 特效播放器
 */
public class ARDisplayer implements IMediaDisplayer {

    /**
     * Keys read from the layout file; the four view values are fractions that get multiplied by
     * the screen size, not pixels.
     */
    public static final String KEY_VIEW_WIDTH  = "view.width";
    public static final String KEY_VIEW_HEIGHT = "view.height";
    public static final String KEY_VIEW_X      = "view.x";
    public static final String KEY_VIEW_Y      = "view.y";
    /**
     * Cooling time key; a missing or non-positive value falls back to DEFAULT_COOLING_TIME.
     */
    public static final String KEY_COOLING_TIME  = "faceDetectCoolTime";

    /**
     * Name of the layout file looked up inside the unpacked bundle folder.
     */
    public static final String PAR_PRO_FILE    = "par.property";
    public static final String LOG_TAG         = "ARDisplayer";

    public static final int    DEFAULT_COOLING_TIME = 10000;

    /**
     * Listener from the latest load; start and the GameView event callback read it.
     */
    public IMediaLoadListener mediaLoadListener;

    public boolean            audible = true;
    public int                viewX        = 0;
    public int                viewY        = 0;
    /**
     * A size of -1 stays when no layout file is read, matching the values reported on a failed
     * load.
     */
    public int                viewWidth    = -1;
    public int                viewHeight   = -1;
    public GameView           gameView;
    /**
     * Built only in a successful load callback; start is a no-op while this is null.
     */
    public GameView.Param param;
    public int                coolingTime  = DEFAULT_COOLING_TIME;
    /**
     * Collects unpack time, result, ad id and display time across load and start.
     */
    public ARRenderAnalysis   arRenderAnalysis;
    public ARDisplayer() {
        arRenderAnalysis = new ARRenderAnalysis();
    }

    @Override
    public View getDisplayView(Context appContext) {
        // Created once; repeated calls return the same view.
        if (gameView == null) {
            gameView = new GameView(appContext);
        }

        return gameView;
    }

    @Override
    public void load(final Context appContext, final String resourcePath, final IMediaLoadListener listener) {
        this.mediaLoadListener = listener;

        final long tsStart = System.currentTimeMillis();
        // The same resource path always maps to the same unzip folder, since the folder name comes
        // from its hashCode.
        final String unzipPath = LocalARManager.getARUnzipPath(resourcePath.hashCode());
        arRenderAnalysis.tsStart = tsStart;
        // Everything below runs in the callback, so geometry and param are not known when load
        // returns.
        new ParLoader().unpackParBundle(resourcePath, unzipPath, new ParLoader.ParCallback() {
            @Override
            public void onParUnpacked(int result, Bundle bundle) {
                long tsEnd = System.currentTimeMillis();
                ContentClientLogger.d(LOG_TAG, "unpack ad %s cost %d ms, result = %d", resourcePath, (tsEnd - tsStart), result);
                arRenderAnalysis.tsUnpackEnd = tsEnd;
                arRenderAnalysis.result      = result;
                // With no listener nothing is built: param stays null and start will not render.
                if (listener != null) {
                    arRenderAnalysis.adId = listener.getMediaId();
                    // 0 is the success code; any other result reports failure with a zero origin
                    // and a -1 size.
                    if (result == 0) {
                        param = new GameView.Param();
                        param.bundle = bundle;

                        param.faceInThreshold = ConfigManager.INS.getConfig().getARFaceInThreshold();
                        param.faceOutThreshold = ConfigManager.INS.getConfig().getARFaceOutThreshold();
                        param.renderIntervalTime = ConfigManager.INS.getConfig().getARRenderInterval();

                        //读取 par 布局参数
                        loadProperties(appContext, unzipPath + File.separator + PAR_PRO_FILE);

                        param.animCoolingTime = coolingTime;

                        listener.onLoadFinish(true, null, ContentInfo.Type.AR, viewX, viewY, viewWidth, viewHeight);
                    } else {
                        listener.onLoadFinish(false, null, ContentInfo.Type.AR, 0, 0, -1, -1);
                    }
                }
            }
        }, false, false);
    }

    /**
     * 读取 AR 的布局参数
     */
    private void loadProperties(Context applicationContext, String path) {
        File file = new File(path);

        // A missing file keeps the defaults: origin 0,0, size -1 and the default cooling time.
        if (file.exists()) {
            String content = FileHelper.readStringFromFile(file);
            if (!TextUtils.isEmpty(content)) {
                ContentClientLogger.d(LOG_TAG, "get config %s", content);
                JSONObject propertyObj = JSON.parseObject(content);
                if (propertyObj != null) {
                    int screenWidth = UIUtils.getScreenWidth(applicationContext);
                    int screenHeight = UIUtils.getScreenHeight(applicationContext);
                    // Fractions scale to pixels: view.x 0.1 on a 1080-wide screen gives 108, and
                    // view.height 0.5 on a 1920-high screen gives 960. Absent keys read as 0.
                    this.viewX = (int) (propertyObj.getFloatValue(KEY_VIEW_X) * screenWidth);
                    this.viewY = (int) (propertyObj.getFloatValue(KEY_VIEW_Y) * screenHeight);
                    this.viewWidth = (int) (propertyObj.getFloatValue(KEY_VIEW_WIDTH) * screenWidth);
                    this.viewHeight = (int) (propertyObj.getFloatValue(KEY_VIEW_HEIGHT) * screenHeight);

                    // A missing key reads as 0, which, like any negative value, is replaced by
                    // 10000.
                    this.coolingTime = propertyObj.getIntValue(KEY_COOLING_TIME);
                    if (coolingTime <= 0) {
                        coolingTime = DEFAULT_COOLING_TIME;
                    }
                }
            } else {
                ContentClientLogger.e(LOG_TAG, "empty config %s", path);
            }
        }
    }

    @Override
    public void start() {
        final GameView gameView = this.gameView;
        // Without a successful load the view is not started, and neither the analytics nor
        // onInflateFinish fire.
        if (gameView != null && param != null) {
            gameView.start(param, new GameView.EventListener() {
                @Override
                public void onEvent(int eventCode, Map extras) {
                    ContentClientLogger.d(LOG_TAG, "ar event %d, %s", eventCode, extras!=null?extras.toString():"");
                    final IMediaLoadListener listener = ARDisplayer.this.mediaLoadListener;
                    if (listener != null) {
                        listener.onMediaEvent(eventCode, extras);
                    }
                    // Each event is reported to analytics even when no listener is set.
                    reportAREvent(eventCode);
                }
            });
            // Render analytics are reported here on each start that passes the check, closing the
            // timeline begun in load.
            arRenderAnalysis.tsDisplayEnd = System.currentTimeMillis();
            arRenderAnalysis.report();
            //补充 start 方面的回调
            IMediaLoadListener listener = this.mediaLoadListener;
            if (listener != null) {
                listener.onInflateFinish();
            }
        }
    }

    @Override
    public void setActiveState() {
        // Face state 1 marks active and 0 (in setNormalState) marks normal; both are skipped while
        // the view is not shown.
        if (gameView != null && gameView.isShown()) {
            gameView.onHandleFaceState(1);
        }
    }

    @Override
    public void setAudiblity(boolean audible) {
        // The flag is stored first so later event reports record it; if no view exists yet, only
        // the flag changes.
        this.audible = audible;
        setARMute();
    }

    @Override
    public void setNormalState() {
        if (gameView != null && gameView.isShown()) {
            gameView.onHandleFaceState(0);
        }
    }

    @Override
    public void pause() {
        if (gameView != null) {
            gameView.pause();
        }
    }

    @Override
    public void resume() {
        if (gameView != null) {
            gameView.resume();
        }
    }

    @Override
    public void destroy() {

    }

    private void setARMute() {
        if (gameView != null) {
            if (!audible) {
                gameView.setVolume(0);
            } else {
                // Unmuting restores the configured maximum video volume, not the level used before
                // muting.
                gameView.setVolume(ConfigManager.INS.getConfig().getVideoMaxVolume());
            }
        }
    }

    /**
     * 上报 AR 事件
     * @param eventCode
     */
    private void reportAREvent(int eventCode) {
        // Uses the ad id captured in the load callback; gameView is non-null here because this
        // runs only from the event listener set up in start.
        AREventAnalysis eventAnalysis = new AREventAnalysis();
        eventAnalysis.adId = arRenderAnalysis.adId;
        eventAnalysis.arEventId = String.valueOf(eventCode);
        eventAnalysis.tsStart = System.currentTimeMillis();
        eventAnalysis.audible = audible;
        eventAnalysis.curVolume = UIUtils.getStreamVolume(gameView.getContext(), AudioManager.STREAM_MUSIC);
        eventAnalysis.maxVolume = UIUtils.getStreamMaxVolume(gameView.getContext(), AudioManager.STREAM_MUSIC);
        eventAnalysis.report();
    }
}
