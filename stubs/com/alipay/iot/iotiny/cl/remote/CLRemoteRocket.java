// Stand-in for the remote render engine's remote rocket: only its listener is used.
package com.alipay.iot.iotiny.cl.remote;

import android.os.Bundle;

public interface CLRemoteRocket {
    interface IRemoteRocketListener {
        void onRocketCreated(String clientKey);

        void onRocketServiceDisconnected();

        void receiveMessage(String eventName, Bundle bundle);
    }
}
