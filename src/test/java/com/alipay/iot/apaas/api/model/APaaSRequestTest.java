/*
 * Checks APaaS requests and event routing. Requests travel as Bundles: toBundle writes the method
 * name under apaas_request_method, and fromBundle restores the fields, giving an empty appId and
 * open false when the Bundle is empty. Events are Bundles whose apaas_event_name picks the inner
 * receiver registered under that name in MessageReceiverStub. An event whose name has no inner
 * receiver reaches the outer receiver set with setMessageReceiver.
 */
package com.alipay.iot.apaas.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alipay.iot.apaas.api.event.MessageReceiverStub;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APaaSRequestTest {

    @Test
    public void requestsCrossAsBundles() {
        ScanCodeRequest scan = new ScanCodeRequest();
        scan.open = true;
        Bundle bundle = scan.toBundle();
        assertEquals("scanCode", bundle.getString("apaas_request_method"));
        ScanCodeRequest scanBack = new ScanCodeRequest();
        scanBack.fromBundle(bundle);
        assertTrue(scanBack.open && scanBack.checkArgs());

        RegisterPushRequest push = new RegisterPushRequest();
        push.appId = "a1";
        push.open = true;
        RegisterPushRequest pushBack = new RegisterPushRequest();
        pushBack.fromBundle(push.toBundle());
        assertEquals("a1", pushBack.appId);
        assertTrue(pushBack.open && pushBack.checkArgs());
        // A push request's name is the push event prefix followed by its appId, so each app has
        // its own receiver; without an appId the bare prefix remains.
        assertEquals("apaas_event_type_push_messagea1", pushBack.getName());

        RegisterPushRequest bare = new RegisterPushRequest();
        bare.fromBundle(new Bundle());
        assertEquals("", bare.appId);
        assertFalse(bare.open);
        assertEquals("apaas_event_type_push_message", bare.getName());
    }

    /**
     * Arguments after the name come in key, value pairs, each stored as a string.
     */
    private static Bundle event(String name, String... keyValues) {
        Bundle bundle = new Bundle();
        bundle.putString("apaas_event_name", name);
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    @Test
    public void eventsReachTheReceiverRegisteredUnderTheirName() throws Exception {
        // A blocking queue polled with timeouts is used because receivers may answer on another
        // thread.
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        MessageReceiverStub stub = new MessageReceiverStub();
        stub.setMessageReceiver(message -> got.add("outer " + message.eventName));

        ScanCodeRequest scan = new ScanCodeRequest();
        scan.setOnScanCodeCallback((and, ios) -> got.add("scan " + and + "/" + ios));
        assertNull(scan.getMessageReceiver());  // not opening
        scan.open = true;
        stub.registerInnerMessageReceiver(scan.getName(), scan.getMessageReceiver());

        RegisterPushRequest push = new RegisterPushRequest();
        push.appId = "a1";
        push.open = true;
        // The receiver exists only once the request is open and has a callback.
        assertNull(push.getMessageReceiver());  // no callback
        push.setOnPushMessageCallback(message -> got.add("push " + message));
        stub.registerInnerMessageReceiver(push.getName(), push.getMessageReceiver());

        // The scan event's And and iOs values arrive as the callback's two arguments, in that
        // order.
        stub.onReceive(event("apaas_event_type_scan_code", "And", "2888", "iOs", "2999"));
        assertEquals("scan 2888/2999", got.poll(5, TimeUnit.SECONDS));
        stub.onReceive(event("apaas_event_type_push_messagea1", "message", "hello"));
        assertEquals("push hello", got.poll(5, TimeUnit.SECONDS));
        stub.unregisterInnerMessageReceiver(scan.getName());
        // With the scan receiver unregistered, the same event name falls through to the outer
        // receiver.
        stub.onReceive(event("apaas_event_type_scan_code"));
        assertEquals("outer apaas_event_type_scan_code", got.poll(5, TimeUnit.SECONDS));
    }
}
