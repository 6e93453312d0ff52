// Stand-in for the ZKTeco ID-card reader: opens its serial port (serial convention) and reads the card that putCard lays on it; setSamId gives the module's SAM id.
package com.zkteco.android.biometric.module.idcard;

import android.serialport.SerialPort;
import android.util.Log;

import com.zkteco.android.biometric.module.idcard.exception.IDCardReaderException;
import com.zkteco.android.biometric.module.idcard.meta.IDCardInfo;
import com.zkteco.android.biometric.module.idcard.meta.IDPRPCardInfo;

public class IDCardReader {
    private static volatile Object card;
    private static volatile String samId = "";
    private final String serialName;
    private final int baudrate;
    private SerialPort port;
    private Object last;

    IDCardReader(String serialName, int baudrate) {
        this.serialName = serialName;
        this.baudrate = baudrate;
    }

    /** Hook: the card on the reader, an IDCardInfo or an IDPRPCardInfo; null takes it away. */
    public static void putCard(Object idCard) {
        card = idCard;
    }

    /** Hook: the SAM id of the reader's security module, "" when it gives none. */
    public static void setSamId(String id) {
        samId = id;
    }

    public void open(int index) throws IDCardReaderException {
        try {
            port = SerialPort.newBuilder(serialName, baudrate).build();
        } catch (Exception e) {
            throw new IDCardReaderException("open " + serialName + " failed: " + e.getMessage());
        }
    }

    public void close(int index) {
        if (port != null) {
            port.tryClose();
            port = null;
        }
    }

    public String getSAMID(int index) throws IDCardReaderException {
        check();
        return samId;
    }

    public boolean findCard(int index) throws IDCardReaderException {
        check();
        if (card == null) {
            throw new IDCardReaderException("no card");
        }
        return true;
    }

    public boolean selectCard(int index) throws IDCardReaderException {
        return findCard(index);
    }

    /** @return 1 for an identity card, 2 for a permanent residence card */
    public int readCardEx(int index, int mode) throws IDCardReaderException {
        findCard(index);
        last = card;
        Log.i("Device", "ID card reader: card read");
        return last instanceof IDPRPCardInfo ? 2 : 1;
    }

    public IDCardInfo getLastIDCardInfo() {
        return (IDCardInfo) last;
    }

    public IDPRPCardInfo getLastPRPIDCardInfo() {
        return (IDPRPCardInfo) last;
    }

    private void check() throws IDCardReaderException {
        if (port == null) {
            throw new IDCardReaderException("reader not open");
        }
    }
}
