/*
 * Tests EscPosPrinter against an in-memory Port set with setPort. Each test queues a reply or puts
 * input bytes on the Port, calls the printer, and then checks the bytes written or the decoded
 * result. A queued reply reaches the input only on the next write, so a query sees it only after
 * its command has gone out. The printer is a singleton, so setUp and tearDown swap its port and
 * flow-control timeout around each test.
 */
package com.lorbevex.printer.esc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of EscPosPrinter on a port set with setPort. */
@RunWith(RobolectricTestRunner.class)
public class EscPosPrinterTest {
    /** A printer link: records each write; the bytes of reply() arrive after the next write. */
    static class Port implements IEscPrinterPort {
        /**
         * This holds a copy of each write, in order; lengths() and the byte checks read it.
         */
        final List<byte[]> writes = new ArrayList<>();
        /**
         * These are the bytes that read returns. write fills it from next, and arrive fills it
         * directly.
         */
        final ArrayDeque<Byte> input = new ArrayDeque<>();
        /**
         * This is the pending reply. The next write moves it to input and then empties it, so each
         * reply answers exactly one write.
         */
        byte[] next = {};

        synchronized void reply(int... bytes) {
            next = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                next[i] = (byte) bytes[i];
            }
        }

        /**
         * Bytes given here can be read at once, without waiting for a write, like the XOFF (0x13)
         * and XON (0x11) that a printer sends unasked.
         */
        synchronized void arrive(int... bytes) {
            for (int b : bytes) {
                input.add((byte) b);
            }
        }

        public boolean open() {
            return true;
        }

        public void close() {
        }

        public boolean isConnected() {
            return true;
        }

        public synchronized int write(byte[] data, int length) {
            // The data is copied because the caller may reuse its buffer and length may be less
            // than data.length.
            writes.add(Arrays.copyOf(data, length));
            for (byte b : next) {
                input.add(b);
            }
            next = new byte[0];
            return length;
        }

        public int read(byte[] out, int maxLen) {
            return read(out, maxLen, 0);
        }

        /**
         * The timeout is ignored. When input is empty, read returns 0 at once, so a missing reply
         * shows up as no bytes instead of a wait.
         */
        public synchronized int read(byte[] out, int maxLen, int timeoutMs) {
            int n = 0;
            while (n < maxLen && !input.isEmpty()) {
                out[n++] = input.poll();
            }
            return n;
        }

        public void clearInputBuffer() {
        }

