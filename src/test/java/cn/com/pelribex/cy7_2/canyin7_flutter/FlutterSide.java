package cn.com.pelribex.cy7_2.canyin7_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays Flutter's Dart side for the tests and the example: starts MainActivity, connects to both
 * channels, calls methods on channel_main and collects the events of channel_native_to_flutter.
 */
public class FlutterSide implements DartExecutor.DartSide {
    public static final String CHANNEL_MAIN = "channel_main";
    public static final String CHANNEL_EVENTS = "channel_native_to_flutter";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final DartExecutor dart;
    /** Every event of channel_native_to_flutter, in order. */
    public final List<JsonObject> events = new ArrayList<>();
    /** What reached Dart on other channels (the lifecycle channel). */
    public final List<Object> messages = new ArrayList<>();
    /** Where each event is echoed, or null. */
    public PrintStream echo;

    public FlutterSide() {
        this(null);
    }

    public FlutterSide(PrintStream echo) {
        this.echo = echo;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
        dart.setDartSide(this);
        dart.listen(CHANNEL_EVENTS, null);
        idle();
    }

    @Override
    public void onMessage(String channel, Object message) {
        if (echo != null) {
            echo.println("event " + channel + ": " + message);
        }
        if (CHANNEL_EVENTS.equals(channel)) {
            events.add(JsonParser.parseString((String) message).getAsJsonObject());
        } else {
            messages.add(message);
        }
    }

    /** Calls a method on channel_main with a map of arguments (or one value) and runs the main looper. */
    public Reply call(String method, Object arguments) {
        Reply reply = new Reply();
        dart.invokeMethod(CHANNEL_MAIN, method, arguments, reply);
        idle();
        return reply;
    }

    /** A call with arguments given as key, value, key, value ... */
    public Reply call(String method, Object... keysAndValues) {
        return call(method, (Object) args(keysAndValues));
    }

    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The events with this method, in order. */
    public List<JsonObject> events(String method) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject event : events) {
            if (method.equals(event.get("method").getAsString())) {
                list.add(event);
            }
        }
        return list;
    }

    /** Waits (running the main looper) until an event with this method arrives, and returns the latest. */
    public JsonObject awaitEvent(String method) {
        await(() -> !events(method).isEmpty());
        List<JsonObject> list = events(method);
        return list.get(list.size() - 1);
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the screen or app that the activity started for a result last, or null. */
    public ShadowActivity.IntentForResult nextStarted() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Runs one of the app's own screens from the intent it was started with, as Android would. */
    public <A extends Activity> ActivityController<A> open(Class<A> screen, ShadowActivity.IntentForResult started) {
        return Robolectric.buildActivity(screen, started.intent).setup();
    }

    /** Hands a finished screen's result back to MainActivity, as Android would. */
    public void returnResult(Activity screen, ShadowActivity.IntentForResult started) {
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(activity).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Installs another app (the payment app, played by the test or the example) that answers this action. */
    public void installApp(String action) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "example.app";
        app.activityInfo.name = "example.app.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(action), app);
    }

    /** Hands another app's answer back to MainActivity. */
    public void returnResult(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
    }

    /** Dart's side of one reply. */
    public static class Reply implements MethodChannel.Result {
        public boolean answered;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }

        @Override
        public String toString() {
            return notImplemented ? "not implemented" : errorCode != null ? "error " + errorCode + ": " + errorMessage
                    : answered ? "reply " + value : "no reply";
        }
    }
}
