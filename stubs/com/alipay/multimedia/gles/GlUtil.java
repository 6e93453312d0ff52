// Stand-in for the multimedia GLES helper GlUtil: the identity matrix; no GPU here, so there is no GL error to check.
package com.alipay.multimedia.gles;

import android.opengl.Matrix;

public class GlUtil {
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    public static void checkGlError(String op) {
    }
}
