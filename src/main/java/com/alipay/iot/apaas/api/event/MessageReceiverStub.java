/*
 * Receives event Bundles over Binder and hands each one to the AsyncTask thread pool. There each
 * Bundle is decoded into an EventMessage and passed to a receiver. A receiver registered under the
 * message's eventName wins; otherwise the single outer receiver from setMessageReceiver gets it.
 * The name map has its own lock because registration and dispatch run on different threads.
 */
package com.alipay.iot.apaas.api.event;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.alipay.iot.apaas.api.IPCReceiver;
import com.alipay.iot.apaas.api.tools.log.Log;

import java.util.HashMap;
import java.util.Map;

public class MessageReceiverStub extends IPCReceiver.Stub {
    private static final String TAG = "MessageReceiverStub";
    private MessageReceiver mMessageReceiver;
    /**
     * Maps an event name to its receiver. Registering the same name again replaces the earlier
     * receiver. Every access locks on the map itself.
     */
    private Map<String, MessageReceiver> innerReceiverList = new HashMap<String, MessageReceiver>();

    public void registerInnerMessageReceiver(String name, MessageReceiver receiver) {
        synchronized (innerReceiverList) {
            innerReceiverList.put(name, receiver);
        }
    }

    public void unregisterInnerMessageReceiver(String name) {
        synchronized (innerReceiverList) {
            innerReceiverList.remove(name);
        }
    }

    public void setMessageReceiver(MessageReceiver receiver) {
        mMessageReceiver = receiver;
    }

    @Override
    public void onReceive(final Bundle bundle) throws RemoteException {
        // This lock covers only the logging and the hand-off; decoding and dispatch run later on a
        // pool thread, outside it.
        synchronized (this) {
            Log.i(TAG, "onEvent:" + bundle);
            if (bundle != null) {
                // The Binder thread returns at once. Because the pool can run tasks side by side,
                // two events may reach receivers out of order.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            EventMessage eventMessage = new EventMessage();
                            eventMessage.fromBundle(bundle);
                            String name = eventMessage.eventName;
                            MessageReceiver receiver;
                            synchronized (innerReceiverList) {
                                receiver = innerReceiverList.get(name);
                            }

                            // For example, with a receiver registered under "x", an event named
                            // "x" goes only to it, and the outer receiver never sees it.
                            if (receiver == null) {
                                MessageReceiver outReceiver = mMessageReceiver;
                                if (outReceiver != null) {
                                    outReceiver.onReceive(eventMessage);
                                } else {
                                    Log.e(TAG, "out receiver is null");
                                }
                            } else {
                                receiver.onReceive(eventMessage);
                            }
                        } catch (Throwable throwable) {
                            // Errors from decoding or from a receiver are logged and dropped, so a
                            // bad event does not affect later ones.
                            Log.i(TAG, throwable.toString());
                        }
                    }
                });
            }
        }
    }
}
