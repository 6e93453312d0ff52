package com.jallelin.printerlibrary.common;

/**
 * Arguments of the ESC commands. ALIGN and BAR_TEXT_POS are sent as their ordinal, TEXT_ENLARGE
 * and BARCODE_TYPE as value().
 */
public class Printer_Params {
    /** ESC a n */
    public enum ALIGN {
        LEFT, CENTER, RIGHT
    }

    /** GS ! n: high nibble width, low nibble height. */
    public enum TEXT_ENLARGE {
        NORMAL(0x00), HEIGHT_DOUBLE(0x01), HEIGHT_WIDTH_DOUBLE(0x11);

        private final int value;

        TEXT_ENLARGE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /** GS H n */
    public enum BAR_TEXT_POS {
        NONE, TOP, BOTTOM, BOTH
    }

    /**
     * GS k m: the UPC/EAN data go out NUL-terminated (m 0 to 3), CODE128 with a length byte
     * (m 73).
     */
    public enum BARCODE_TYPE {
        UPC_A(0), UPC_E(1), EAN13(2), EAN8(3), CODE128(73);

        private final int value;

        BARCODE_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
