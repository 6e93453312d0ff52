// Stand-in for the HC serial port library: opens the port through android.serialport.SerialPort (the serial convention), so the scanner's bytes are read from <serial.root>/<name>.in.
package com.hc.soo;

import android.serialport.SerialPort;
import android.util.Log;

import com.hc.soo.listener.OnSerialPortDataListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class SerialPortManager {
    private volatile OnSerialPortDataListener listener;
    private volatile boolean running;
    private SerialPort port;
    private InputStream in;
    private Thread thread;

    public boolean openSerialPort(File device, int baudRate) {
        try {
            port = SerialPort.newBuilder(device.getPath(), baudRate).build();
        } catch (IOException e) {
            Log.e("Device", "serial " + device + " cannot open: " + e.getMessage());
            return false;
        }
        in = port.getInputStream();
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
        port.tryClose();
        Log.i("Device", thread.getName() + " closed");
    }

    private void readLoop() {
        while (running) {
            try {
                OnSerialPortDataListener current = listener;
                byte[] chunk = current == null ? new byte[0] : take();
                if (chunk.length > 0) {
                    current.onDataReceived(chunk);
                }
                Thread.sleep(20);
            } catch (IOException e) {
                Log.e("Device", "serial read", e);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Takes all that the port holds now, as one chunk. */
    private byte[] take() throws IOException {
        byte[] chunk = new byte[in.available()];
        return Arrays.copyOf(chunk, in.read(chunk, 0, chunk.length));
    }
}
