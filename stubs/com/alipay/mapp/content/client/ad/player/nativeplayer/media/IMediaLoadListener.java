// Stand-in for the content SDK's IMediaLoadListener: hears a displayer's load result (with the media's box), its first display and its events.
package com.alipay.mapp.content.client.ad.player.nativeplayer.media;

import com.alipay.mapp.content.client.api.ContentInfo;

import java.util.Map;

public interface IMediaLoadListener {
    void onLoadFinish(boolean loadResult, String errMsg, ContentInfo.Type mediaType, int x, int y, int width, int height);

    void onInflateFinish();

    String getMediaId();

    void onMediaEvent(int event, Map extraInfo);
}
