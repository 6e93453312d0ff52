// Stand-in for the content SDK's ContentInfo: what the client tells about one content.
package com.alipay.mapp.content.client.api;

import java.util.HashMap;
import java.util.Map;

public class ContentInfo {
    /** The kinds of media LongTermMixMediaTemplateView can show. */
    public enum Type {
        IMAGE, VIDEO, AR, TRANSPARENT_VIDEO
    }

    public String contentId;
    public String templateId;
    public Type type;
    public Map<String, String> extraInfo = new HashMap<>();

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
