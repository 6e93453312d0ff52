/*
 * Drives an ESC/POS printer through a replaceable IEscPrinterPort, and runs print, setting and
 * query commands on one worker thread so their port writes and reads never interleave. One-way
 * commands build bytes with EscPosCommands and queue them without waiting. Queries and bill
 * printing go through submitAndWait, which blocks the caller until the worker returns a result. On
 * the worker, sendInternal writes data in chunkSize pieces and checks for XOFF before each one,
 * and it may empty the queue if XON never arrives. Bill printing wraps the commands in a job
 * header and end marker, then polls for a reply and maps it to a BillPrintResult.
 */
package com.lorbevex.printer.esc;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class EscPosPrinter {
    private static final String TAG = "EscPosPrinter";
    /**
     * Created lazily by getInstance with double-checked locking. It is volatile so that a thread
     * which sees it non-null also sees the finished construction.
     */
    private static volatile EscPosPrinter instance;
    /**
     * One thread and an unbounded queue, so tasks run one at a time in submission order.
     * clearPendingJobs drains this queue.
     */
    private final ThreadPoolExecutor worker;
    /**
     * Set by the thread factory when the worker thread is created, so submitAndWait can tell
     * whether it is already running on the worker.
     */
    private volatile Thread workerThread;

    private IEscPrinterPort port;
    private final AtomicBoolean flowControlEnabled = new AtomicBoolean(true);
    private final AtomicBoolean writing = new AtomicBoolean(false);
    /**
     * When true, an XON wait that times out also drops every task still queued behind the current
     * one.
     */
    private volatile boolean abortOnXoffTimeout = true;

    /**
     * Write tuning used on the worker: bytes per chunk, the pause after each chunk, the limit on
     * waiting for XON, and the timeout for each status, flow-control or bill-reply read.
     */
    private int chunkSize = 128;
    private int interChunkDelayMs = 8;
    private int flowControlTimeoutMs = 4000;
    private int readTimeoutMs = 50;
    private Charset defaultCharset = Charset.forName("GBK");

    private boolean flowControlLogEnabled = true;

    /**
     * An XOFF from the printer pauses sending until XON arrives or flowControlTimeoutMs passes.
     */
    private static final byte XON = 0x11;
    private static final byte XOFF = 0x13;

    /**
     * A null port falls back to a new SerialEscPrinterPort.
     */
    private EscPosPrinter(IEscPrinterPort port) {
        this.port = port != null ? port : new SerialEscPrinterPort();
        this.worker = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
                r -> workerThread = new Thread(r, "EscPosPrinter"));
    }

    /**
     * Always builds the singleton with a SerialEscPrinterPort, which is not opened here; use
     * setPort to switch ports.
     */
    public static EscPosPrinter getInstance() {
        if (instance == null) {
            synchronized (EscPosPrinter.class) {
                if (instance == null) {
                    instance = new EscPosPrinter(new SerialEscPrinterPort());
                }
            }
        }
        return instance;
    }

    public void setFlowControlEnabled(boolean enabled) {
        flowControlEnabled.set(enabled);
    }

    /**
     * Non-positive sizes are ignored so the chunk loop in sendInternal always moves forward.
     */
    public void setChunkSize(int size) {
        if (size > 0) {
            chunkSize = size;
        }
    }

    public void setInterChunkDelayMs(int delayMs) {
        if (delayMs >= 0) {
            interChunkDelayMs = delayMs;
        }
    }

    /**
     * Bounds the whole XON wait, measured from its start, not from each byte read.
     */
    public void setFlowControlTimeoutMs(int timeoutMs) {
        if (timeoutMs > 0) {
            flowControlTimeoutMs = timeoutMs;
        }
    }

    /**
     * With SerialEscPrinterPort, zero turns each timed read into a single non-blocking check of
     * already buffered bytes.
     */
    public void setReadTimeoutMs(int timeoutMs) {
        if (timeoutMs >= 0) {
            readTimeoutMs = timeoutMs;
        }
    }

    public void setDefaultCharset(Charset charset) {
        if (charset != null) {
            defaultCharset = charset;
        }
    }

    public void setFlowControlLogEnabled(boolean enabled) {
        flowControlLogEnabled = enabled;
    }

    public void setAbortOnXoffTimeout(boolean abortOnTimeout) {
        this.abortOnXoffTimeout = abortOnTimeout;
    }

    /**
     * Queued like any other command, so it takes effect after earlier queued sends.
     */
    public void setPaperOutClear(boolean cleanEnabled) {
        send(EscPosCommands.paperOutClear(cleanEnabled));
    }

    /**
     * code is 0 on success. The other codes are -1 for no builder or no data, -2 for a build
     * failure or timeout, -3 for paper out and -4 for an unrecognised reply. rawResponse holds a
     * copy of the reply bytes, or null.
     */
    public static final class BillPrintResult {
        public final int code;
        public final int id;
        public final String message;
        public final byte[] rawResponse;

        public BillPrintResult(int code, int id, String message, byte[] rawResponse) {
            this.code = code;
            this.id = id;
            this.message = message;
            this.rawResponse = rawResponse;
        }

        public boolean isSuccess() {
            return code == 0;
        }

        public static BillPrintResult error(int code, int id, String message, byte[] rawResponse) {
            return new BillPrintResult(code, id, message, rawResponse);
        }
    }

    /**
     * Fills out with command arrays in print order and returns the bill id placed in the job
     * header.
     */
    public interface BillJobBuilder {
        int build(List<byte[]> out);
    }

    /**
     * The builder runs on the calling thread before anything is queued. Any exception it throws
     * becomes code -2 carrying the exception message.
     */
    public BillPrintResult billPrint(BillJobBuilder builder, int waitMs) {
        if (null == builder) {
            return BillPrintResult.error(-1, 0, "IPrinterCall isNull", null);
        }
        List<byte[]> cmds = new ArrayList<>();
        int id;
        try {
            id = builder.build(cmds);
        } catch (Exception e) {
            return BillPrintResult.error(-2, 0, "build failed: " + e.getMessage(), null);
        }
        return billPrint(cmds, id, waitMs);
    }

    /**
     * 账单打印
     *
     * @param cmds   打印指令
     * @param id     账单ID
     * @param waitMs 超时时间
     * @return 账单结果
     */
    public BillPrintResult billPrint(List<byte[]> cmds, int id, int waitMs) {
        if (cmds == null || cmds.isEmpty()) {
            return BillPrintResult.error(-1, id, "无打印数据", null);
        }
        // Blocks until the worker has sent the job and waited for the reply. It returns null if
        // the task is cancelled, interrupted or throws.
        return submitAndWait(() -> billPrintInternal(cmds, id, waitMs));
    }

    /**
     * open, close and isConnected call the port directly on the caller's thread, outside the
     * worker queue.
     */
    public boolean open() {
        return port.open();
    }

    public void close() {
        port.close();
    }

    public boolean isConnected() {
        return port.isConnected();
    }

    /**
     * The old port is closed with errors ignored, but the new port is not opened here. Queued
     * tasks use whichever port is set at the moment they run.
     */
    public synchronized void setPort(IEscPrinterPort newPort) {
        if (newPort == null || newPort == this.port) {
            return;
        }
        try {
            this.port.close();
        } catch (Exception ignored) {
        }
        this.port = newPort;
    }

    /**
     * Waits at most two seconds for queued tasks and then returns, even if some are still running.
     * An interrupt during the wait is swallowed.
     */
    public void shutdown() {
        worker.shutdown();
        try {
            worker.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * The array is not copied, so changing it before the worker reaches it changes what is sent.
     */
    public void send(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        worker.execute(() -> sendInternal(data));
    }

    public void sendAll(List<byte[]> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // The list is copied but the arrays are shared. Running every entry in one task keeps
        // other queued commands from landing between them.
        List<byte[]> jobs = new ArrayList<>(dataList);
        worker.execute(() -> {
            for (byte[] data : jobs) {
                sendInternal(data);
            }
        });
    }

    public void sendJob(List<byte[]> jobs) {
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        // Same as sendAll: one task, a copied list and shared arrays.
        List<byte[]> batch = new ArrayList<>(jobs);
        worker.execute(() -> {
            for (byte[] data : batch) {
                sendInternal(data);
            }
        });
    }

    public void printText(String text) {
        printText(text, defaultCharset);
    }

    public void printText(String text, Charset charset) {
        send(EscPosCommands.text(text, charset));
    }

    public void init() {
        send(EscPosCommands.init());
    }

    public void lineFeed() {
        send(EscPosCommands.lineFeed());
    }

    public void feedLines(int lines) {
        send(EscPosCommands.feedLines(lines));
    }

    public void setAlign(EscPosCommands.Align align) {
        send(EscPosCommands.setAlign(align));
    }

    public void setBold(boolean enabled) {
        send(EscPosCommands.setBold(enabled));
    }

    public void setUnderline(int mode) {
        send(EscPosCommands.setUnderline(mode));
    }

    public void setInvert(boolean enabled) {
        send(EscPosCommands.setInvert(enabled));
    }

    public void setFontSize(int widthScale, int heightScale) {
        send(EscPosCommands.setFontSize(widthScale, heightScale));
    }

    public void printBitmap(Bitmap bitmap) {
        send(EscPosCommands.printerBitmap(bitmap));
    }

    public void setPrintSpeed(int speed) {
        send(EscPosCommands.setPrintSpeed(speed));
    }

    public int queryPrintSpeed(byte[] out) {
        return queryRaw(EscPosCommands.getPrintSpeed(), out, readTimeoutMs);
    }

    public void setPrintConcentration(int level) {
        send(EscPosCommands.setPrintConcentration(level));
    }

    public int queryPrintConcentration(byte[] out) {
        return queryRaw(EscPosCommands.getPrintConcentration(), out, readTimeoutMs);
    }

    public int queryHardwareVersion(byte[] out, int timeoutMs) {
        return queryRaw(EscPosCommands.getHardwareVersion(), out, timeoutMs);
    }

    /**
     * Waits up to 1000 ms and decodes the reply with the platform default charset. An empty string
     * means no reply, a timeout or a failed task.
     */
    public String queryHardwareVersion() {
        byte[] out = new byte[256];
        int len = queryRaw(EscPosCommands.getHardwareVersion(), out, 1000);
        return len <= 0 ? "" : new String(out, 0, len).trim();
    }

    public int queryWorkLength(int cmdType, byte[] out, int timeoutMs) {
        return queryRaw(EscPosCommands.getWorkLength(cmdType), out, timeoutMs);
    }

    public void updateFirmware(byte[] firmware) {
        if (firmware == null || firmware.length == 0) {
            return;
        }
        worker.execute(() -> updateFirmwareInternal(firmware));
    }

    public void cutFull() {
        send(EscPosCommands.cutFull());
    }

    public void cutPartial() {
        send(EscPosCommands.cutPartial());
    }

    private int queryRaw(byte[] cmd, byte[] out, int timeoutMs) {
        // Returns -1 for a missing buffer or a failed task, otherwise the result of one port read.
        // With SerialEscPrinterPort that read returns only the bytes present at the first
        // non-empty poll, so a split reply may come back partial.
        if (out == null || out.length == 0) return -1;
        // 同步执行并返回实际读取的字节数
        Integer res = submitAndWait(() -> {
            writing.set(true);
            try {
                sendInternal(cmd);
                // Reading in the same task as the send keeps any other queued command from writing
                // between the query and its reply.
                return port.read(out, out.length, timeoutMs);
            } finally {
                writing.set(false);
            }
        });
        return res == null ? -1 : res;
    }

    /**
     * 查询实时状态
     */
    public int queryRealtimeStatus(int type, byte[] out) {
        if (out == null || out.length == 0) return -1;
        Integer res = submitAndWait(() -> {
            writing.set(true);
            try {
                sendInternal(EscPosCommands.realtimeStatus(type));
                // Only one status byte is read, into out[0].
                return port.read(out, 1, readTimeoutMs);
            } finally {
                writing.set(false);
            }
        });
        return res == null ? -1 : res;
    }

    /**
     * 查询传输状态
     */
    public int queryTransmitStatus(int type, byte[] out) {
        if (out == null || out.length == 0) return -1;
        Integer res = submitAndWait(() -> {
            writing.set(true);
            try {
                sendInternal(EscPosCommands.transmitStatus(type));
                return port.read(out, 1, readTimeoutMs);
            } finally {
                writing.set(false);
            }
        });
        return res == null ? -1 : res;
    }

    /**
     * 查询状态
     */
    public int queryPrinterStatus(byte[] out) {
        return queryRealtimeStatus(1, out);
    }

    /**
     * 查询离线状态
     */
    public int queryOfflineStatus(byte[] out) {
        return queryRealtimeStatus(2, out);
    }

    /**
     * 查询错误状态
     */
    public int queryErrorStatus(byte[] out) {
        return queryRealtimeStatus(3, out);
    }

    /**
     * 查询纸张状态
     */
    public int queryPaperStatus(byte[] out) {
        return queryRealtimeStatus(4, out);
    }

    public EscPosStatus queryPrinterStatusParsed() {
        return queryRealtimeStatusParsed(1);
    }

    public EscPosStatus queryOfflineStatusParsed() {
        return queryRealtimeStatusParsed(2);
    }

    public EscPosStatus queryErrorStatusParsed() {
        return queryRealtimeStatusParsed(3);
    }

    public EscPosStatus queryPaperStatusParsed() {
        return queryRealtimeStatusParsed(4);
    }

    /**
     * Returns null when no byte arrived or the query failed.
     */
    private EscPosStatus queryRealtimeStatusParsed(int type) {
        byte[] out = new byte[1];
        int len = queryRealtimeStatus(type, out);
        if (len <= 0) {
            return null;
        }
        return EscPosStatus.fromDleEot(type, out[0]);
    }

    /**
     * 开启黑标
     */
    public void openBlackLabel() {
        send(EscPosCommands.openBlackLabel());
    }

    /**
     * 关闭黑标
     */
    public void closeBlackLabel() {
        send(EscPosCommands.closeBlackLabel());
    }

    /**
     * 查询黑标状态
     */
    public String queryBlackLabelStatusRaw() {
        return submitAndWait(() -> {
            writing.set(true);
            try {
                sendInternal(EscPosCommands.blackLabelStatusQuery());
                byte[] buff = new byte[256];
                // One read of up to 256 bytes with a fixed 1000 ms timeout. It returns null when
                // nothing came back.
                int len = port.read(buff, buff.length, 1000);
                if (len <= 0) {
                    return null;
                }
                return new String(buff, 0, len);
            } finally {
                writing.set(false);
            }
        });
    }

    /**
     * 黑标是否开启
     */
    public Boolean isBlackLabelEnabled() {
        String response = queryBlackLabelStatusRaw();
        Log.d("TAG", "isBlackLabelEnabled: " + response);
        // A null reply counts as disabled. Any reply containing the phrase, in any letter case,
        // counts as enabled.
        if (response == null) return false;
        return response.toLowerCase().contains("black label: enable");
    }

    private BillPrintResult billPrintInternal(List<byte[]> cmds, int id, int waitMs) {
        // Joins all commands into one body, framed by the header carrying id and by the end
        // marker.
        byte[] body = EscPosCommands.concat(cmds.toArray(new byte[0][]));
        byte[] packet = EscPosCommands.concat(
                EscPosCommands.billJobHeader(id),
                body,
                EscPosCommands.billJobEnd()
        );

        writing.set(true);
        try {
            // Runs in the same task as the reply wait, so nothing queued can use the port in
            // between. The wait runs for waitMs even if sendInternal gave up on XOFF.
            sendInternal(packet);
            return waitForBillPrintResult(id, waitMs);
        } finally {
            writing.set(false);
        }
    }

    private void updateFirmwareInternal(byte[] firmware) {
        // The checksum is the sum of unsigned byte values; for example, bytes 0xFF and 0x01 give
        // 256. The image then follows through the same chunked, flow-controlled path.
        int sum = 0;
        for (byte b : firmware) {
            sum += (b & 0xFF);
        }
        sendInternal(EscPosCommands.firmwareUpdateHeader(sum, firmware.length));
        sendInternal(firmware);
    }

    /**
     * Each pass reads for up to readTimeoutMs and then sleeps 10 ms; for example, a 3000 ms limit
     * with 50 ms reads gives about 50 passes. Success or paper out returns at once. A -4 reply is
     * kept and polling goes on, so a later recognised reply still wins.
     */
    private BillPrintResult waitForBillPrintResult(int id, int timeoutMs) {
        long start = System.currentTimeMillis();
        byte[] resp = new byte[64];
        BillPrintResult result = null;
        while (System.currentTimeMillis() - start <= timeoutMs) {
            int len = port.read(resp, resp.length, readTimeoutMs);
            if (len > 0) {
                result = parseBillPrintResponse(resp, len, id);
                if (result != null && result.code != -4) {
                    return result;
                }
            }
            sleep(10);
        }
        // Only a -4 result can reach here, and it is returned in preference to a plain timeout.
        if (result != null) {
            return result;
        }
        return BillPrintResult.error(-2, id, "操作失败或等待超时", null);
    }

    private BillPrintResult parseBillPrintResponse(byte[] resp, int len, int fallbackId) {
        // The copy is taken first because resp is overwritten on the next poll.
        byte[] raw = copyRaw(resp, len);
        if (len <= 0) {
            return BillPrintResult.error(-2, fallbackId, "操作失败或等待超时", raw);
        }
        // Only the start of the buffer is matched, so a known reply preceded by other bytes falls
        // through to -4.
        if (len >= 3
                && (resp[0] & 0xFF) == 0x1D
                && (resp[1] & 0xFF) == 0x42
                && (resp[2] & 0xFF) == 0x45) {
            int id = fallbackId;
            // The id is read big-endian from bytes 3 to 6; for example, 00 00 01 2C gives 300.
            // Shorter replies keep the requested id. The id is not compared with the one sent.
            if (len >= 7) {
                id = ((resp[3] & 0xFF) << 24)
                        | ((resp[4] & 0xFF) << 16)
                        | ((resp[5] & 0xFF) << 8)
                        | (resp[6] & 0xFF);
            }
            return new BillPrintResult(0, id, "操作成功", raw);
        }
        // This match reports paper out with id 0, not the requested id.
        if (len >= 4
                && (resp[0] & 0xFF) == 0x14
                && (resp[1] & 0xFF) == 0x00
                && (resp[2] & 0xFF) == 0x0C
                && (resp[3] & 0xFF) == 0x0F) {
            return BillPrintResult.error(-3, 0, "打印机缺纸", raw);
        }
        return BillPrintResult.error(-4, 0, "数据异常，未知结果", raw);
    }

    @SuppressWarnings("unused")
    private int readWithTimeout(byte[] out, int timeoutMs) {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start <= timeoutMs) {
            int len = port.read(out, out.length, readTimeoutMs);
            if (len > 0) {
                return len;
            }
            sleep(10);
        }
        return 0;
    }

    private byte[] copyRaw(byte[] resp, int len) {
        if (resp == null || len <= 0) {
            return null;
        }
        // Capping the copy at resp.length stops a reported length larger than the buffer from
        // overrunning it.
        int safeLen = Math.min(len, resp.length);
        byte[] raw = new byte[safeLen];
        System.arraycopy(resp, 0, raw, 0, safeLen);
        return raw;
    }

    /**
     * For example, 300 bytes with chunkSize 128 go out as 128, 128 and 44. Each chunk is preceded
     * by an XOFF check and followed by interChunkDelayMs of sleep, the last chunk included.
     */
    private void sendInternal(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        writing.set(true);
        int offset = 0;
        try {
            while (offset < data.length) {
                if (flowControlEnabled.get()) {
                    boolean ok = checkAndWaitFlowControl();
                    // On an XON timeout the rest of data is dropped, not retried.
                    if (!ok) {
                        if (abortOnXoffTimeout) {
                            clearPendingJobs();
                        }
                        return;
                    }
                }
                int len = Math.min(chunkSize, data.length - offset);
                writeSlice(data, offset, len);
                offset += len;
                if (interChunkDelayMs > 0) {
                    sleep(interChunkDelayMs);
                }
            }
        } finally {
            writing.set(false);
        }
    }

    /**
     * Runs inline when already on the worker, because waiting on get there would block the only
     * thread able to run the task. Every failure yields null. An interrupted caller stops waiting
     * while the task still runs, and the interrupt flag is restored.
     */
    private <T> T submitAndWait(Callable<T> task) {
        if (Thread.currentThread() == workerThread) {
            try {
                return task.call();
            } catch (Exception ignored) {
                return null;
            }
        }
        try {
            return worker.submit(task).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException | CancellationException e) {
            return null;
        }
    }

    private boolean checkAndWaitFlowControl() {
        // A zero timeout takes only bytes already buffered. A byte that is not XOFF is consumed
        // and dropped.
        int first = readOneByte(0);
        if (first == (XOFF & 0xFF)) {
            if (flowControlLogEnabled) {
                Log.d(TAG, "flow control: XOFF received, waiting for XON");
            }
            return waitForXon();
        }
        return true;
    }

    /**
     * Bytes other than XON are discarded. The limit is checked after each read, so the wait can
     * exceed flowControlTimeoutMs by up to one read timeout.
     */
    private boolean waitForXon() {
        long start = System.currentTimeMillis();
        while (true) {
            int next = readOneByte(readTimeoutMs);
            if (next == (XON & 0xFF)) {
                if (flowControlLogEnabled) {
                    Log.d(TAG, "flow control: XON received, continue");
                }
                return true;
            }
            if (System.currentTimeMillis() - start > flowControlTimeoutMs) {
                if (flowControlLogEnabled) {
                    Log.d(TAG, "flow control: wait XON timeout");
                }
                return false;
            }
        }
    }

    /**
     * Runs on the worker. Tasks queued with submit are FutureTasks and are cancelled, so their
     * callers get null from submitAndWait. Tasks queued with execute are simply discarded.
     */
    private void clearPendingJobs() {
        List<Runnable> dropped = new ArrayList<>();
        worker.getQueue().drainTo(dropped);
        for (Runnable job : dropped) {
            if (job instanceof Future) ((Future<?>) job).cancel(false);
        }
        if (flowControlLogEnabled) {
            Log.d(TAG, "flow control: abort current send and clear queue");
        }
    }

    /**
     * Returns 0 to 255 for a byte, or -1 when nothing was read, so the two never collide.
     */
    private int readOneByte(int timeoutMs) {
        byte[] b = new byte[1];
        int len = port.read(b, 1, timeoutMs);
        if (len <= 0) {
            return -1;
        }
        return b[0] & 0xFF;
    }

    private void writeSlice(byte[] data, int offset, int len) {
        // The port's write takes no offset, so any partial slice is first copied into a fresh
        // array.
        if (offset == 0 && len == data.length) {
            port.write(data, len);
            return;
        }
        byte[] slice = new byte[len];
        System.arraycopy(data, offset, slice, 0, len);
        port.write(slice, len);
    }

    /**
     * An interrupt ends the sleep early and is swallowed.
     */
    private void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
