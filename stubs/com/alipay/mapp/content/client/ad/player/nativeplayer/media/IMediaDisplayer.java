// Stand-in for the content SDK's IMediaDisplayer: shows one media file: its view, load, then start, and its lifecycle.
package com.alipay.mapp.content.client.ad.player.nativeplayer.media;

import android.content.Context;
import android.view.View;

public interface IMediaDisplayer {
    View getDisplayView(Context context);

    void load(Context context, String resourcePath, IMediaLoadListener listener);

    void start();

    void setActiveState();

    void setNormalState();

    void setAudiblity(boolean audible);

    void pause();

    void resume();

    void destroy();
}
