// Stand-in for the CV native engine (hand tracker): its native libraries are not in this build, so loading them throws CVNativeException; the tracker follows only a hand that putTrack handed in (where a camera would show it), and every other call throws.
package com.alipay.streammedia.cvengine;

import android.content.Context;

import com.alipay.streammedia.cvengine.poseData.RectInfo;

public class CVNativeEngineApi {
    private static RectInfo sTrack;

    private static CVNativeException missing() {
        return new CVNativeException("CV native libraries are not available");
    }

    /** Hook: the rectangle the tracker finds the hand in on the next frames; null for no hand. */
    public static synchronized void putTrack(RectInfo rect) {
        sTrack = rect;
    }

    public static void loadLibrariesOnce(Context context) throws CVNativeException {
        throw missing();
    }

    public static synchronized void HandTrackerInit_CV(byte[] data, int width, int height, int stride, RectInfo rect) throws CVNativeException {
        if (sTrack == null) {
            throw missing();
        }
    }

    public static synchronized RectInfo TrackHand_CV(byte[] data, int width, int height, int stride) throws CVNativeException {
        if (sTrack == null) {
            throw missing();
        }
        return sTrack;
    }

    public static void handTrackerUninit_CV() throws CVNativeException {
        throw missing();
    }
}
