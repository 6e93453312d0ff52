// Stand-in for the content SDK's DisplayScheduler: puts a long-term mixed-media template with the position's ad into the caller's view, and passes the display's lifecycle on to it.
package com.alipay.mapp.content.client.ad;

import android.view.ViewGroup;

import com.alipay.mapp.content.client.ad.player.nativeplayer.ltm.LongTermMixMediaTemplateView;
import com.alipay.mapp.content.client.api.ContentInfo;
import com.alipay.mapp.content.client.api.DisplayParam;
import com.alipay.mapp.content.client.core.ContentErr;
import com.alipay.mapp.content.client.core.CreationContainerView;
import com.alipay.mapp.content.client.core.CreationTemplateView;
import com.alipay.mapp.content.client.core.IDisplayScheduler;
import com.alipay.mapp.content.client.core.TemplateContext;
import com.alipay.mapp.content.client.util.ContentInvokeUtil;

import java.util.Map;

public class DisplayScheduler implements IDisplayScheduler {

    public CreationContainerView container;
    public CreationTemplateView templateView;
    public boolean audible = true;

    /**
     * Runs on the caller's (main) thread. The param's callback hears each result of the template:
     * (true, null) once the first ad is loaded, (false, DISPLAY_FAIL) when it cannot show one.
     */
    public void startDisplay(final DisplayParam param) {
        if (!param.valid()) {
            ContentInvokeUtil.report(param.callback, false, ContentErr.INVALID_PARAM.toString());
            return;
        }
        audible = param.audible;
        ADManager adManager = new ADManager(param.getContext().getPackageName());
        TemplateContext templateContext = new TemplateContext(param, adManager.fetchNextAd(param.posType, param.displayType));
        container = new CreationContainerView(param.getContext());
        param.targetView.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        templateView = new LongTermMixMediaTemplateView(container, new CreationTemplateView.TemplateInflateListener() {
            @Override
            public void onStart(boolean success, CreationTemplateView creationTemplateView) {
                ContentInvokeUtil.report(param.callback, success, success ? null : ContentErr.DISPLAY_FAIL.toString());
            }
        }, templateContext);
        templateView.prepareInflate();
    }

    /** A template only takes lifecycle messages once it has inflated its view. */
    private boolean inflated() {
        return templateView != null && templateView.getInflateView() != null;
    }

    @Override
    public void pauseDisplayContent(DisplayParam param) {
        if (inflated()) {
            templateView.onPause();
        }
    }

    @Override
    public void resumeDisplayContent(DisplayParam param) {
        if (inflated()) {
            templateView.onResume();
        }
    }

    @Override
    public void destroyDisplayContent(DisplayParam param) {
        if (inflated()) {
            templateView.onBreak();
            templateView.onDestroy();
        }
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        templateView = null;
    }

    @Override
    public boolean getContentAudibility(DisplayParam param) {
        return audible;
    }

    @Override
    public void setContentAudibility(DisplayParam param) {
        audible = param.audible;
        if (inflated()) {
            templateView.setAudibility(audible);
        }
    }

    @Override
    public ContentInfo getCurrentContentInfo(DisplayParam param) {
        return templateView != null ? templateView.getCurrentContentInfo() : null;
    }

    @Override
    public void notifyDisplayView(DisplayParam param, String event, Map data) {
        if (inflated()) {
            templateView.onNotify(event, data);
        }
    }
}
