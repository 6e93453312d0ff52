// Stand-in for the ZKTeco serial port class: the serial convention of android.serialport.SerialPort (<serial.root>/<name>.in and .out).
package com.zkteco.android.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private final android.serialport.SerialPort port;

    public SerialPort(File device, int baudrate) throws IOException {
        port = android.serialport.SerialPort.newBuilder(device.getPath(), baudrate).build();
    }

    public InputStream getInputStream() {
        return port.getInputStream();
    }

    public OutputStream getOutputStream() {
        return port.getOutputStream();
    }

    public void close() {
        port.tryClose();
    }
}
