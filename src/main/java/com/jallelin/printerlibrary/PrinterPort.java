package com.jallelin.printerlibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.serialport.SerialPort;
import android.util.Log;

import com.lorbevex.rskdevices.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The printer's link, shared by ESC and PrinterManager: a serial port (connectMode 0) or a
 * Bluetooth socket (connectMode 1). While isOneCtl is set, sendCtl collects the bytes in buf
 * instead of sending them (one bill, one control).
 */
public class PrinterPort {
    private static final String TAG = "PrinterPort";
    /** Bytes sent at once; longer data pause largeFileDelay ms between pieces. */
    private static final int PACKET = 1024;
    /** After this many bytes the printer's buffer is full: pause full_sleep ms. */
    private static final int FULL = 4096;

    public static int connectMode = 0;
    public static int full_sleep = 60;
    public static int largeFileDelay = 5;
    public static BluetoothDevice bondedDevice;
    public static BluetoothSocket socket;
    public static InputStream bleIn;
    public static OutputStream bleOut;

    private static SerialPort serialPort;
    private static InputStream serialIn;
    private static OutputStream serialOut;
    private static final ByteArrayOutputStream bleData = new ByteArrayOutputStream();

    protected boolean isOneCtl = false;
    protected final ByteArrayOutputStream buf = new ByteArrayOutputStream();

    public byte[] getBuf() {
        return buf.toByteArray();
    }

    public int openPower() {
        return DeviceUtils.setPrinterPower(true);
    }

    public int closePower() {
        return DeviceUtils.setPrinterPower(false);
    }

    /**
     * @return 0 when the serial device is open, -1 otherwise
     */
    public static synchronized int open(String device, int baudrate) {
        close();
        try {
            serialPort = SerialPort.newBuilder(device, baudrate).flags(0).build();
            serialIn = serialPort.getInputStream();
            serialOut = serialPort.getOutputStream();
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "open " + device + " failed", e);
            serialPort = null;
            return -1;
        }
    }

    public static synchronized int close() {
        if (serialPort != null) {
            serialPort.tryClose();
        }
        serialPort = null;
        serialIn = null;
        serialOut = null;
        return 0;
    }

    /**
     * Drops every byte received and not yet read.
     */
    public static synchronized int clear() {
        byte[] b = new byte[256];
        while (readData(b, b.length) > 0) {
        }
        return 0;
    }

    /**
     * Sends len bytes of data, at most all of it. In bill mode the bytes are only collected.
     *
     * @return the count sent, -1 when the link is closed or fails
     */
    public int sendCtl(byte[] data, int len) {
        int n = Math.max(0, Math.min(len, data.length));
        if (isOneCtl) {
            buf.write(data, 0, n);
            return n;
        }
        synchronized (PrinterPort.class) {
            OutputStream os = connectMode == 1 ? bleOut : serialOut;
            if (os == null) {
                return -1;
            }
            try {
                for (int off = 0; off < n; off += PACKET) {
                    if (off > 0) {
                        Thread.sleep(off % FULL == 0 ? full_sleep : largeFileDelay);
                    }
                    os.write(data, off, Math.min(PACKET, n - off));
                    os.flush();
                }
                return n;
            } catch (IOException | InterruptedException e) {
                Log.e(TAG, "sendCtl failed", e);
                return -1;
            }
        }
    }

    /**
     * Reads what has arrived, up to len bytes, without waiting.
     *
     * @return the count read, 0 when nothing is there
     */
    public static synchronized int readData(byte[] data, int len) {
        len = Math.min(len, data.length);
        if (connectMode == 1) {
            synchronized (bleData) {
                byte[] all = bleData.toByteArray();
                int n = Math.min(len, all.length);
                System.arraycopy(all, 0, data, 0, n);
                bleData.reset();
                bleData.write(all, n, all.length - n);
                return n;
            }
        }
        try {
            int available = serialIn == null ? 0 : serialIn.available();
            return available <= 0 ? 0 : Math.max(0, serialIn.read(data, 0, Math.min(len, available)));
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Collects what the Bluetooth printer sends, for readData.
     */
    public static void startReadBle() {
        final InputStream is = bleIn;
        Thread reader = new Thread(() -> {
            byte[] b = new byte[256];
            try {
                int n;
                while ((n = is.read(b)) > 0) {
                    synchronized (bleData) {
                        bleData.write(b, 0, n);
                    }
                }
            } catch (IOException ignored) {
            }
        }, "PrinterPort-ble");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Closes the Bluetooth socket, which ends the reader.
     */
    public static void stopReadBle() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
        bleIn = null;
        bleOut = null;
        synchronized (bleData) {
            bleData.reset();
        }
    }
}
