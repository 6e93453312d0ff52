/*
 * Runs three IoT SDK flows in one test and prints what each produces instead of asserting. An
 * OkIpc call goes through a java.lang.reflect.Proxy backed by IpcProxy to the server registered
 * under the interface's annotated name. An APaaS scan event in a Bundle passes through
 * MessageReceiverStub to the scan request's callback. A BPaaS remote view is created and started,
 * receives launch and orderPaid messages through RemoteRocketEngine.fromRemote, and is destroyed.
 * Finally the lines RemoteRocketEngine recorded in sent are printed.
 */
package com.alipay.iot;

import android.os.Bundle;

import com.alipay.iot.apaas.api.event.MessageReceiverStub;
import com.alipay.iot.apaas.api.model.ScanCodeRequest;
import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.iot.bpaas.api.remote.BPaaSRemoteViewDelegate;
import com.alipay.iot.bpaas.api.remote.BPaaSRemoteViewStartAppRequest;
import com.alipay.iot.bpaas.api.remote.RemoteViewAPIImpl;
import com.alipay.iot.bpaas.api.remote.RemoteViewCallback;
import com.alipay.iot.bpaas.api.remote.RenderMode;
import com.alipay.iot.framework.okipc.api.annotation.OkIpcServer;
import com.alipay.iot.framework.okipc.api.channel.ClientChannelManager;
import com.alipay.iot.framework.okipc.api.proxy.IpcProxy;
import com.alipay.iot.iotiny.cl.remote.CLRemoteRocketView;
import com.alipay.iot.iotiny.cl.remote.RemoteRocketEngine;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Alipay IoT SDK parts on their stand-ins: an OkIpc call, an APaaS scan event, a BPaaS remote view. */
@RunWith(RobolectricTestRunner.class)
public class IotSdkExample {
    /**
     * The annotated name matches the server name registered with ClientChannelManager.putServer
     * below, which is how the proxy's calls find their handler.
     */
    @OkIpcServer(name = "cashier")
    interface Cashier {
        String greet(String name);
    }

    @Test
    public void run() throws Exception {
        // OkIpc: the IoT system service (played here) answers a call made through the proxy.
        ClientChannelManager.putServer("cashier", true, call -> call.getMethod() + " " + call.getData()[0]);
        Cashier cashier = (Cashier) Proxy.newProxyInstance(Cashier.class.getClassLoader(),
                new Class<?>[]{Cashier.class}, new IpcProxy(Cashier.class));
        // The registered handler builds its reply from the call's method and first data argument.
        System.out.println("okipc -> " + cashier.greet("till 1"));

        // APaaS: a scan event arriving over the binder reaches the scan-code request's callback.
        ScanCodeRequest scan = new ScanCodeRequest();
        scan.open = true;
        // The latch lets the test wait up to five seconds for a callback that may run on another
        // thread. The await result is ignored, so a missed event only shows as a missing output
        // line.
        CountDownLatch scanned = new CountDownLatch(1);
        scan.setOnScanCodeCallback((and, ios) -> {
            System.out.println("apaas scan -> " + and + " / " + ios);
            scanned.countDown();
        });
        MessageReceiverStub receiver = new MessageReceiverStub();
        // The receiver is registered under the request's name, and the event's apaas_event_name
        // carries that same name, so onReceive routes the event to it.
        receiver.registerInnerMessageReceiver(scan.getName(), scan.getMessageReceiver());
        Bundle event = new Bundle();
        event.putString("apaas_event_name", scan.getName());
        // The And and iOs values arrive as the callback's two arguments.
        event.putString("And", "286001");
        event.putString("iOs", "286002");
        receiver.onReceive(event);
        scanned.await(5, TimeUnit.SECONDS);

        // BPaaS: a remote view on the render service (played here through RemoteRocketEngine.fromRemote).
        RemoteViewAPIImpl api = RemoteViewAPIImpl.getInstance();
        api.init(RuntimeEnvironment.getApplication(), new BPaaSInitCallback() {
            public void onSuccess() {
                System.out.println("bpaas init ok");
            }

            public void onFail(String msg) {
                System.out.println("bpaas init failed " + msg);
            }
        });
        RemoteRocketEngine.fromRemote(null, "connect", null);
        RemoteViewCallback printer = (RemoteViewCallback) Proxy.newProxyInstance(RemoteViewCallback.class.getClassLoader(),
                new Class<?>[]{RemoteViewCallback.class}, (proxy, method, args) -> {
                    // The proxy answers any method returning RenderMode with texture, and prints
                    // every other call and returns null, so each callback the view makes shows up
                    // in the output.
                    if (method.getReturnType() == RenderMode.class) {
                        return RenderMode.texture;
                    }
                    System.out.println("view " + method.getName() + " " + Arrays.toString(args));
                    return null;
                });
        BPaaSRemoteViewDelegate view = api.createRemoteViewDelegate(printer);
        // The view's remote rocket id addresses the later fromRemote messages to this view.
        String id = ((CLRemoteRocketView) view.getView()).getRemoteRocketId();
        BPaaSRemoteViewStartAppRequest request = new BPaaSRemoteViewStartAppRequest();
        request.setAppId("2021");
        System.out.println("startApp -> " + view.startApp(request));
        Bundle launched = new Bundle();
        launched.putString("appId", "2021");
        RemoteRocketEngine.fromRemote(id, "launch", launched);
        RemoteRocketEngine.fromRemote(id, "orderPaid", launched);
        System.out.println("postMessage -> " + view.postMessageToLocal("order", launched));
        System.out.println("destroy -> " + view.destroy());
        for (String line : RemoteRocketEngine.sent) {
            System.out.println("render service <- " + line);
        }
    }
}
