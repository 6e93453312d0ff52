/*
 * Time constants in milliseconds, from SECOND = 1000 up to DAY. Byte sizes use binary multiples,
 * with KB = 1024.
 */
package com.alipay.android.phone.utils;

public class Unit {
    public static final long SECOND = 1000;
    public static final long MINUTE = 60 * SECOND;
    public static final long HOUR   = 60 * MINUTE;
    public static final long DAY    = 24 * HOUR;

    public static final long KB     = 1024;
    public static final long MB     = 1024 * KB;
    public static final long GB     = 1024 * MB;
}
