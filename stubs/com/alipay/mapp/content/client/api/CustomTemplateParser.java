// Stand-in for the content SDK's CustomTemplateParser: the caller's own reading of a content's template.
package com.alipay.mapp.content.client.api;

import java.util.Map;

public interface CustomTemplateParser {
    CustomTemplateParseResult parse(CustomTemplateParseParam param);

    class CustomTemplateParseParam {
        public String templateId;
        public Map<String, String> extraInfo;
    }

    class CustomTemplateParseResult {
        public boolean shouldIgnore;
        public ContentInfo.Type elementType;
        public String elementPath;
    }
}
