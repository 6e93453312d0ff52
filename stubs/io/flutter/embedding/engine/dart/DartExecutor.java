// Stand-in for the Flutter engine's DartExecutor: the hub between the platform channels and the Dart
// side, which the example and the tests play. As in the engine, replies and events are taken on the
// main thread only.
package io.flutter.embedding.engine.dart;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    /** The Dart side: receives each event and each message the platform sends to Dart. */
    public interface DartSide {
        void onMessage(String channel, Object message);
    }

    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private DartSide dartSide;

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    public void sendToDart(String channel, Object message) {
        ensureMainThread();
        if (dartSide != null) {
            dartSide.onMessage(channel, message);
        }
    }

    /** Dart calls a method; the reply reaches {@code reply}, taken on the main thread only. */
    public void invokeMethod(String channel, String method, Object arguments, final MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                ensureMainThread();
                reply.success(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                ensureMainThread();
                reply.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                ensureMainThread();
                reply.notImplemented();
            }
        });
    }

    /** Dart starts listening on an event channel; its events reach the Dart side. */
    public void listen(final String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onListen(arguments, event -> sendToDart(channel, event));
        }
    }

    public void cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel(arguments);
        }
    }

    private static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Methods marked with @UiThread must be executed on the main thread. Current thread: "
                    + Thread.currentThread().getName());
        }
    }
}
