// Stand-in for the LaKaLa cloud POS SDK's HexUtil: converts BCD bytes to their digit string.
package com.lkl.cloudpos.util;

public class HexUtil {

    /** Two digits a byte, high nibble first; a nibble above 9 gives its hex letter. */
    public static String bcd2str(byte[] bcd) {
        StringBuilder sb = new StringBuilder(bcd.length * 2);
        for (byte b : bcd) {
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0f, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0x0f, 16)));
        }
        return sb.toString();
    }
}
