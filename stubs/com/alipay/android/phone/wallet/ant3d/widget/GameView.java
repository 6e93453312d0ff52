// Stand-in for the ant3d engine's GameView, which renders an AR bundle: logs what it is asked to show and keeps that state; the engine's events come in through emit().
package com.alipay.android.phone.wallet.ant3d.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.Map;

public class GameView extends View {
    public static final String TAG = "GameView";

    public static class Param {
        public Bundle bundle;
        public int faceInThreshold;
        public int faceOutThreshold;
        public int renderIntervalTime;
        public int animCoolingTime;
    }

    public interface EventListener {
        void onEvent(int eventCode, Map extras);
    }

    public Param param;
    public EventListener listener;
    public boolean paused;
    public float volume = 1f;
    public int faceState;

    public GameView(Context context) {
        super(context);
    }

    public void start(Param param, EventListener listener) {
        this.param = param;
        this.listener = listener;
        paused = false;
        Log.i(TAG, "render " + param.bundle);
    }

    public void pause() {
        paused = true;
        Log.i(TAG, "pause");
    }

    public void resume() {
        paused = false;
        Log.i(TAG, "resume");
    }

    public void setVolume(float volume) {
        this.volume = volume;
        Log.i(TAG, "volume " + volume);
    }

    public void onHandleFaceState(int state) {
        faceState = state;
        Log.i(TAG, "face state " + state);
    }

    /** The hook for what the engine raises while rendering (an animation played, a touch): given by the example or a test. */
    public void emit(int eventCode, Map extras) {
        if (listener != null) {
            listener.onEvent(eventCode, extras);
        }
    }
}
