// Stand-in for the content SDK's ContentAPI: the client's calls, implemented by core.ContentAPIImpl.
package com.alipay.mapp.content.client.api;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

public interface ContentAPI {
    void init(InitParam param);

    void setConfig(ConfigParam configParam);

    void startDisplayContent(DisplayParam param);

    void pauseDisplayContent(DisplayParam param);

    void resumeDisplayContent(DisplayParam param);

    void destroyDisplayContent(DisplayParam param);

    int getCurrentDisplayRound(DisplayParam param);

    List<ContentInfo> getAllContentInfo(DisplayParam param);

    boolean getContentAudibility(DisplayParam param);

    void setContentAudibility(DisplayParam param);

    ContentInfo getCurrentContentInfo(DisplayParam param);

    void notifyDisplayView(DisplayParam param, String event, Map data);

    void getUploadQRCode(ContentFetchCallback<Bitmap> callback);

    void getUploadQRCodeUrl(ContentFetchCallback<String> callback);

    void updateDeviceExt(DeviceExtParam deviceExtParam);
}
