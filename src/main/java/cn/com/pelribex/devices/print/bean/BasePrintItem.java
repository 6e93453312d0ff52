package cn.com.pelribex.devices.print.bean;

/**
 * 打印项
 */
public abstract class BasePrintItem {
}
