/*
 * A QR-code print item made of the text to encode, a height and a horizontal placement. The
 * Builder collects these values through chained setters, and build() copies them into a new item,
 * which has no setters of its own.
 */
package cn.com.pelribex.devices.print.bean;

import cn.com.pelribex.devices.print.base.FontAlign;

/**
 * 二维码打印项
 */
public class QRPrintBean extends BasePrintItem {
    private String text;
    private int height;
    private FontAlign gravity = FontAlign.center;

    public String getText() {
        return text;
    }

    public int getHeight() {
        return height;
    }

    public FontAlign getGravity() {
        return gravity;
    }

    public static class Builder {
        private final String text;
        /**
         * Stays 0 unless height() is called, and the built item then carries a height of 0.
         */
        private int height;
        private FontAlign gravity = FontAlign.center;

        public Builder(String text) {
            this.text = text;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder gravity(FontAlign gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Each call makes a new item from the current values, so one Builder can produce several
         * items.
         */
        public QRPrintBean build() {
            QRPrintBean bean = new QRPrintBean();
            bean.text = text;
            bean.height = height;
            bean.gravity = gravity;
            return bean;
        }
    }
}
