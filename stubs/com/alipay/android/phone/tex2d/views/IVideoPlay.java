// Stand-in for the tex2d SDK's IVideoPlay: the controls shared by its video players and views.
package com.alipay.android.phone.tex2d.views;

import android.view.Surface;

public interface IVideoPlay {
    void setVolume(float volume);

    void setMediaPlayerListener(MediaPlayerListener listener);

    void setCenterCroped(boolean cp);

    void setSurface(Surface surface);

    void start(String videoPath);

    void pause();

    void resume();

    void stop();
}
