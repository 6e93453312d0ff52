// Stand-in for the HC serial port library: the port is <serial.root>/<name>; the scanner's bytes are read from its .in file.
package com.hc.soo;

import android.util.Log;

import com.hc.soo.listener.OnSerialPortDataListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SerialPortManager {
    private volatile OnSerialPortDataListener listener;
    private volatile boolean running;
    private File in;
    private Thread thread;

    public boolean openSerialPort(File device, int baudRate) {
        File dir = new File(System.getProperty("serial.root", System.getProperty("java.io.tmpdir") + "/serial"));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e("Device", "serial " + device + " cannot open under " + dir);
            return false;
        }
        in = new File(dir, device.getName() + ".in");
        running = true;
        thread = new Thread(this::readLoop, "serial " + device.getName());
        thread.setDaemon(true);
        thread.start();
        Log.i("Device", "serial " + device + " open at " + baudRate);
        return true;
    }

    public void setOnSerialPortDataListener(OnSerialPortDataListener listener) {
        this.listener = listener;
    }

    public void closeSerialPort() {
        running = false;
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException ignored) {
        }
        Log.i("Device", "serial " + in + " closed");
    }

    private void readLoop() {
        while (running) {
            try {
                OnSerialPortDataListener l = listener;
                byte[] chunk = l == null ? new byte[0] : take();
                if (chunk.length > 0) {
                    l.onDataReceived(chunk);
                }
                Thread.sleep(20);
            } catch (IOException e) {
                Log.e("Device", "serial read", e);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Reads what the .in file holds and removes it from the front. */
    private byte[] take() throws IOException {
        if (!in.exists()) {
            return new byte[0];
        }
        try (RandomAccessFile f = new RandomAccessFile(in, "rw")) {
            byte[] chunk = new byte[(int) f.length()];
            f.readFully(chunk);
            f.setLength(0);
            return chunk;
        }
    }
}
