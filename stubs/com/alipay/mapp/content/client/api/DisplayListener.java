// Stand-in for the content SDK's DisplayListener: told where a content will show, and of its events.
package com.alipay.mapp.content.client.api;

import java.util.Map;

public interface DisplayListener {
    void onBeforeDisplay(ContentInfo info, int x, int y, int width, int height);

    void onEvent(int event, Map extraInfo);
}
