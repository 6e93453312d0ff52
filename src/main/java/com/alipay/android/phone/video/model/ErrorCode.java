package com.alipay.android.phone.video.model;

/**
 * These are plain int constants, so any int can be passed as a code; each value must stay unique.
 */
public class ErrorCode {
    /**
     * Internal unknown errors,
     * are processed as SDK bug to notify developers
     */
    public static final int CODE_ERR_UNKNOWN                = 101;

    /**
     * SD card is not available
     */
    public static final int CODE_ERR_SDCARD_UNAVAILABLE     = 102;

    /**
     * Little disk space
     */
    public static final int CODE_ERR_DISK_SPACE_NOT_ENOUGH  = 103;
}
