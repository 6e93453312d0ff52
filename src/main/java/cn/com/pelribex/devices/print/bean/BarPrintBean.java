/*
 * A one-dimensional barcode print item that holds only the content to encode, set once in the
 * constructor.
 */
package cn.com.pelribex.devices.print.bean;

/**
 * 一维码打印项
 */
public class BarPrintBean extends BasePrintItem {
    private final String content;

    public BarPrintBean(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
