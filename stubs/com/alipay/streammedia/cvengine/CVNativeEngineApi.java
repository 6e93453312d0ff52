// Stand-in for the CV native engine (hand tracker): its native libraries are not in this build, so every call throws CVNativeException.
package com.alipay.streammedia.cvengine;

import android.content.Context;

import com.alipay.streammedia.cvengine.poseData.RectInfo;

public class CVNativeEngineApi {
    private static CVNativeException missing() {
        return new CVNativeException("CV native libraries are not available");
    }

    public static void loadLibrariesOnce(Context context) throws CVNativeException {
        throw missing();
    }

    public static void HandTrackerInit_CV(byte[] data, int width, int height, int stride, RectInfo rect) throws CVNativeException {
        throw missing();
    }

    public static RectInfo TrackHand_CV(byte[] data, int width, int height, int stride) throws CVNativeException {
        throw missing();
    }

    public static void handTrackerUninit_CV() throws CVNativeException {
        throw missing();
    }
}
