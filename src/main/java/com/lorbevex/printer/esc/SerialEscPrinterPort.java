/*
 * Connects to the printer over a serial device at 115200 baud, switching printer power on before
 * opening and off on close. The volatile connected flag is set only after both streams exist and
 * is cleared first in close, which is why each I/O method checks it again under ioLock. Timed
 * reads poll available() while holding the lock, so a waiting read holds back writes from other
 * threads until it returns. IOExceptions from the streams are caught and reported as -1 or
 * ignored.
 */
package com.lorbevex.printer.esc;

import android.serialport.SerialPort;
import android.util.Log;

import com.lorbevex.rskdevices.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * All stream access happens under ioLock, except the untimed read, which blocks outside it so that
 * close can release the port. The unlocked connected check is a cheap early exit; it is repeated
 * inside the lock because close may have run in between.
 */
public class SerialEscPrinterPort implements IEscPrinterPort {
    private static final String TAG = "SerialEscPrinterPort";
    private volatile boolean connected = false;
    private final Object ioLock = new Object();
    SerialPort serialPort;
    InputStream inputStream;
    OutputStream outputStream;

    @Override
    public boolean open() {
        synchronized (ioLock) {
            try {
                // The 500 ms pause after power-on runs while ioLock is held, so other I/O calls
                // wait through it.
                DeviceUtils.setPrinterPower(true);
                Thread.sleep(500);
                serialPort = SerialPort.newBuilder(DeviceUtils.printerSerial(), 115200)
                        .flags(0)
                        .build();
                inputStream = serialPort.getInputStream();
                outputStream = serialPort.getOutputStream();
                connected = true;
                Log.d(TAG, "open: success");
            } catch (Exception e) {
                connected = false;
                Log.e(TAG, "open: failed", e);
                return false;
            }
            return true;
        }
    }

    @Override
    public void close() {
        synchronized (ioLock) {
            // Cleared before the port closes, so a caller that passed the unlocked check fails the
            // locked one and returns -1.
            connected = false;
            if (serialPort != null) {
                serialPort.tryClose();
            }
            serialPort = null;
            inputStream = null;
            outputStream = null;
            // Power is switched off even when no port was open.
            DeviceUtils.setPrinterPower(false);
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public int write(byte[] data, int length) {
        // Returns the requested length once the bytes are written and flushed. It returns -1 on a
        // closed port, null data, a non-positive length or an IOException. A length beyond
        // data.length throws instead.
        if (!connected || outputStream == null || data == null || length <= 0) {
            return -1;
        }
        synchronized (ioLock) {
            if (!connected || outputStream == null) {
                return -1;
            }
            try {
                outputStream.write(data, 0, length);
                outputStream.flush();
                return length;
            } catch (IOException e) {
                Log.e(TAG, "write: failed", e);
                return -1;
            }
        }
    }

    @Override
    public int read(byte[] out, int maxLen) {
        // Returns the stream's own count, or -1 at end of stream, on a closed port or on an
        // IOException.
        if (!connected || inputStream == null || out == null || maxLen <= 0) {
            return -1;
        }
        InputStream in;
        synchronized (ioLock) {
            if (!connected || inputStream == null) {
                return -1;
            }
            in = inputStream;
        }
        try {
            // No timeout here: this blocks as long as the stream's read does, or until close.
            return in.read(out, 0, maxLen);
        } catch (IOException e) {
            Log.e(TAG, "read: failed", e);
            return -1;
        }
    }

    @Override
    public int read(byte[] out, int maxLen, int timeoutMs) {
        if (!connected || inputStream == null || out == null || maxLen <= 0) {
            return -1;
        }
        synchronized (ioLock) {
            if (!connected || inputStream == null) {
                return -1;
            }
            // A non-positive timeout makes this one non-blocking check: it returns 0 when nothing
            // is buffered, otherwise up to maxLen of the buffered bytes.
            if (timeoutMs <= 0) {
                try {
                    int available = inputStream.available();
                    if (available <= 0) {
                        return 0;
                    }
                    int toRead = Math.min(available, maxLen);
                    return inputStream.read(out, 0, toRead);
                } catch (IOException e) {
                    return -1;
                }
            }
            // Polls every 5 ms and returns as soon as any byte is buffered, even if fewer than
            // maxLen. For example, with timeoutMs 50 and a reply at 12 ms it returns after about
            // 15 ms, while silence returns 0 after just over 50 ms.
            long start = System.currentTimeMillis();
            while (true) {
                try {
                    int available = inputStream.available();
                    if (available > 0) {
                        int toRead = Math.min(available, maxLen);
                        return inputStream.read(out, 0, toRead);
                    }
                    if (timeoutMs > 0 && System.currentTimeMillis() - start > timeoutMs) {
                        return 0;
                    }
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait like a timeout and restores the flag for the
                        // caller.
                        Thread.currentThread().interrupt();
                        return 0;
                    }
                } catch (IOException e) {
                    return -1;
                }
            }
        }
    }

    @Override
    public void clearInputBuffer() {
        if (!connected || inputStream == null) {
            return;
        }
        synchronized (ioLock) {
            if (!connected || inputStream == null) {
                return;
            }
            try {
                // Reads byte by byte until available reports nothing, so bytes arriving after that
                // stay buffered.
                while (inputStream.available() > 0) {
                    inputStream.read();
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void clearOutputBuffer() {
        if (!connected || outputStream == null) {
            return;
        }
        synchronized (ioLock) {
            if (!connected || outputStream == null) {
                return;
            }
            try {
                // Only flushes, so pending bytes are pushed out rather than discarded.
                outputStream.flush();
            } catch (IOException ignored) {
            }
        }
    }
}
