/*
 * Shows a looping sequence of ads in a creation container. prepareInflate takes the first ad from
 * the template context, builds a LongTermMixMediaView and calls displayImpl. displayImpl asks the
 * custom template parser for the ad's media element and passes its path and a load listener to the
 * matching start method. All timing runs through one main-looper handler with two messages.
 * MSG_AD_DISPLAY_END reports the finished cycle and swaps in the prefetched ad, and
 * MSG_PREPARE_NEXT_AD fetches the following ad into nextAdInfo. Pause and break clear the queue,
 * and resume arms both messages again.
 */
package com.alipay.mapp.content.client.ad.player.nativeplayer.ltm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.alipay.mapp.content.client.ad.ADManager;
import com.alipay.mapp.content.client.ad.IADManager;
import com.alipay.mapp.content.client.ad.player.nativeplayer.media.IMediaLoadListener;
import com.alipay.mapp.content.client.analysis.LTMADAnalysis;
import com.alipay.mapp.content.client.analysis.LTMErrorAnalysis;
import com.alipay.mapp.content.client.api.ContentInfo;
import com.alipay.mapp.content.client.api.CustomTemplateParser;
import com.alipay.mapp.content.client.api.DisplayListener;
import com.alipay.mapp.content.client.core.CreationContainerView;
import com.alipay.mapp.content.client.core.CreationTemplateView;
import com.alipay.mapp.content.client.core.TemplateContext;
import com.alipay.mapp.content.client.ipc.bean.AdCycleDisplayInfo;
import com.alipay.mapp.content.client.ipc.bean.AdInfo;
import com.alipay.mapp.content.client.log.ContentClientLogger;
import com.alipay.mapp.content.client.util.ContentThreadSwitcher;

import java.util.Map;

public class LongTermMixMediaTemplateView extends CreationTemplateView {

    public static final String LOG_TAG = "LongTermMixMediaTemplateView";

    /**
     * In onNotify, a face state equal to 1 selects the active state; any other integer selects the
     * normal state.
     */
    public static final int STATE_FACE_DETECTED = 1;
    public static final String MSG_NOTIFY_FACE_STATE = "notifyFaceState";
    public static final String KEY_FACE_STATE = "faceState";

    /**
     * These are the only message codes the handler acts on; any other code is ignored.
     */
    public static final int MSG_PREPARE_NEXT_AD = 1;
    public static final int MSG_AD_DISPLAY_END = 2;

    /**
     * This is the ad on screen, replaced in processADDisplayEnd and onRecover. The listener
     * callbacks read it when they run, not when they are created.
     */
    public AdInfo curAdInfo;
    /**
     * This holds the prefetched ad, always with an id different from curAdInfo's. Null means
     * nothing is prefetched; onPause also clears it.
     */
    public AdInfo nextAdInfo;

    public LongTermMixMediaView mixMediaView;

    public CustomTemplateParser customTemplateParser;
    public IADManager adManager;
    public DisplayListener displayListener;

    /**
     * The value is kept so that each displayImpl call can apply it again to the new displayer it
     * creates.
     */
    public boolean contentAudible;


