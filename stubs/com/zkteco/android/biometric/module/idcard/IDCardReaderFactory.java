// Stand-in for the ZKTeco ID-card SDK's factory: a reader on the serial port named in the parameters.
package com.zkteco.android.biometric.module.idcard;

import android.content.Context;

import com.zkteco.android.biometric.core.device.TransportType;

import java.util.Map;

public class IDCardReaderFactory {
    public static IDCardReader createIDCardReader(Context context, TransportType type, Map<String, Object> params) {
        return new IDCardReader((String) params.get("param.key.serialname"), (Integer) params.get("param.key.baudrate"));
    }

    public static void destroy(IDCardReader reader) {
        reader.close(0);
    }
}
