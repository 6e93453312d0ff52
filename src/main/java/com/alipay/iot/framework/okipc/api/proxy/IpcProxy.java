/*
 * Acts as the dynamic-proxy handler that turns calls on an annotated interface into IPC requests.
 * The constructor reads the interface's class-level annotations once, and each invoke merges them
 * with the method's own annotations to fix the server, channel, method name, timeout, data type
 * and error policy. invoke then builds a Call, gets a channel from the ClientChannelManager
 * singleton, and sends the Call either synchronously or through an IpcFuture. Results that are
 * missing or of the wrong type are replaced by the return type's default value through sameType
 * and safeReturn.
 */
package com.alipay.iot.framework.okipc.api.proxy;

import android.os.Looper;
import android.text.TextUtils;

import com.alipay.iot.framework.okipc.api.OkIpc;
import com.alipay.iot.framework.okipc.api.annotation.OkIpcException;
import com.alipay.iot.framework.okipc.api.annotation.OkIpcMethod;
import com.alipay.iot.framework.okipc.api.annotation.OkIpcServer;
import com.alipay.iot.framework.okipc.api.annotation.OkIpcTimeout;
import com.alipay.iot.framework.okipc.api.channel.ClientChannelManager;
import com.alipay.iot.framework.okipc.api.channel.IpcChannel;
import com.alipay.iot.framework.okipc.api.channel.IpcFuture;
import com.alipay.iot.framework.okipc.api.exception.IpcException;
import com.alipay.iot.framework.okipc.api.exception.IpcInvocationTargetException;
import com.alipay.iot.framework.okipc.api.logger.IpcLogger;
import com.alipay.iot.framework.okipc.api.protocol.Call;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Handles every method call on the proxy instance; one handler serves one interface class.
 */
public class IpcProxy implements InvocationHandler {
    private static final String TAG = "IpcProxy";

    /**
     * The proxied interface, whose class name is the fallback server name when no annotation gives
     * one.
     */
    private final Class<?> mProxy;

    /**
     * Class-level server annotation; null when the interface has none, so every read of it is
     * null-guarded.
     */
    private final OkIpcServer mGlobalServer;

    private final OkIpcTimeout mGlobalTimeout;

    private final boolean mGlobalThrowException;

    /**
     * When set to a non-null value, this replaces any channel taken from annotations for every
     * later call.
     */
    private String mChannelName;

    /**
     * Reads the class-level annotations once, so per-call work only looks at method annotations.
     */
    public IpcProxy(Class<?> proxy) {
        this.mProxy = proxy;
        this.mGlobalServer = proxy.getAnnotation(OkIpcServer.class);
        this.mGlobalTimeout = proxy.getAnnotation(OkIpcTimeout.class);
        // 异常处理默认为false
        // 调用异常就返回默认值，不会抛出异常
        OkIpcException ann = proxy.getAnnotation(OkIpcException.class);
        this.mGlobalThrowException = ann != null && ann.exception();
    }

    public void setChannelName(String channelName) {
        this.mChannelName = channelName;
    }

