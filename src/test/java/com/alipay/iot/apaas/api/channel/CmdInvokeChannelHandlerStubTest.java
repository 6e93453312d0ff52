/*
 * Tests CmdInvokeChannelHandlerStub, which parses a JSON command string, passes a CmdInvokeRequest
 * to the CmdInvokeHandler set on it, and returns the response as JSON, either directly or through
 * an IPCCmdHandlerCallback. The handler built by stub echoes cmd and params, answers null for
 * "none" and throws for "boom", so each failure path can be reached through both entry points.
 */
package com.alipay.iot.apaas.api.channel;

import static org.junit.Assert.assertEquals;

import com.alipay.iot.apaas.api.IPCCmdHandlerCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CmdInvokeChannelHandlerStubTest {

    /** A handler answering "cmd:params"; "none" answers null and "boom" throws. */
    private static CmdInvokeChannelHandlerStub stub() {
        CmdInvokeChannelHandlerStub stub = new CmdInvokeChannelHandlerStub();
        stub.setCmdInvokeHandler(new CmdInvokeHandler() {
            @Override
            public void invokeAsync(CmdInvokeRequest request, ChannelCallback callback) {
                // Reusing invokeSync means the async path gets the same none and boom cases.
                callback.onCallback(invokeSync(request));
            }

            @Override
            public CmdInvokeResponse invokeSync(CmdInvokeRequest request) {
                if ("boom".equals(request.cmd)) {
                    throw new IllegalStateException("boom");
                }
                CmdInvokeResponse response = new CmdInvokeResponse();
                response.data = request.cmd + ":" + request.params;
                return "none".equals(request.cmd) ? null : response;
            }
        });
        return stub;
    }

    @Test
    public void syncCommandsReachTheHandlerAndFailuresAnswerEmpty() throws Exception {
        CmdInvokeChannelHandlerStub stub = stub();
        JSONObject answer = new JSONObject(stub.invokeSync("{\"cmd\":\"print\",\"params\":\"p1\"}"));
        // A successful answer carries the handler's data and code 0.
        assertEquals("print:p1", answer.getString("data"));
        assertEquals(0, answer.getInt("code"));
        // Unparseable JSON, a missing cmd, a null response, a handler exception and a stub with no
        // handler all yield the empty string.
        assertEquals("", stub.invokeSync("not json"));
        assertEquals("", stub.invokeSync("{\"params\":\"p1\"}"));
        assertEquals("", stub.invokeSync("{\"cmd\":\"none\"}"));
        assertEquals("", stub.invokeSync("{\"cmd\":\"boom\"}"));
        assertEquals("", new CmdInvokeChannelHandlerStub().invokeSync("{\"cmd\":\"print\"}"));
    }

    @Test
    public void asyncCommandsAnswerThroughTheCallback() throws Exception {
        List<String> sent = new ArrayList<>();
        IPCCmdHandlerCallback callback = new IPCCmdHandlerCallback.Stub() {
            @Override
            public void sendToAPaaS(String data) {
                sent.add(data);
            }
        };
        CmdInvokeChannelHandlerStub stub = stub();
        stub.invokeAsync("{\"cmd\":\"print\",\"params\":\"p2\"}", callback);
        stub.invokeAsync("{\"cmd\":\"none\"}", callback);
        stub.invokeAsync("{}", callback);  // bad arguments: an empty answer
        stub.invokeAsync("{\"cmd\":\"boom\"}", callback);  // the handler's exception is swallowed
        // Four calls produce three sends: the exception case sends nothing, while the null
        // response and the bad-arguments call each send an empty string.
        assertEquals(3, sent.size());
        assertEquals("print:p2", new JSONObject(sent.get(0)).getString("data"));
        assertEquals("", sent.get(1));
    }
}
