// Stand-in for the APaaS binder interface through which the IoT system service invokes commands.
package com.alipay.iot.apaas.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPCCmdHandler extends IInterface {
    void invokeAsync(String params, IPCCmdHandlerCallback callback) throws RemoteException;

    String invokeSync(String params) throws RemoteException;

    abstract class Stub extends Binder implements IPCCmdHandler {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