    /**
     * Object methods are answered locally; every other method becomes an IPC call whose channel is
     * released on each exit path that obtained one.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // hashCode and toString with no arguments use this handler's own identity and never reach
        // the remote side.
        if ("hashCode".equals(method.getName()) && (args == null || args.length == 0)) {
            return hashCode();
        } else if ("toString".equals(method.getName()) && (args == null || args.length == 0)) {
            return toString();
        } else if ("equals".equals(method.getName()) && args != null && args.length == 1) {
            // Two proxies are equal only when their handlers are equal; any non-proxy argument,
            // including null, gives false.
            if (args[0] != null && Proxy.isProxyClass(args[0].getClass())) {
                InvocationHandler ihs = Proxy.getInvocationHandler(proxy);
                InvocationHandler iht = Proxy.getInvocationHandler(args[0]);
                return ihs.equals(iht);
            } else {
                return false;
            }
        }

        // Class-level values are the defaults, and a method annotation overrides them only with
        // non-empty strings.
        String channelName = mGlobalServer ==  null ? null : mGlobalServer.channel();
        String serverName = mGlobalServer ==  null ? null : mGlobalServer.name();
        boolean throwException = mGlobalThrowException;

        OkIpcServer ipcServer = method.getAnnotation(OkIpcServer.class);
        if (ipcServer != null) {
            if (!TextUtils.isEmpty(ipcServer.name())) {
                serverName = ipcServer.name();
            }

            if (!TextUtils.isEmpty(ipcServer.channel())) {
                channelName = ipcServer.channel();
            }
        }

        String methodName = null;
        OkIpcMethod ipcMethod = method.getAnnotation(OkIpcMethod.class);
        if (ipcMethod != null && !TextUtils.isEmpty(ipcMethod.name())) {
            methodName = ipcMethod.name();
        }

        // A method annotation replaces the class-level error policy in both directions, so it can
        // turn throwing on or off.
        OkIpcException ipcException = method.getAnnotation(OkIpcException.class);
        if (ipcException != null) {
            throwException = ipcException.exception();
        }

        // Timeout order is method OkIpcMethod, then method OkIpcTimeout, then class OkIpcTimeout,
        // and a zero at each step falls through. Example: method timeout 0, no method OkIpcTimeout
        // and class timeout 5000 gives 5000; with no annotations at all it becomes 30000.
        long timeout = ipcMethod == null ? 0 : ipcMethod.timeout();
        if (timeout == 0) {
            OkIpcTimeout ipcTimeout = method.getAnnotation(OkIpcTimeout.class);
            ipcTimeout = ipcTimeout != null ? ipcTimeout : mGlobalTimeout;
            timeout = ipcTimeout == null ? 0 : ipcTimeout.timeout();
        }
        timeout = (timeout == 0) ? 30000L : timeout;

        // Empty server names fall back to the interface's fully qualified name.
        if (TextUtils.isEmpty(serverName)) {
            serverName = mProxy.getName();
        }

        if (TextUtils.isEmpty(methodName)) {
            methodName = method.getName();
        }

        int dataType = ipcMethod == null ? 0 : ipcMethod.dataType();

        // 重新定义channelName
        channelName = mChannelName == null ? channelName : mChannelName;
        // Each call gets a message id from the shared producer, stored on the Call next to the
        // arguments.
        String mid = MessageIdProducer.getInstance().messageId();
        Class<?> returnType = method.getReturnType();

        // 构造请求对象
        Call call = new Call();
        call.setServer(serverName);
        call.setMethod(methodName);
        call.setMid(mid);
        call.setData(args);
        call.setTimeout(timeout);
        call.setDataType(dataType);

        // 获取实际对端的客户端
        ClientChannelManager clientChannelManager = ClientChannelManager.getInstance();
        // A null channel skips both branches below and goes straight to the default return at the
        // end.
        IpcChannel ipcChannel = clientChannelManager.createClientChannel(channelName, serverName);
        // Primitive and List return types are decoded with OkIpc's class loader; other types use
        // their own loader unless it is null or the boot loader.
        ClassLoader classLoader = (returnType.isPrimitive() || returnType == List.class) ?
                OkIpc.class.getClassLoader() :
                returnType.getClassLoader();
        // 没有ClassLoader或是BootClassLoader时，改用OkIpc的ClassLoader
        if (classLoader == null || "BootClassLoader".equals(classLoader.getClass().getSimpleName())) {
            classLoader = OkIpc.class.getClassLoader();
        }

        // The channel decides per Call whether this request is sent synchronously.
        if (ipcChannel != null && ipcChannel.isSync(call)) {
            Object result = null;
            try {
                result = ipcChannel.syncWrite(call, classLoader);
            } catch (IpcInvocationTargetException e) {
                IpcLogger.w(TAG, "syncWrite invoke fail, subCode=" + e.getSubCode() +
                        "; subMessage=" + e.getMessage());
                // With throwing off, the error is only logged and result stays null, so the null
                // handling below picks the return value.
                if (throwException) {
                    clientChannelManager.releaseClientChannel(ipcChannel, channelName, serverName);
                    // The remote exception wrapped as the cause is rethrown instead of the
                    // wrapper.
                    throw e.getCause();
                }
            } catch (Throwable e) {
                IpcLogger.w(TAG, "syncWrite invoke fail, unknown error " + e.getMessage(), e);
                if (throwException) {
                    clientChannelManager.releaseClientChannel(ipcChannel, channelName, serverName);
                    throw e;
                }
            }

            // Example: an int method with a null result gets 0, while a String method gets null.
            if (result == null) {
                clientChannelManager.releaseClientChannel(ipcChannel, channelName, serverName);
                // 如果调用结果为空，返回类型是Void/void或不是基础类型，那么返回null
                // 否则，自动返回默认值
                if (sameType(returnType, result)) {
                    return null;
                } else {
                    IpcLogger.w(TAG, "syncWrite result null, server=" +
                            serverName + "; method=" + methodName + "; retType=" + returnType);
                    return safeReturn(returnType);
                }
            }

            // Example: an int method receiving Integer 5 returns it, but receiving Long 5 returns
            // 0.
            if (sameType(returnType, result)) {
                clientChannelManager.releaseClientChannel(ipcChannel, channelName, serverName);
                return result;
            } else {
                IpcLogger.w(TAG, "syncWrite ret not the same type" +
                        " retType=" + returnType + "; result=" + result);
                clientChannelManager.releaseClientChannel(ipcChannel, channelName, serverName);
                return safeReturn(returnType);
            }
        } else if (ipcChannel != null) {
            IpcFuture future = ipcChannel.asyncWrite(call, classLoader);
            // Without a future nothing was sent, so the channel is released right away.
            if (future == null) {
                clientChannelManager.releaseClientChannel(ipcChannel, channelName, serverName);
                return safeReturn(returnType);
            } else {
                future.setThrowException(throwException);
            }

            // Callers asking for a future own the wait, so release is deferred until the future
            // reports its final result.
            if (returnType == Future.class || returnType == IpcFuture.class) {
                final IpcChannel finalIpcChannel = ipcChannel;
                final String finalChannelName = channelName;
                final String finalServerName = serverName;
                future.setCallback(new IpcFinalResultCallbackAdapter() {
                    @Override
                    public void onFinalResult(IpcFuture future) {
                        clientChannelManager.releaseClientChannel(finalIpcChannel,
                                finalChannelName, finalServerName);
                    }
                });

                return future;
            } else {
                try {
                    Object result;
                    Thread currentThread = Thread.currentThread();
                    Thread mainThread = Looper.getMainLooper().getThread();
                    // On the main thread the channel must allow main-thread requests and
                    // getIpcResult is used; other threads use the standard Future get.
                    if (currentThread == mainThread) {
                        if (!ipcChannel.isSupportMainThread()) {
                            // Thrown inside the try, so the catch below rethrows it only when
                            // throwing is on and otherwise the default value is returned.
                            throw new IpcException("IPC_MATH_THREAD_ERROR",
                                    "not support sync ipc request in math thread");
                        }

                        // A negative resolved timeout is not replaced above and leads here to a
                        // wait without a time limit.
                        if (timeout > 0) {
                            result = future.getIpcResult(timeout, TimeUnit.MILLISECONDS);
                        } else {
                            result = future.getIpcResult();
                        }
                    } else {
                        if (timeout > 0) {
                            result = future.get(timeout, TimeUnit.MILLISECONDS);
                        } else {
                            IpcLogger.i(TAG, "ipc not set timeout " + timeout);
                            result = future.get();
                        }
                    }

                    // As on the sync path, a null or mismatched result becomes the default value.
                    return sameType(returnType, result) ? result : safeReturn(returnType);
                } catch (IpcInvocationTargetException e) {
                    IpcLogger.w(TAG, "asyncWrite invoke fail, subCode=" + e.getSubCode() +
                            "; subMessage=" + e.getMessage());
                    if (throwException) {
                        throw e.getCause();
                    }
                } catch (Throwable e) {
                    IpcLogger.w(TAG, "asyncWrite invoke fail, unknown error " + e.getMessage(), e);
                    if (throwException) {
                        throw e;
                    }
                } finally {
                    // Runs after every blocking outcome, so the channel is released exactly once
                    // on this path.
                    clientChannelManager.releaseClientChannel(ipcChannel, channelName, serverName);
                }
            }
        }

        // Reached when no channel was created or when an async failure was swallowed because
        // throwing is off.
        return safeReturn(returnType);
    }

    /**
     * Checks whether a result can be returned as the declared type, treating each primitive as
     * matching its wrapper class.
     */
    private boolean sameType(Class<?> clazz, Object o) {
        if (o == null) {
            // Null fits void, Void and any reference type, but not a primitive, which cannot hold
            // null.
            return clazz == Void.class || clazz == void.class || !clazz.isPrimitive();
        } else {
            if (clazz.isAssignableFrom(o.getClass())) {
                return true;
            }

            // isAssignableFrom fails for a primitive against its wrapper (int.class against
            // Integer), so boxed results are matched pair by pair.
            Class<?> type = o.getClass();
            if (clazz == short.class && type == Short.class) {
                return true;
            } else if (clazz == byte.class && type == Byte.class) {
                return true;
            } else if (clazz == char.class && type == Character.class) {
                return true;
            } else if (clazz == int.class && type == Integer.class) {
                return true;
            } else if (clazz == long.class && type == Long.class) {
                return true;
            } else if (clazz == float.class && type == Float.class) {
                return true;
            } else if (clazz == double.class && type == Double.class) {
                return true;
            } else {
                return clazz == boolean.class && type == Boolean.class;
            }
        }
    }

    /**
     * Gives the zero value for each primitive return type and null for void and all reference
     * types, so the proxy never unboxes null.
     */
    private Object safeReturn(Class<?> returnType) {
        if (returnType == short.class) {
            return (short) 0;
        } else if (returnType == byte.class) {
            return (byte) 0;
        } else if (returnType == char.class) {
            return (char) 0;
        } else if (returnType == int.class) {
            return 0;
        } else if (returnType == long.class) {
            return 0L;
        } else if (returnType == float.class) {
            return 0.0F;
        } else if (returnType == double.class) {
            return 0.0D;
        } else if (returnType == boolean.class) {
            return false;
        } else {
            return null;
        }
    }
}
