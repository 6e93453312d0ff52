// Stand-in for the APaaS binder interface through which the IoT system service sends events.
package com.alipay.iot.apaas.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPCReceiver extends IInterface {
    void onReceive(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IPCReceiver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
