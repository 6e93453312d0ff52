/*
 * Text sizes a text print item can request; normal is the default.
 */
package cn.com.pelribex.devices.print.base;

public enum FontSize {
    small14, small16, small18, small20, small22, small, normal,
    big26, big27, big28, big29, big30, big31, big32, big33, big34, big35, big, extraBig
}
