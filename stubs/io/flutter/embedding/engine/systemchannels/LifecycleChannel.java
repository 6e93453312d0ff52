// Stand-in for the Flutter engine's lifecycle channel: tells the Dart side the app's state.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;

public class LifecycleChannel {
    public static final String CHANNEL = "flutter/lifecycle";
    private final DartExecutor dartExecutor;

    public LifecycleChannel(DartExecutor dartExecutor) {
        this.dartExecutor = dartExecutor;
    }

    public void appIsResumed() {
        dartExecutor.sendToDart(CHANNEL, "AppLifecycleState.resumed");
    }
}
