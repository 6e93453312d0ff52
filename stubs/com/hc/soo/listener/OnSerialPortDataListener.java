// Stand-in for the HC serial port library's data callback.
package com.hc.soo.listener;

public interface OnSerialPortDataListener {
    void onDataReceived(byte[] bytes);

    void onDataSent(byte[] bytes);
}