    /**
     * Both messages run here on the main thread, one at a time. removeCallbacksAndMessages(null)
     * in onPause and onBreak cancels them together with any posted inflateListener runnables.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PREPARE_NEXT_AD:
                    getNextAD();
                    break;
                case MSG_AD_DISPLAY_END:
                    processADDisplayEnd();
                    break;
            }
        }
    };


    public LongTermMixMediaTemplateView(CreationContainerView parent,
                                        TemplateInflateListener inflateListener,
                                        TemplateContext templateContext) {
        super(parent, inflateListener, templateContext);
        customTemplateParser = templateContext.getCustomTemplateParser();
        displayListener = templateContext.getDisplayListener();
        // The ad manager is keyed by the host app's package name; if templateContext has no
        // parser, displayImpl returns without doing anything.
        adManager = new ADManager(parent.getContext().getPackageName());
    }

    /**
     * shouldNotifyInflateResult is true only when called from prepareInflate, and false when
     * cycling or recovering. curAdInfo must be non-null here.
     */
    private void displayImpl(final boolean shouldNotifyInflateResult) {
        if (customTemplateParser == null) {
            return;
        }
        // This is the same object that executeReportADCycle later fills and reports, so the
        // timestamps set below end up in that report.
        final AdCycleDisplayInfo adCycleInfo = curAdInfo.adCycleDisplayInfo;
        final ContentInfo contentInfo = curAdInfo.toContentInfo();

        CustomTemplateParser.CustomTemplateParseParam customTemplateParseParam = new CustomTemplateParser.CustomTemplateParseParam();
        customTemplateParseParam.templateId = contentInfo.templateId;
        customTemplateParseParam.extraInfo = contentInfo.getExtraInfo();

        final CustomTemplateParser.CustomTemplateParseResult parseResult = customTemplateParser.parse(customTemplateParseParam);

        // shouldIgnore reports failure to inflateListener but sends no error report. Only a null
        // parse result is reported as an error. Without a notification (while cycling), the end
        // timer is armed as after a failed load, so the cycle goes on.
        if (parseResult == null || parseResult.shouldIgnore) {
            if (shouldNotifyInflateResult) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        inflateListener.onStart(false, LongTermMixMediaTemplateView.this);
                    }
                });
            } else if (!handler.hasMessages(MSG_AD_DISPLAY_END)) {
                // The hasMessages guard keeps a single end timer. A second arm while one is
                // pending would end the ad early.
                handler.sendEmptyMessageDelayed(MSG_AD_DISPLAY_END, curAdInfo.playTime);
            }
            if (parseResult == null) {//上报参数错误
                LTMErrorAnalysis analysis = new LTMErrorAnalysis();
                analysis.errid = "inv_tmp";
                // The content is formatted as "tid=<templateId>^extra=<extraInfo>".
                analysis.content = String.format("tid=%s^extra=%s", customTemplateParseParam.templateId, customTemplateParseParam.extraInfo.toString());
                analysis.report();
            }

            return;
        }
        //准备加载,把startLoad存着
        adCycleInfo.tsLoadStart = System.currentTimeMillis();
        adCycleInfo.adMediaType = parseResult.elementType.name();


        //上报信息
        final LTMADAnalysis ltmadAnalysis = new LTMADAnalysis();
        ltmadAnalysis.adId = curAdInfo.adId;
        ltmadAnalysis.adPos = curAdInfo.adPos;
        ltmadAnalysis.type = parseResult.elementType.name();
        ltmadAnalysis.tsStart = System.currentTimeMillis();

        // load is invoked on the view's ioExecutor thread. Listener callbacks that reach
        // inflateListener are therefore posted to the handler.
        IMediaLoadListener mediaLoadListener = new IMediaLoadListener() {
            @Override
            public void onLoadFinish(boolean loadResult, String errMsg,
                                     ContentInfo.Type mediaType, int x, int y,
                                     int width, int height) {
                //把解析出来的东西存在ContentInfo里面
                contentInfo.type = parseResult.elementType;
                // onBeforeDisplay is called only for a successful load, with the element bounds
                // the displayer reports.
                if (loadResult && displayListener != null) {
                    displayListener.onBeforeDisplay(contentInfo, x, y, width, height);
                }
                if (shouldNotifyInflateResult) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            inflateListener.onStart(loadResult, LongTermMixMediaTemplateView.this);
                        }
                    });
                }

                // The timer is armed whether loading succeeded or not, so a failed ad still gives
                // way after playTime. For example, a playTime of 15000 makes the end fire 15 s
                // after onLoadFinish.
                if (!handler.hasMessages(MSG_AD_DISPLAY_END)) {
                    handler.sendEmptyMessageDelayed(MSG_AD_DISPLAY_END, curAdInfo.playTime);
                }
            }

            @Override
            public void onInflateFinish() {
                //真正完成渲染的回传
                adCycleInfo.tsLoadEnd = System.currentTimeMillis();
                ltmadAnalysis.tsEnd = System.currentTimeMillis();
                ltmadAnalysis.report();
            }

            @Override
            public String getMediaId() {
                return "" + curAdInfo.adId;
            }

            @Override
            public void onMediaEvent(int event, Map extraInfo) {
                if (displayListener != null) {
                    displayListener.onEvent(event, extraInfo);
                }
            }
        };
        // 按元素类型选择展示方式
        switch (parseResult.elementType) {
            case IMAGE: {
                mixMediaView.startDisplayImage(parseResult.elementPath, mediaLoadListener);
                break;
            }
            case VIDEO: {
                mixMediaView.startDisplayVideo(parseResult.elementPath, mediaLoadListener);
                break;
            }
            case AR: {
                mixMediaView.startDisplayAR(parseResult.elementPath, mediaLoadListener);
                break;
            }
            case TRANSPARENT_VIDEO: {
                mixMediaView.startDisplayTranparentVideo(parseResult.elementPath, mediaLoadListener);
                break;
            }

        }
        // This runs after the start method has installed the new displayer, so the new displayer
        // gets the current audibility.
        mixMediaView.setAudibility(contentAudible);
    }

    /**
     * The method fills in the ids, marks playSuccess true and sends the report on the event thread
     * of ContentThreadSwitcher.
     */
    private void executeReportADCycle(AdInfo adInfo) { //前一个广告播放结束后
        final AdCycleDisplayInfo adCycleReportInfo = adInfo.adCycleDisplayInfo;
        adCycleReportInfo.bizId = templateContext.getSubBizId();
        adCycleReportInfo.adId = "" + adInfo.adId;
        adCycleReportInfo.adPosId = adInfo.adPos;
        adCycleReportInfo.playSuccess = true;
        final AdCycleDisplayInfo adCycleCopy = AdCycleDisplayInfo.getCopy(adCycleReportInfo);//深拷贝一遍，防止取的时候被修改
        ContentThreadSwitcher.INS.startEventAction(new Runnable() {
            @Override
            public void run() {
                adManager.reportAdCycleDisplayInfo(adCycleCopy);
            }
        });
    }

    /**
     * If a different ad was prefetched, it replaces the current one, its end timer is armed in
     * onLoadFinish and the ad after it is prefetched now. Otherwise the same ad keeps showing and
     * the cycle restarts: a new end timer plus a new prefetch.
     */
    private void processADDisplayEnd() {
        // The report is sent before curAdInfo is replaced, so it describes the ad that just
        // finished.
        executeReportADCycle(curAdInfo);
        if (nextAdInfo != null) {
            curAdInfo = nextAdInfo;
            nextAdInfo = null;
            ContentClientLogger.d(LOG_TAG, "start to display new ad %d", curAdInfo.adId);
            displayImpl(false);
            // nextAdInfo is now null, so the next prefetch is requested at once.
            handler.sendEmptyMessage(MSG_PREPARE_NEXT_AD);
        } else {
            processADDisplayStart();
        }
    }

    /**
     * A null result calls inflateListener.onStart(false) even in the middle of a cycle. The same
     * id counts as nothing new. For example, with current ad 7, a fetched 7 leaves nextAdInfo
     * null, while a fetched 9 is stored.
     */
    private void getNextAD() {
        ContentClientLogger.d(LOG_TAG, "try to get next ad");
        AdInfo newAdInfo = adManager.fetchNextAd(curAdInfo.adPos, templateContext.getDisplayType());
        if (newAdInfo == null) {
            ContentClientLogger.d(LOG_TAG, "fail to get ad");
            inflateListener.onStart(false, this);
        } else {
            if (newAdInfo.adId != curAdInfo.adId) {
                ContentClientLogger.d(LOG_TAG, "get new ad %d", newAdInfo.adId);
                nextAdInfo = newAdInfo;
            } else {
                nextAdInfo = null;
                ContentClientLogger.d(LOG_TAG, "fail to get new ad");
            }
        }
    }

    /**
     * Both sends are guarded, so repeated calls such as successive onResume calls do not stack
     * timers or fetches.
     */
    private void processADDisplayStart() {
        long playTime = curAdInfo.playTime;
        if (!handler.hasMessages(MSG_AD_DISPLAY_END)) {
            handler.sendEmptyMessageDelayed(MSG_AD_DISPLAY_END, playTime);
        }
        if (!handler.hasMessages(MSG_PREPARE_NEXT_AD)) {
            handler.sendEmptyMessage(MSG_PREPARE_NEXT_AD);
        }
    }

    @Override
    public ContentInfo getCurrentContentInfo() {
        // A new ContentInfo is built on every call.
        return curAdInfo != null ? curAdInfo.toContentInfo() : null;
    }

    @Override
    public View getInflateView() {
        return mixMediaView;
    }

    @Override
    public void onBreak() {
        ContentClientLogger.d(LOG_TAG, "onBreak");
        // Unlike onDestroy, this also empties the handler, so no end or prefetch message fires
        // after a break.
        mixMediaView.destroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        ContentClientLogger.d(LOG_TAG, "onDestroy");
        mixMediaView.destroy();
    }

    @Override
    public void onNotify(String commandName, Map params) {
        if (MSG_NOTIFY_FACE_STATE.equals(commandName) && params != null) {
            try {
                // A missing key or a non-Integer value throws here; the catch logs it and leaves
                // the state unchanged.
                int state = (Integer) params.get(KEY_FACE_STATE);
                ContentClientLogger.d(LOG_TAG, "onNotify : " + state);
                if (state == STATE_FACE_DETECTED) {
                    mixMediaView.setActiveState();
                } else {
                    mixMediaView.setNormalState();
                }
            } catch (Exception e) {
                ContentClientLogger.d(LOG_TAG, "onNotify %s failed: %s", commandName, e.toString());
            }
        }
    }

    @Override
    public void onPause() {
        ContentClientLogger.d(LOG_TAG, "onPause");
        mixMediaView.pause();
        handler.removeCallbacksAndMessages(null);
        // Dropping the prefetched ad makes processADDisplayStart fetch a fresh one after resume.
        nextAdInfo = null;
    }

    @Override
    public void onRecover(TemplateContext templateContext) {
        ContentClientLogger.d(LOG_TAG, "onRecover");
        // A null context is ignored. Otherwise the context's ad is redrawn without notifying
        // inflateListener, and its end timer is armed on load finish.
        if(templateContext != null){
            this.templateContext = templateContext;
            curAdInfo = this.templateContext.getAdInfo();
            displayImpl(false);
        }
    }

    @Override
    public void onResume() {
        ContentClientLogger.d(LOG_TAG, "onResume");
        mixMediaView.resume();
        processADDisplayStart();
    }

    /**
     * No cycle timer starts here; the end timer comes from onLoadFinish. Prefetching starts only
     * in processADDisplayStart.
     */
    @Override
    public void prepareInflate() {
        //前置处理放在这里面，直接执行完毕
        AdInfo adInfo = templateContext.getAdInfo();
        contentAudible = templateContext.getContentAudibility();
        if (adInfo == null) {
            ContentClientLogger.e(LOG_TAG, "prepareInflate failed: null AdInfo");
            inflateListener.onStart(false, this);
            return;
        }
        curAdInfo = adInfo;
        // The view must exist before displayImpl, which calls its start and audibility methods.
        mixMediaView = new LongTermMixMediaView(parent.getContext());
        executeInflate();
        displayImpl(true);
    }

    @Override
    public void setAudibility(boolean newContentAudible) {
        // The value is stored so that later ads in the cycle inherit it.
        contentAudible = newContentAudible;
        mixMediaView.setAudibility(newContentAudible);
    }


}
