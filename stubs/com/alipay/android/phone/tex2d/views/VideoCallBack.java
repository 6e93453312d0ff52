// Stand-in for the tex2d SDK's VideoCallBack: what VideoPlayer tells its view.
package com.alipay.android.phone.tex2d.views;

public interface VideoCallBack {
    void onRequireCenterCropOnInfo(int videoWidth, int videoHeight);

    void onStarted();
}
