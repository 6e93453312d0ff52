// Stand-in for the content SDK's TemplateContext: what a template needs of its display: the content and the caller's settings.
package com.alipay.mapp.content.client.core;

import com.alipay.mapp.content.client.api.CustomTemplateParser;
import com.alipay.mapp.content.client.api.DisplayListener;
import com.alipay.mapp.content.client.api.DisplayParam;
import com.alipay.mapp.content.client.api.DisplayType;
import com.alipay.mapp.content.client.ipc.bean.AdInfo;

public class TemplateContext {
    public final AdInfo adInfo;
    public final CustomTemplateParser customTemplateParser;
    public final DisplayListener displayListener;
    public final String subBizId;
    public final DisplayType displayType;
    public final boolean contentAudibility;

    /** Copies the values, so the DisplayParam (a weak key in ContentAPIImpl) is not held. */
    public TemplateContext(DisplayParam param, AdInfo adInfo) {
        this.adInfo = adInfo;
        customTemplateParser = param.customTemplateParser;
        displayListener = param.displayListener;
        subBizId = param.subBizId;
        displayType = param.displayType;
        contentAudibility = param.audible;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public CustomTemplateParser getCustomTemplateParser() {
        return customTemplateParser;
    }

    public DisplayListener getDisplayListener() {
        return displayListener;
    }

    public String getSubBizId() {
        return subBizId;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public boolean getContentAudibility() {
        return contentAudibility;
    }
}
