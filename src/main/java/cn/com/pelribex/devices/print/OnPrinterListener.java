package cn.com.pelribex.devices.print;

/**
 * 打印监听
 */
public interface OnPrinterListener {
}
