/*
 * Wraps one DLE EOT status byte, masked to 0 to 255, together with the query type that produced
 * it, and answers bit tests on that byte.
 */
package com.lorbevex.printer.esc;

/**
 * ESC/POS DLE EOT 实时状态
 */
public final class EscPosStatus {
    private final int type;
    private final int raw;

    private EscPosStatus(int type, int raw) {
        this.type = type;
        this.raw = raw & 0xFF;
    }

    public static EscPosStatus fromDleEot(int type, int raw) {
        return new EscPosStatus(type, raw);
    }

    public int getType() {
        return type;
    }

    public int getRaw() {
        return raw;
    }

    /**
     * Bit 0 is the least significant; for example, raw 0x28 sets bits 3 and 5.
     */
    public boolean isBitSet(int bit) {
        return ((raw >> bit) & 0x01) == 1;
    }

    public boolean isOffline() {
        return isBitSet(3);
    }

    public boolean isCoverOpen() {
        return isBitSet(2);
    }

    public boolean isPaperOut() {
        return isBitSet(5);
    }

    public boolean isError() {
        return isBitSet(6);
    }

    public boolean isOverheatOrCutterError() {
        return isBitSet(6) || isBitSet(5);
    }
}
