// Stand-in for the ZKTeco SDK's transport kinds.
package com.zkteco.android.biometric.core.device;

public enum TransportType {
    SERIALPORT
}
