/*
 * Checks IpcProxy, the invocation handler behind java.lang.reflect.Proxy instances of annotated
 * interfaces, against servers registered with ClientChannelManager.putServer. serve() installs a
 * server under a name that records each Call in calls and answers from the call's method name and
 * arguments, after an optional delay; its sync flag selects a synchronous or asynchronous channel.
 * The tests check how server names, method names and timeouts come from annotations or defaults,
 * how answers become the declared return type, when remote exceptions are rethrown, and how async
 * calls behave on and off the main thread. tearDown registers null under each name used, so no
 * server outlives a test.
 */
package com.alipay.iot.framework.okipc.api.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alipay.iot.framework.okipc.api.annotation.OkIpcException;
import com.alipay.iot.framework.okipc.api.annotation.OkIpcMethod;
import com.alipay.iot.framework.okipc.api.annotation.OkIpcServer;
import com.alipay.iot.framework.okipc.api.annotation.OkIpcTimeout;
import com.alipay.iot.framework.okipc.api.channel.ClientChannelManager;
import com.alipay.iot.framework.okipc.api.exception.IpcException;
import com.alipay.iot.framework.okipc.api.protocol.Call;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpcProxyTest {

    /**
     * The interface-level server name and 700 ms timeout apply to every method that declares
     * neither; annotations on a method override them.
     */
    @OkIpcServer(name = "cashier")
    @OkIpcTimeout(timeout = 700)
    interface Cashier {
        String echo(String text);

        /**
         * Reaches the server as "sum" with a 50 ms timeout instead of "add" with 700.
         */
        @OkIpcMethod(name = "sum", timeout = 50)
        int add(int a, int b);

        /**
         * Sent to server printer with a 20 ms timeout, although it is declared inside the cashier
         * interface.
         */
        @OkIpcServer(name = "printer")
        @OkIpcTimeout(timeout = 20)
        String status();

        /**
         * Only this method is expected to rethrow the server's exception; failQuiet, which lacks
         * the annotation, gets null.
         */
        @OkIpcException
        String failLoud();

        String failQuiet();

        short aShort();

        byte aByte();

        char aChar();

        long aLong();

        /**
         * A Future return type is expected to come back as the future itself, without a blocking
         * wait.
         */
        Future<Object> later();
    }

    /**
     * Without annotations the server name falls back to the interface's class name and the timeout
     * to 30000 ms.
     */
    interface Plain {
        void ping();
    }

    /**
     * Assertions index into this list, so they rely on the order in which calls arrive.
     */
    private final List<Call> calls = new ArrayList<>();

    @After
    public void tearDown() {
        ClientChannelManager.putServer("cashier", true, null);
        ClientChannelManager.putServer("printer", true, null);
        ClientChannelManager.putServer(Plain.class.getName(), true, null);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type) {
        // Each proxy gets its own IpcProxy built from the interface whose annotations it reads.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new IpcProxy(type));
    }

    /** The server the tests put in: answers from the call's own method and arguments. */
    private void serve(String name, boolean sync, long delayMs) {
        ClientChannelManager.putServer(name, sync, call -> {
            calls.add(call);
            // With delayMs 1000, the sleep outlasts both the 50 ms sum timeout and the 700 ms
            // default.
            Thread.sleep(delayMs);
            Object[] args = call.getData();
            switch (call.getMethod()) {
                case "echo": return "echo " + args[0];
                case "sum": return (Integer) args[0] + (Integer) args[1];
                case "status": return call.getServer() + " ready";
                case "aLong": return 7;  // an Integer where a long is declared
                case "later": return "done";
                case "failLoud":
                case "failQuiet": throw new IllegalStateException("paper out");
                // Methods with no case here, such as aShort, aByte and aChar, get a null answer.
                default: return null;
            }
        });
    }

    /**
     * Runs the job on a new thread and waits up to 5 s; async calls made on the main thread are
     * refused, and exceptions from the job arrive wrapped in ExecutionException.
     */
    private static <T> T offMain(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        new Thread(task).start();
        return task.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void syncCallsReachTheServerWithTheAnnotatedOrDefaultNamesAndTimeouts() {
        serve("cashier", true, 0);
        serve("printer", true, 0);
        Cashier cashier = proxy(Cashier.class);

        assertEquals("echo hi", cashier.echo("hi"));
        assertEquals(5, cashier.add(2, 3));
        assertEquals("printer ready", cashier.status());
        assertEquals("cashier", calls.get(0).getServer());
        // echo has no annotations of its own, so it gets the interface's 700 ms.
        assertEquals(700, calls.get(0).getTimeout());
        assertEquals("sum", calls.get(1).getMethod());
        assertEquals(50, calls.get(1).getTimeout());
        assertEquals(20, calls.get(2).getTimeout());

        // Object's methods stay local.
        cashier.hashCode();
        cashier.toString();
        assertTrue(cashier.equals(cashier));
        assertFalse(cashier.equals("cashier"));
        // Still three calls: hashCode, toString and equals never reached the server.
        assertEquals(3, calls.size());

        ClientChannelManager.putServer(Plain.class.getName(), true, call -> {
            calls.add(call);
            return null;
        });
        proxy(Plain.class).ping();
        assertEquals("ping", calls.get(3).getMethod());
        assertEquals(30000, calls.get(3).getTimeout());
    }

    @Test
    public void primitiveReturnsGetTheirDefaultsWhenNoAnswerFits() {
        serve("cashier", true, 0);
        Cashier cashier = proxy(Cashier.class);
        // A null answer yields the zero value of each primitive type, and the Integer 7 for aLong
        // also ends as 0L.
        assertEquals(0, cashier.aShort());
        assertEquals(0, cashier.aByte());
        assertEquals('\0', cashier.aChar());
        assertEquals(0L, cashier.aLong());

        ClientChannelManager.putServer("cashier", true, null);  // no server: no channel
        // With no server registered, add returns 0 and echo returns null instead of throwing.
        assertEquals(0, cashier.add(1, 1));
        assertNull(cashier.echo("x"));
    }

    @Test
    public void remoteExceptionsThrowOnlyWhereAsked() {
        serve("cashier", true, 0);
        Cashier cashier = proxy(Cashier.class);
        assertNull(cashier.failQuiet());
        try {
            cashier.failLoud();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("paper out", e.getMessage());
        }
    }

    @Test
    public void asyncCallsWaitWithinTheirTimeout() throws Exception {
        serve("cashier", false, 0);
        Cashier cashier = proxy(Cashier.class);
        assertEquals("echo a", offMain(() -> cashier.echo("a")));
        assertNull(offMain(cashier::failQuiet));
        // Unboxing with (short) would throw on null, so this also proves a boxed zero came back.
        assertEquals(0, (short) offMain(cashier::aShort));  // a null answer
        assertEquals(0L, (long) offMain(cashier::aLong));  // an Integer answer
        try {
            offMain(cashier::failLoud);
            fail();
        } catch (ExecutionException e) {
            assertEquals("paper out", e.getCause().getMessage());
        }

        // Called on the main thread, yet not refused, because only the future is returned.
        Future<Object> later = cashier.later();  // the future itself, even on the main thread
        assertEquals("done", later.get(5, TimeUnit.SECONDS));

        // Blocking the main thread on an async channel is refused.
        assertNull(cashier.echo("main"));
        // The same refusal throws for failLoud, with IPC_MATH_THREAD_ERROR in the message.
        try {
            cashier.failLoud();
            fail();
        } catch (IpcException e) {
            assertTrue(e.getMessage().contains("IPC_MATH_THREAD_ERROR"));
        }

        // Re-registering with a 1000 ms delay makes add's 50 ms timeout expire first and yields 0;
        // failLoud's 700 ms also expires, and the TimeoutException sits two causes deep: offMain's
        // ExecutionException wraps the proxy's exception, which wraps the timeout.
        serve("cashier", false, 1000);
        assertEquals(0, (int) offMain(() -> cashier.add(1, 2)));  // 50 ms timeout
        try {
            offMain(cashier::failLoud);
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause().getCause() instanceof TimeoutException);
        }
    }
}
