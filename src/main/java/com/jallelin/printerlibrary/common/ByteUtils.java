package com.jallelin.printerlibrary.common;

public class ByteUtils {
    /**
     * The first len bytes as upper-case hex, two digits each, e.g. {0x1D, 0x0A} gives "1D0A".
     */
    public static String Bytes2HexString(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && i < b.length; i++) {
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }
}
