// Stand-in for the OkIpc SDK's future of an asynchronous call: completed by IpcChannel when the server answers.
package com.alipay.iot.framework.okipc.api.channel;

import com.alipay.iot.framework.okipc.api.exception.IpcException;
import com.alipay.iot.framework.okipc.api.proxy.IpcFinalResultCallbackAdapter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class IpcFuture implements Future<Object> {
    private final CountDownLatch mDone = new CountDownLatch(1);
    private Object mResult;
    private IpcException mError;
    private IpcFinalResultCallbackAdapter mCallback;

    void complete(Object result, IpcException error) {
        IpcFinalResultCallbackAdapter callback;
        synchronized (this) {
            mResult = result;
            mError = error;
            mDone.countDown();
            callback = mCallback;
        }
        if (callback != null) {
            callback.onFinalResult(this);
        }
    }

    /** get always reports a failure, whatever this says: the proxy decides whether its caller sees it. */
    public void setThrowException(boolean throwException) {
    }

    public void setCallback(IpcFinalResultCallbackAdapter callback) {
        boolean done;
        synchronized (this) {
            mCallback = callback;
            done = isDone();
        }
        if (done) {
            callback.onFinalResult(this);
        }
    }

    @Override
    public Object get() throws InterruptedException {
        mDone.await();
        return report();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        if (!mDone.await(timeout, unit)) {
            throw new TimeoutException("no answer in " + unit.toMillis(timeout) + " ms");
        }
        return report();
    }

    public Object getIpcResult() throws InterruptedException {
        return get();
    }

    public Object getIpcResult(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        return get(timeout, unit);
    }

    private synchronized Object report() {
        if (mError != null) {
            throw mError;
        }
        return mResult;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return mDone.getCount() == 0;
    }
}
