/*
 * A text print item made of a string plus centering, bold and size settings. The Builder gathers
 * the values through chained setters, and build() copies them into a new item. If a value is never
 * set, the text stays null, center and bold stay false, and the size stays normal.
 */
package cn.com.pelribex.devices.print.bean;

import cn.com.pelribex.devices.print.base.FontSize;

/**
 * 文本打印项
 */
public class TextPrintBean extends BasePrintItem {
    /**
     * The item's text, as set by the builder's left(); it is null when left() was never called.
     */
    private String left;
    private boolean center;
    private boolean bold;
    private FontSize size = FontSize.normal;

    public String getLeft() {
        return left;
    }

    public boolean isCenter() {
        return center;
    }

    public boolean isBold() {
        return bold;
    }

    public FontSize getSize() {
        return size;
    }

    public static class Builder {
        private String left;
        private boolean center;
        private boolean bold;
        private FontSize size = FontSize.normal;

        public Builder left(String left) {
            this.left = left;
            return this;
        }

        public Builder center(boolean center) {
            this.center = center;
            return this;
        }

        public Builder bold(boolean bold) {
            this.bold = bold;
            return this;
        }

        public Builder size(FontSize size) {
            this.size = size;
            return this;
        }

        /**
         * Builds a new item from the current values, so calling it again after more setters gives
         * a second, separate item.
         */
        public TextPrintBean build() {
            TextPrintBean bean = new TextPrintBean();
            bean.left = left;
            bean.center = center;
            bean.bold = bold;
            bean.size = size;
            return bean;
        }
    }
}
