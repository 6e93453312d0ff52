package cn.com.pelribex.cy7_2.canyin7_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.serialport.SerialPrinter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import woyou.aidlservice.jiuiv5.IWoyouService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Flutter's Dart side against the app under Robolectric. Flavor (-Dflavor), model
 * (-Dmodel), board (-Dsoc, e.g. SM6225 for the HC800 printer's port) and the input file (-Dinput,
 * JSON lines) are given on the command line. Each line is one of
 *   {"method": "...", "arguments": {...}}     a call on channel_main (arguments may be any JSON value)
 *   {"hook": "pkg.Class.method", "args": [...]} a device's physical input, through its stand-in's hook
 *   {"serial": "ttyHS1", "bytes": [0, 0, 0]}  bytes a serial device sends (to serial.root/NAME.in)
 *   {"serial": "ttyHS1", "query": [16, 4, 4], "reply": [18]}  from then on the serial device answers each such query
 *   {"app": "action"}                          another app (the payment app) that the example plays is installed
 *   {"answer": {"resultCode": -1, "extras": {...}}}  another app's answer to the intent it was started with
 *   {"broadcast": "action", "extras": {...}}   a system broadcast (screen off, a push message)
 *   {"back": true}                             the user leaves the open screen of the app's own
 *   {"restart": true}                          the app goes to the background and comes back
 *   {"wait": ms}                               lets background work run
 * Every reply and every event is printed, and what the device stand-ins do (their log lines, tag Device).
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostExample {
    private final Gson gson = new Gson();
    private FlutterSide flutter;
    private ShadowActivity.IntentForResult pending;
    private ShadowActivity.IntentForResult screenStarted;
    private Activity screen;
    private final Map<FlutterSide.Reply, String> waiting = new LinkedHashMap<>();
    private final Map<String, SerialPrinter> serialDevices = new HashMap<>();

    @Test
    public void run() throws Exception {
        String model = System.getProperty("model");
        if (model != null && !model.isEmpty()) {
            ShadowBuild.setModel(model);
        }
        String board = System.getProperty("soc");
        if (board != null && !board.isEmpty()) {
            ShadowBuild.setSystemOnChipModel(board);
        }
        System.out.println("flavor " + BuildConfig.FLAVOR + ", model " + android.os.Build.MODEL);
        // Shows the device stand-ins' log lines (tag Device), and no other log line or stack trace.
        ShadowLog.stream = new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                if (line.startsWith("/Device: ", 1)) {
                    super.println(line);
                }
            }

            @Override
            public void println(Object stackTraceLine) {
            }
        };
        flutter = new FlutterSide(System.out);
        // The host's part of the Sunmi printer's bind: the printer service the terminal runs.
        shadowOf(flutter.activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.IWoyouService"), new IWoyouService.Stub());
        String input = System.getProperty("input", "examples/sample.jsonl");
        for (String line : Files.readAllLines(Paths.get(input), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                step(JsonParser.parseString(line).getAsJsonObject());
                settle(200);
                screenDone();
                waiting.entrySet().removeIf(entry -> {
                    if (entry.getKey().answered) {
                        System.out.println("call " + entry.getValue() + ": " + entry.getKey());
                    }
                    return entry.getKey().answered;
                });
            }
        }
    }

    private void step(JsonObject line) throws Exception {
        if (line.has("method")) {
            Object arguments = line.has("arguments") ? gson.fromJson(line.get("arguments"), Object.class) : null;
            String method = line.get("method").getAsString();
            FlutterSide.Reply reply = flutter.call(method, arguments);
            System.out.println("call " + method + ": " + reply);
            if (!reply.answered) {
                waiting.put(reply, method);
            }
            started();
        } else if (line.has("hook")) {
            String hook = line.get("hook").getAsString();
            int dot = hook.lastIndexOf('.');
            JsonArray args = line.has("args") ? line.getAsJsonArray("args") : new JsonArray();
            invoke(Class.forName(hook.substring(0, dot)), hook.substring(dot + 1), args);
            System.out.println("device " + hook + " " + args);
            started();
        } else if (line.has("serial")) {
            File root = new File(System.getProperty("serial.root", System.getProperty("java.io.tmpdir") + "/serial"));
            root.mkdirs();
            String name = line.get("serial").getAsString();
            SerialPrinter device = serialDevices.computeIfAbsent(name, n -> new SerialPrinter(root, n));
            if (line.has("query")) {
                device.answer(bytes(line.getAsJsonArray("query")), bytes(line.getAsJsonArray("reply")));
                System.out.println("serial " + name + " answers " + line.get("query") + " with " + line.get("reply"));
            } else {
                device.send(bytes(line.getAsJsonArray("bytes")));
                System.out.println("serial " + name + " sends " + line.get("bytes"));
            }
        } else if (line.has("app")) {
            flutter.installApp(line.get("app").getAsString());
        } else if (line.has("answer") && pending != null) {
            JsonObject answer = line.getAsJsonObject("answer");
            Intent data = new Intent().putExtras(bundle(answer.getAsJsonObject("extras")));
            System.out.println("answer " + answer);
            flutter.returnResult(pending, answer.get("resultCode").getAsInt(), data);
            pending = null;
        } else if (line.has("broadcast")) {
            Intent intent = new Intent(line.get("broadcast").getAsString())
                    .putExtras(bundle(line.getAsJsonObject("extras")));
            flutter.activity.sendBroadcast(intent.setPackage(flutter.activity.getPackageName()));
            System.out.println("broadcast " + intent.getAction());
        } else if (line.has("back") && screen != null) {
            screen.onBackPressed();
        } else if (line.has("restart")) {
            flutter.controller.pause().stop().restart().start().resume();
            System.out.println("restarted");
        } else if (line.has("wait")) {
            settle(line.get("wait").getAsLong());
        }
    }

    /** Opens a screen of the app's own that a call started (Android runs it); prints another app's intent. */
    private void started() {
        ShadowActivity.IntentForResult next = flutter.nextStarted();
        if (next == null) {
            return;
        }
        String target = next.intent.getComponent() != null ? next.intent.getComponent().getClassName() : null;
        if (target != null && target.startsWith(flutter.activity.getPackageName())) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target);
                screen = flutter.open(type, next).get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            screenStarted = next;
            System.out.println("screen " + target + " open");
        } else {
            System.out.println("started " + next.intent + " extras " + next.intent.getExtras());
            pending = next;
        }
    }

    /** Hands a finished screen's result back to MainActivity, as Android does. */
    private void screenDone() {
        if (screen != null && screen.isFinishing()) {
            System.out.println("screen " + screen.getClass().getName() + " finished");
            flutter.returnResult(screen, screenStarted);
            screen = null;
        }
    }

    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        FlutterSide.idle();
    }

    private static void invoke(Class<?> type, String name, JsonArray args) throws Exception {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = new Gson().fromJson(args.get(i), method.getGenericParameterTypes()[i]);
                }
                method.invoke(null, values);
                return;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    private static byte[] bytes(JsonArray values) {
        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) values.get(i).getAsInt();
        }
        return bytes;
    }

    private static Bundle bundle(JsonObject extras) {
        Bundle bundle = new Bundle();
        if (extras != null) {
            for (Map.Entry<String, JsonElement> entry : extras.entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                    bundle.putInt(entry.getKey(), value.getAsInt());
                } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                    bundle.putBoolean(entry.getKey(), value.getAsBoolean());
                } else {
                    bundle.putString(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        }
        return bundle;
    }
}
