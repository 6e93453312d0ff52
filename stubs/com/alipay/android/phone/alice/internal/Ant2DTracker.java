// Stand-in for the Alice engine's Ant2DTracker helpers: decomposes a 4x4 column-major matrix and prints matrices.
package com.alipay.android.phone.alice.internal;

import java.util.Arrays;

public class Ant2DTracker {
    /**
     * Returns {tx, ty, tz, sx, sy, sz, pitch, yaw, roll}, angles in radians for R = Ry(yaw) *
     * Rx(pitch) * Rz(roll); null unless given 16 values.
     */
    public static float[] decomposeMatrix(float[] m) {
        if (m == null || m.length != 16) {
            return null;
        }
        float sx = length(m, 0), sy = length(m, 4), sz = length(m, 8);
        // r(row, col) of the rotation is m[col * 4 + row] / scale(col).
        double r12 = m[9] / sz, r02 = m[8] / sz, r22 = m[10] / sz, r10 = m[1] / sx, r11 = m[5] / sy;
        double pitch = Math.asin(Math.max(-1, Math.min(1, -r12)));
        double yaw = Math.atan2(r02, r22);
        double roll = Math.atan2(r10, r11);
        return new float[]{m[12], m[13], m[14], sx, sy, sz, (float) pitch, (float) yaw, (float) roll};
    }

    private static float length(float[] m, int offset) {
        return (float) Math.sqrt(m[offset] * m[offset] + m[offset + 1] * m[offset + 1] + m[offset + 2] * m[offset + 2]);
    }

    public static String getDecomposePrintStr(float[] values) {
        return Arrays.toString(values);
    }

    public static String getMatrixPrintStr(float[] matrix) {
        return Arrays.toString(matrix);
    }
}
