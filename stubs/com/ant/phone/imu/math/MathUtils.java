// Stand-in for the IMU library's MathUtils: transforms a point by a 4x4 column-major matrix.
package com.ant.phone.imu.math;

public class MathUtils {
    /** out = m * (in, 1); in and out may be the same vector. */
    public static void transformPoint(Vector3f in, Vector3f out, float[] m) {
        float x = m[0] * in.x + m[4] * in.y + m[8] * in.z + m[12];
        float y = m[1] * in.x + m[5] * in.y + m[9] * in.z + m[13];
        float z = m[2] * in.x + m[6] * in.y + m[10] * in.z + m[14];
        out.x = x;
        out.y = y;
        out.z = z;
    }
}
