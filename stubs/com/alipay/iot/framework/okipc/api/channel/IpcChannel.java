// Stand-in for the OkIpc SDK's client channel: hands each call to the server given to ClientChannelManager.putServer.
package com.alipay.iot.framework.okipc.api.channel;

import android.util.Log;

import com.alipay.iot.framework.okipc.api.exception.IpcException;
import com.alipay.iot.framework.okipc.api.exception.IpcInvocationTargetException;
import com.alipay.iot.framework.okipc.api.protocol.Call;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IpcChannel {
    private static final ExecutorService sPool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "okipc");
        thread.setDaemon(true);
        return thread;
    });

    private final boolean mSync;
    private final ClientChannelManager.Server mServer;
    private final String mName;
    private volatile boolean mClosed;

    IpcChannel(boolean sync, ClientChannelManager.Server server, String name) {
        mSync = sync;
        mServer = server;
        mName = name;
    }

    IpcChannel open(String channelName) {
        return new IpcChannel(mSync, mServer, channelName);
    }

    void close() {
        mClosed = true;
    }

    public boolean isSync(Call call) {
        return mSync;
    }

    /** An async channel answers on its own threads, so a caller may not block the main thread on it. */
    public boolean isSupportMainThread() {
        return mSync;
    }

    public Object syncWrite(Call call, ClassLoader classLoader) {
        return answer(call);
    }

    public IpcFuture asyncWrite(final Call call, ClassLoader classLoader) {
        final IpcFuture future = new IpcFuture();
        sPool.execute(() -> {
            try {
                future.complete(answer(call), null);
            } catch (IpcException e) {
                future.complete(null, e);
            }
        });
        return future;
    }

    private Object answer(Call call) {
        if (mClosed) {
            throw new IpcException("IPC_CHANNEL_CLOSED", "channel " + mName + " released");
        }
        Log.i("Device", "okipc " + mName + " " + call);
        try {
            return mServer.onCall(call);
        } catch (Throwable e) {
            throw new IpcInvocationTargetException(e.getClass().getName(), e);
        }
    }
}
