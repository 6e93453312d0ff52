/*
 * Drives RemoteViewAPIImpl through RemoteRocketEngine, whose static fromRemote feeds remote events
 * in and whose static sent list records outgoing commands, and checks the callbacks each scenario
 * produces. Every view callback and init result is appended as a string to seen. expect() runs the
 * main looper five seconds ahead before comparing and clearing that list, so the delayed launch
 * and resume timeouts fire inside it. setUp clears the singleton by reflection, feeds a disconnect
 * and empties sent, so each test starts with no instance and no connection.
 */
package com.alipay.iot.bpaas.api.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.iot.bpaas.api.utils.ThreadUtils;
import com.alipay.iot.iotiny.cl.remote.CLRemoteRocketView;
import com.alipay.iot.iotiny.cl.remote.RemoteRocketEngine;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteViewTest {
    /**
     * Events in arrival order, each written as "<view name> <event>"; expect compares the whole
     * list and then empties it.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * This is the engine's own static list, not a copy, so commands the engine records show up
     * here and clearing it in setUp clears the engine's record.
     */
    private final List<String> sent = RemoteRocketEngine.sent;

    @Before
    public void setUp() throws Exception {
        // Setting the private static sInstance to null makes the next getInstance() build a new
        // API instead of reusing one that holds the previous test's init state.
        Field instance = RemoteViewAPIImpl.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A disconnect is fed before each test so a connection opened by an earlier test does not
        // carry over.
        RemoteRocketEngine.fromRemote(null, "disconnect", null);
        sent.clear();
    }

    /**
     * Tags every event with name so that two views in one test (v and w) can be told apart in
     * seen; the surface render mode shows up in the "<id> create surface" command the second test
     * checks.
     */
    private RemoteViewCallback callback(final String name) {
        return new RemoteViewCallback() {
            public void onRemoteViewCreated(String identity) {
                seen.add(name + " created");
            }

            public void onRemoteViewRender(boolean success) {
                seen.add(name + " render " + success);
            }

            // subCode is not recorded, so expected error strings carry only the code and the
            // message.
            public void onRemoveViewRenderError(String errorCode, int subCode, String errorMsg) {
                seen.add(name + " error " + errorCode + " " + errorMsg);
            }

            public void onRocketViewDisconnected() {
                seen.add(name + " disconnected");
            }

            public void onReceiveMessage(String eventName, Bundle bundle) {
                seen.add(name + " message " + eventName);
            }

            public RenderMode getRenderMode() {
                return RenderMode.surface;
            }
        };
    }

    /**
     * Reads arguments in pairs, key then value; an odd count reads past the end at i + 1 and
     * throws, while bundle("appId", "2021") gives one entry.
     */
    private static Bundle bundle(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    private void expect(String... events) {
        // idleFor moves the paused main looper clock 5 s forward and runs every task due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Whole-list equality, so an extra event fails too, and expect() with no arguments asserts
        // that nothing arrived.
        assertEquals(Arrays.asList(events), seen);
        seen.clear();
    }

    @Test
    public void initRetriesUntilTheRenderServiceAnswers() throws Exception {
        RemoteViewAPIImpl api = RemoteViewAPIImpl.getInstance();
        BPaaSInitCallback init = new BPaaSInitCallback() {
            public void onSuccess() {
                seen.add("init ok");
            }

            public void onFail(String msg) {
                seen.add("init fail " + msg);
            }
        };
        api.init(RuntimeEnvironment.getApplication(), init);
        // The refusal carries code 3, subCode 7 and msg x, and onFail is expected to receive them
        // as "3,7,x".
        Bundle refusal = bundle("msg", "x");
        refusal.putInt("code", 3);
        refusal.putInt("subCode", 7);
        RemoteRocketEngine.fromRemote(null, "refuse", refusal);
        expect("init fail 3,7,x");

        // While init has failed no delegate is returned.
        assertNull(api.createRemoteViewDelegate(callback("v")));  // queues a new init
        // Waiting on an empty task submitted to the single-thread pool blocks until every earlier
        // task on that pool has run, so the queued init is sent before connect is fed in.
        ThreadUtils.getSinglePool().submit(() -> { }).get();
        RemoteRocketEngine.fromRemote(null, "connect", null);
        expect("init ok");
        api.init(RuntimeEnvironment.getApplication(), init);  // done already
        // Two init commands: the first attempt and the retry; the third init call, made after
        // success, sends nothing.
        assertEquals(Arrays.asList("init com.alipay.zoloz.smile", "init com.alipay.zoloz.smile"), sent);
    }

    @Test
    public void remoteViewStartsAppsPostsMessagesAndTimesOut() {
        RemoteViewAPIImpl api = RemoteViewAPIImpl.getInstance();
        api.init(RuntimeEnvironment.getApplication(), null);
        RemoteRocketEngine.fromRemote(null, "connect", null);
        BPaaSRemoteViewDelegate view = api.createRemoteViewDelegate(callback("v"));
        // The view's rocket id prefixes every command for this view in sent and is the first
        // argument of every event fed for it.
        String id = ((CLRemoteRocketView) view.getView()).getRemoteRocketId();
        assertTrue(sent.contains(id + " create surface"));
        expect("v created");

        BPaaSRemoteViewStartAppRequest request = new BPaaSRemoteViewStartAppRequest();
        // A request without an appId is refused; once the appId is set, the same request is
        // accepted.
        assertFalse(view.startApp(request));
        request.setAppId("2021");
        assertTrue(view.startApp(request));
        // The launch answer names the same appId that was requested.
        RemoteRocketEngine.fromRemote(id, "launch", bundle("appId", "2021"));
        expect("v render true");

        // No launch answer within 5 s: the render fails.
        BPaaSRemoteViewDelegate other = api.createRemoteViewDelegate(callback("w"));
        // w gets no launch answer, so the 5 s idle in expect lets its timeout report render false.
        other.startApp(request);
        expect("w created", "w render false");
        assertTrue(other.destroy());

        // AppShow must be answered by a rocketResume message within 5 s, unless AppHide comes first.
        assertTrue(view.fireEvent(BPaaSRemoteViewDelegate.EVENT_APP_SHOW, "{}"));
        expect("v error E70000 resume timeout");
        // Show, hide, show, then rocketResume: the hide cancels the first show's wait and the
        // resume answers the second, so only the forwarded jsEvent message is heard.
        view.fireEvent(BPaaSRemoteViewDelegate.EVENT_APP_SHOW, "{}");
        view.fireEvent(BPaaSRemoteViewDelegate.EVENT_APP_HIDE, "{}");
        view.fireEvent(BPaaSRemoteViewDelegate.EVENT_APP_SHOW, "{}");
        RemoteRocketEngine.fromRemote(id, "jsEvent",
                bundle("jsName", "sendMessageToRemote", "jsParams", "{\"action\":\"rocketResume\"}"));
        expect("v message jsEvent");

        assertTrue(view.postMessageToLocal("toRemote", bundle("k", "v")));
        // The last outgoing command starts with the view id, then postMessage and the event name.
        assertTrue(sent.get(sent.size() - 1).startsWith(id + " postMessage toRemote"));

        RemoteRocketEngine.fromRemote(null, "disconnect", null);
        // A disconnect reaches the view as a failed render followed by the disconnect callback;
        // afterwards posting and destroy return false and later events for its id are dropped.
        expect("v render false", "v disconnected");
        assertFalse(view.postMessageToLocal("toRemote", null));
        assertFalse(view.destroy());
        RemoteRocketEngine.fromRemote(id, "jsEvent", bundle("jsName", "x"));
        expect();
    }
}
