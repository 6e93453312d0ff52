/*
 * Horizontal placement of a print item, used by the QR and bitmap items.
 */
package cn.com.pelribex.devices.print.base;

public enum FontAlign {
    left, center, right
}
