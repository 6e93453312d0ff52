// Stand-in for the APaaS binder interface that takes an asynchronous command's answer back to the IoT system service.
package com.alipay.iot.apaas.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPCCmdHandlerCallback extends IInterface {
    void sendToAPaaS(String data) throws RemoteException;

    abstract class Stub extends Binder implements IPCCmdHandlerCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