        public void clearOutputBuffer() {
        }
    }

    private final EscPosPrinter printer = EscPosPrinter.getInstance();
    private Port port;

    @Before
    public void setUp() {
        port = new Port();
        printer.setPort(port);
        // The short flow-control timeout lets the XOFF test finish well inside its 5 s limit.
        printer.setFlowControlTimeoutMs(200);
    }

    @After
    public void tearDown() {
        // This restores the values other code expects, since the singleton outlives the test.
        printer.setFlowControlTimeoutMs(4000);
        printer.setPort(new SerialEscPrinterPort());
    }

    /**
     * The reply is queued so that it arrives after the first write, which is the bill's data 'A'.
     */
    private EscPosPrinter.BillPrintResult bill(int waitMs, int... reply) {
        port.reply(reply);
        return printer.billPrint(Collections.singletonList(new byte[]{'A'}), 300, waitMs);
    }

    @Test
    public void billResultComesFromThePrintersReply() {
        // The last two bytes 0x01 0x2c are 300, the id that bill passes.
        EscPosPrinter.BillPrintResult ok = bill(1000, 0x1d, 0x42, 0x45, 0, 0, 0x01, 0x2c);
        assertEquals(0, ok.code);
        assertEquals(300, ok.id);
        assertArrayEquals(new byte[]{'A'}, port.writes.get(0));
        // These show how each code arises: a reply that starts 0x14 gives -3, a reply cut short
        // gives -4, no reply gives -2, an empty job list gives -1, and a writer that throws also
        // gives -2.
        assertEquals(-3, bill(1000, 0x14, 0x00, 0x0c, 0x0f).code);
        assertEquals(-4, bill(100, 0x1d, 0x42).code);
        assertEquals(-2, bill(50).code);
        assertEquals(-1, printer.billPrint(new ArrayList<>(), 1, 50).code);
        assertEquals(-2, printer.billPrint(out -> {
            throw new IllegalStateException("no paper roll");
        }, 50).code);
    }

    @Test
    public void realtimeStatusIsDecodedFromItsBits() {
        port.reply(0x72);
        EscPosStatus paper = printer.queryPaperStatusParsed();
        // The paper query is ESC/POS realtime status, DLE EOT with n = 4.
        assertArrayEquals(new byte[]{0x10, 0x04, 0x04}, port.writes.get(0));
        assertTrue(paper.isPaperOut() && paper.isError() && !paper.isOffline());
        port.reply(0x08);
        assertTrue(printer.queryOfflineStatusParsed().isOffline());
        // This is null because no reply is queued; the offline query's write used up the last one.
        assertNull(printer.queryErrorStatusParsed());
        port.reply(0x1e);
        assertFalse(printer.queryPaperStatusParsed().isPaperOut());
        port.reply(0x16);
        EscPosStatus offline = printer.queryOfflineStatusParsed();
        assertTrue(offline.isCoverOpen() && !offline.isPaperOut());
        port.reply(0x32);
        offline = printer.queryOfflineStatusParsed();
        assertTrue(offline.isPaperOut() && !offline.isCoverOpen());
    }

    @Test
    public void firmwareGoesOutAfterItsHeader() {
        printer.updateFirmware(new byte[]{1, 2, (byte) 0xff});
        // The query waits behind the queued firmware writes, so once it returns, both writes have
        // been recorded.
        printer.queryErrorStatusParsed();
        // The header is ESC, "##UPPG", then 2 1 0 0, then the length 3 as four little-endian
        // bytes.
        assertArrayEquals(new byte[]{0x1b, '#', '#', 'U', 'P', 'P', 'G', 2, 1, 0, 0, 3, 0, 0, 0}, port.writes.get(0));
        assertArrayEquals(new byte[]{1, 2, (byte) 0xff}, port.writes.get(1));
    }

    @Test
    public void transparentPixelsPrintAsPaper() {
        Bitmap bitmap = Bitmap.createBitmap(10, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        bitmap.setPixel(0, 0, Color.BLACK);
        // Ten pixels pack into two bytes, most significant bit first, so only pixel 0 (black) sets
        // a bit: 0x80 0x00. Transparent pixels stay 0.
        assertArrayEquals(new byte[]{(byte) 0x80, 0}, EscPosBitmapUtils.toRasterImage(bitmap).data);
    }

    @Test
    public void dataGoesOutInChunksAndXoffHoldsItUntilXon() throws Exception {
        // XOFF followed by XON lets sending resume. The 300 bytes go out in chunks of 128, 128 and
        // 44, then the 3-byte query.
        port.arrive(0x13, 0x11);
        printer.send(new byte[300]);
        printer.queryErrorStatusParsed();
        assertEquals(Arrays.asList(128, 128, 44, 3), lengths());

        port.writes.clear();
        // This time only XOFF arrives, so sending stays held.
        port.arrive(0x13);
        printer.send(new byte[10]);
        printer.send(new byte[20]);
        // No XON in time: this data, the data queued and the query queued are dropped.
        assertNull(Executors.newSingleThreadExecutor().submit(printer::queryErrorStatusParsed).get(5, TimeUnit.SECONDS));
        assertEquals(Collections.emptyList(), lengths());
    }

    private List<Integer> lengths() {
        List<Integer> list = new ArrayList<>();
        for (byte[] write : port.writes) {
            list.add(write.length);
        }
        return list;
    }
}
