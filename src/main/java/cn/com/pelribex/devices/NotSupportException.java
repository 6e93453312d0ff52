package cn.com.pelribex.devices;

/**
 * 设备不支持该操作
 */
public class NotSupportException extends RuntimeException {
}
