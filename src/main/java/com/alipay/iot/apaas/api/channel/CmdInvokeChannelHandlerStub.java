/*
 * Takes command calls that arrive over Binder as one string, parses each into a CmdInvokeRequest
 * and checks it with checkArgs before use. Valid requests go to the CmdInvokeHandler last passed
 * to setCmdInvokeHandler, and its CmdInvokeResponse is turned back into a string with to(). The
 * async path replies through the caller's IPCCmdHandlerCallback. The sync path returns the string
 * directly and falls back to an empty string when there is no handler, no response or an
 * exception.
 */
package com.alipay.iot.apaas.api.channel;

import android.os.RemoteException;

import com.alipay.iot.apaas.api.IPCCmdHandler;
import com.alipay.iot.apaas.api.IPCCmdHandlerCallback;
import com.alipay.iot.apaas.api.tools.log.Log;

public class CmdInvokeChannelHandlerStub extends IPCCmdHandler.Stub {
    private static final String TAG = "CmdInvokeChannelHandlerStub";

    /**
     * Set once from outside; it may be null. Each call reads it once into a local.
     */
    private CmdInvokeHandler rocketInvokeHandler;

    public void setCmdInvokeHandler(CmdInvokeHandler rocketInvokeHandler) {
        this.rocketInvokeHandler = rocketInvokeHandler;
    }

    @Override
    public void invokeAsync(String params, final IPCCmdHandlerCallback callback) throws RemoteException {
        Log.i(TAG, "invokeAsync params:" + params + ",callback:" + callback);
        CmdInvokeRequest request = new CmdInvokeRequest();
        request.from(params);

        // Requests that fail checkArgs are answered with an empty string, as invokeSync answers
        // them, so the caller still gets a reply.
        if (!request.checkArgs()) {
            Log.e(TAG, "invokeAsync request error");
            if (callback != null) {
                callback.sendToAPaaS("");
            }
            return;
        }

        // The local copy makes the null check and the call use the same handler, even if
        // setCmdInvokeHandler runs on another thread in between.
        CmdInvokeHandler handler = this.rocketInvokeHandler;
        if (handler != null) {
            try {
                handler.invokeAsync(request, new ChannelCallback() {
                    @Override
                    public void onCallback(CmdInvokeResponse result) {
                        Log.i(TAG, "invokeAsync result:" + result);
                        // A null result is turned into an empty string, so the callback still gets
                        // a value.
                        String data = result != null ? result.to() : "";
                        if (callback != null) {
                            // A failure in sendToAPaaS, such as a RemoteException when the calling
                            // process has died, is only logged and does not reach the handler that
                            // fired onCallback.
                            try {
                                callback.sendToAPaaS(data);
                            } catch (Throwable e) {
                                Log.e(TAG, "invokeAsync sendToRocket ", e);
                            }
                        }
                    }
                });
            } catch (Throwable throwable) {
                // Anything the handler throws while starting the call is logged at info level and
                // is not sent back to the Binder caller.
                Log.i(TAG, throwable.toString());
            }
        }
    }

    @Override
    public String invokeSync(String params) throws RemoteException {
        CmdInvokeRequest request = new CmdInvokeRequest();
        request.from(params);
        if (!request.checkArgs()) {
            Log.e(TAG, "invokeAsync args error");
            return "";
        }

        // Stays empty unless a handler exists, returns a non-null response and nothing throws.
        String data = "";
        try {
            CmdInvokeHandler handler = this.rocketInvokeHandler;
            if (handler != null) {
                CmdInvokeResponse response = handler.invokeSync(request);
                if (response != null) {
                    data = response.to();
                } else {
                    Log.e(TAG, "invokeSync ret null");
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "invokeSync", e);
        }
        Log.i(TAG, "invokeSync in:" + params + ",ret:" + data);
        return data;
    }
}
