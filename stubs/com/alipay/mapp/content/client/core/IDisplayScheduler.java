// Stand-in for the content SDK's IDisplayScheduler: one display's lifecycle, as ContentAPIImpl drives it.
package com.alipay.mapp.content.client.core;

import com.alipay.mapp.content.client.api.ContentInfo;
import com.alipay.mapp.content.client.api.DisplayParam;

import java.util.Map;

public interface IDisplayScheduler {
    void pauseDisplayContent(DisplayParam param);

    void resumeDisplayContent(DisplayParam param);

    void destroyDisplayContent(DisplayParam param);

    boolean getContentAudibility(DisplayParam param);

    void setContentAudibility(DisplayParam param);

    ContentInfo getCurrentContentInfo(DisplayParam param);

    void notifyDisplayView(DisplayParam param, String event, Map data);
}
