// Stand-in for the Ant3D SDK's IDetectListener: told when a recognizer finds what it looks for.
package com.alipay.android.phone.track;

public interface IDetectListener {
    void onDetectEvent(String event, String data);
}
