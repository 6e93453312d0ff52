// Stand-in for the IMU library's Vector3f: a 3D vector with angle and cross product.
package com.ant.phone.imu.math;

public class Vector3f {
    public float x;
    public float y;
    public float z;

    public Vector3f() {
    }

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Angle to v in radians, in [0, π]. */
    public float angle(Vector3f v) {
        double cos = (x * v.x + y * v.y + z * v.z)
                / (Math.sqrt(x * x + y * y + z * z) * Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z));
        return (float) Math.acos(Math.max(-1, Math.min(1, cos)));
    }

    /** Sets this to a × b. */
    public void cross(Vector3f a, Vector3f b) {
        float cx = a.y * b.z - a.z * b.y;
        float cy = a.z * b.x - a.x * b.z;
        float cz = a.x * b.y - a.y * b.x;
        x = cx;
        y = cy;
        z = cz;
    }
}
