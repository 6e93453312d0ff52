// Stand-in for the ZKTeco photo decoder, which is native: it decodes no photo (wlt2Bmp gives 0).
package com.zkteco.android.IDReader;

public class WLTService {
    /** BGR bytes of a 102x126 photo. */
    public static int imgLength = 102 * 126 * 3;

    public static int wlt2Bmp(byte[] wlt, byte[] bgr) {
        return 0;
    }
}
