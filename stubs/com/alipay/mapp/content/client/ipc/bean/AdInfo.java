// Stand-in for the content SDK's AdInfo: one ad as the content service hands it out.
package com.alipay.mapp.content.client.ipc.bean;

import com.alipay.mapp.content.client.api.ContentInfo;

import java.util.HashMap;
import java.util.Map;

public class AdInfo {
    public long adId;
    public String adPos;
    public String templateId;
    public Map<String, String> extraInfo = new HashMap<>();
    /** How long the ad stays shown, in ms. */
    public long playTime;
    public AdCycleDisplayInfo adCycleDisplayInfo = new AdCycleDisplayInfo();

    /** The type is left unset: only the template's parser knows it. */
    public ContentInfo toContentInfo() {
        ContentInfo info = new ContentInfo();
        info.contentId = String.valueOf(adId);
        info.templateId = templateId;
        info.extraInfo = new HashMap<>(extraInfo);
        return info;
    }
}
