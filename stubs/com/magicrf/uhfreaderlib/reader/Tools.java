// Stand-in for the magicrf reader library's helpers: byte-to-hex text.
package com.magicrf.uhfreaderlib.reader;

public class Tools {
    public static String Bytes2HexString(byte[] b, int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(String.format("%02X", b[i]));
        }
        return sb.toString();
    }
}
