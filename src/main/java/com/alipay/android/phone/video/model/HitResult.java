/*
 * Mutable record of one hit test: a type, an identifier, a screen position and two sets of x/y/z
 * values. Fields are public and unchecked, so whoever fills the object must keep resultType to one
 * of the three constants. A new instance starts as PLANE_VIRTUAL with identifier androidPlane and
 * all coordinates at zero. toString lists every field for logging.
 */
package com.alipay.android.phone.video.model;

/**
 *  the result of a hit test<br>
 */
public class HitResult {

    /**
     * 虚拟面
     */
    public static final int PLANE_VIRTUAL = 1;
    /**
     * 真实面
     */
    public static final int PLANE_REAL = 2;
    /**
     * 点
     */
    public static final int POINT = 0;

    /**
     * one of {POINT, PLANE_VIRTUAL, PLANE_REAL}
     * 命中点类型
     */
    public int resultType = PLANE_VIRTUAL;

    public String identifier = "androidPlane";

    public float screenX = 0.f;
    public float screenY = 0.f;

    /**
     * The trans and cameraProj components stay at zero until the producer of the result sets them.
     */
    public float transX = 0.f;
    public float transY = 0.f;
    public float transZ = 0.f;

    public float cameraProjX = 0.f;
    public float cameraProjY = 0.f;
    public float cameraProjZ = 0.f;


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("HitResult{");
        sb.append("resultType=").append(resultType);
        sb.append(", identifier='").append(identifier).append('\'');
        sb.append(", screenX=").append(screenX);
        sb.append(", screenY=").append(screenY);
        sb.append(", transX=").append(transX);
        sb.append(", transY=").append(transY);
        sb.append(", transZ=").append(transZ);
        sb.append(", cameraProjX=").append(cameraProjX);
        sb.append(", cameraProjY=").append(cameraProjY);
        sb.append(", cameraProjZ=").append(cameraProjZ);
        sb.append('}');
        return sb.toString();
    }
}
