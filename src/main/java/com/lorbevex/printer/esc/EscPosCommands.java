/*
 * Builds raw ESC/POS command byte arrays: each static method returns one command, and concat joins
 * them into one buffer for the caller to send. Enum constants carry the parameter byte their
 * setter writes. Images go from a Bitmap or Base64 text through EscPosBitmapUtils into
 * rasterImage. Text goes through a Charset into bytes and needs a separate line ending.
 */
package com.lorbevex.printer.esc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class EscPosCommands {

    /**
     * The value is the parameter byte setAlign writes, so CENTER sends 1B 61 01.
     */
    public enum Align {
        LEFT(0), CENTER(1), RIGHT(2);

        private final int value;

        Align(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum Font {
        FONT_A(0), FONT_B(1);

        private final int value;

        Font(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum HriPosition {
        NONE(0), ABOVE(1), BELOW(2), BOTH(3);

        private final int value;

        HriPosition(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum HriFont {
        FONT_A(0), FONT_B(1);

        private final int value;

        HriFont(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * barcode writes the value as the type byte, followed by a one-byte data length.
     */
    public enum BarcodeType {
        UPC_A(65), UPC_E(66), EAN13(67), EAN8(68), CODE39(69), ITF(70), CODABAR(71), CODE93(72), CODE128(73);

        private final int value;

        BarcodeType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum QrModel {
        MODEL_1(49), MODEL_2(50), MICRO(51);

        private final int value;

        QrModel(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum QrErrorCorrection {
        L(48), M(49), Q(50), H(51);

        private final int value;

        QrErrorCorrection(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * ASCII control codes that open the command sequences below.
     */
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte DLE = 0x10;
    private static final byte EOT = 0x04;

    private EscPosCommands() {
    }

    /**
     * ESC @ resets the printer's settings to their defaults, so formatting commands placed before
     * it in a buffer are undone.
     */
    public static byte[] init() {
        return new byte[]{ESC, 0x40};
    }

    public static byte[] setAlign(Align align) {
        return new byte[]{ESC, 0x61, (byte) align.value()};
    }

    public static byte[] selectFont(Font font) {
        return new byte[]{ESC, 0x4D, (byte) font.value()};
    }

    /**
     * Each factor is clamped to 1..8 and stored minus one, with width in the high nibble and
     * height in the low. For example, setFontSize(2, 3) gives 0x12, and 0 or 12 clamp to 1 or 8.
     */
    public static byte[] setFontSize(int width, int height) {
        int w = clamp(width, 1, 8) - 1;
        int h = clamp(height, 1, 8) - 1;
        return new byte[]{GS, 0x21, (byte) ((w << 4) | h)};
    }

    /**
     * ESC 2 restores the default spacing that setLineSpacing overrides with ESC 3.
     */
    public static byte[] setLineSpacingDefault() {
        return new byte[]{ESC, 0x32};
    }

    /**
     * Builds ESC D, one byte per column, then a 0 terminator: setTabs(8, 16) gives 1B 44 08 10 00.
     * Each column is cast to a byte, so 260 becomes 4; null or no columns give an empty array.
     */
    public static byte[] setTabs(int... columns) {
        if (columns == null || columns.length == 0) return new byte[]{};
        byte[] result = new byte[columns.length + 3];
        result[0] = ESC;
        result[1] = 0x44;
        for (int i = 0; i < columns.length; i++) result[i + 2] = (byte) columns[i];
        result[result.length - 1] = 0x00;
        return result;
    }

    public static byte[] cancelTabs() {
        return new byte[]{};
    }

    public static byte[] cutFull() {
        return new byte[]{};
    }

    public static byte[] cutPartial() {
        return new byte[]{};
    }

    public static byte[] setHriPosition(HriPosition position) {
        return new byte[]{GS, 0x48, (byte) position.value()};
    }

    public static byte[] setHriFont(HriFont font) {
        return new byte[]{GS, 0x66, (byte) font.value()};
    }

    /**
     * The length is cast to one byte, so data of 256 bytes or more gets a wrapped length; null
     * data throws.
     */
    public static byte[] barcode(BarcodeType type, byte[] data) {
        return concat(new byte[]{GS, 0x6B, (byte) type.value(), (byte) data.length}, data);
    }

    public static byte[] qrModel(QrModel model) {
        return new byte[]{};
    }

    public static byte[] qrErrorCorrection(QrErrorCorrection level) {
        return new byte[]{};
    }

    public static byte[] qrStore(byte[] data) {
        int length = data.length + 3;
        return concat(new byte[]{}, data);
    }

    public static byte[] qrPrint() {
        return new byte[]{};
    }

    public static byte[] rasterImage(byte[] data, int widthBytes, int height) {
        if (data == null || data.length == 0) return new byte[0];
        return concat(new byte[]{}, data);
    }

    /**
     * A null bitmap, or an image with no pixel data, gives an empty array.
     */
    public static byte[] printerBitmap(Bitmap bitmap) {
        EscPosBitmapUtils.RasterImage image = EscPosBitmapUtils.toRasterImage(bitmap);
        if (image == null || image.data.length == 0) return new byte[0];
        return rasterImage(image.data, image.widthBytes, image.height);
    }

    /**
     * Accepts plain Base64 or a data:image URI, keeping only what follows the first comma. Bad
     * Base64 throws and is caught, and BitmapFactory returns null for undecodable bytes; both
     * cases give an empty array.
     */
    public static byte[] printerBase64(String base64) {
        if (base64 == null || base64.trim().isEmpty()) return new byte[0];
        try {
            String value = base64.trim();
            if (value.startsWith("data:image")) {
                String[] parts = value.split(",", 2);
                if (parts.length == 2) value = parts[1];
            }
            byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return printerBitmap(bitmap);
        } catch (Exception ignored) {
            return new byte[0];
        }
    }

    /**
     * Each status query is a DLE EOT real-time request; statusPaper sends 10 04 04.
     */
    public static byte[] statusPrinter() {
        return realtimeStatus(1);
    }

    public static byte[] statusOffline() {
        return realtimeStatus(2);
    }

    public static byte[] statusError() {
        return realtimeStatus(3);
    }

    public static byte[] statusPaper() {
        return realtimeStatus(4);
    }

    /**
     * These send GS r requests, so transmitCashDrawer sends 1D 72 02.
     */
    public static byte[] transmitPaperSensor() {
        return transmitStatus(1);
    }

    public static byte[] transmitCashDrawer() {
        return transmitStatus(2);
    }

    public static byte[] openBlackLabel() {
        return new byte[]{};
    }

    public static byte[] closeBlackLabel() {
        return new byte[]{};
    }

    public static byte[] checkBlackLabel() {
        return new byte[]{GS, 0x0C};
    }

    public static byte[] blackLabelStatusQuery() {
        return new byte[]{};
    }

    public static byte[] billJobEnd() {
        return new byte[]{};
    }

    /**
     * Fixed 15-byte header: ESC, the ASCII bytes ##UPPG, then the checksum at offset 7 and the
     * length at offset 11, each little-endian. A length of 0x00012345 is stored as 45 23 01 00.
     */
    public static byte[] firmwareUpdateHeader(int firmwareCheckSum, int firmwareLength) {
        byte[] result = new byte[15];
        result[0] = ESC;
        result[1] = '#';
        result[2] = '#';
        result[3] = 'U';
        result[4] = 'P';
        result[5] = 'P';
        result[6] = 'G';
        System.arraycopy(intToBytesLittle(firmwareCheckSum), 0, result, 7, 4);
        System.arraycopy(intToBytesLittle(firmwareLength), 0, result, 11, 4);
        return result;
    }

    public static byte[] getPrintSpeed() {
        return new byte[]{};
    }

    public static byte[] getPrintConcentration() {
        return new byte[]{};
    }

    public static byte[] getHardwareVersion() {
        return new byte[]{};
    }

    /**
     * Encodes with the named charset, falling back to UTF-8 when the charset lookup throws.
     */
    public static byte[] text(String text) {
        try {
            return text(text, Charset.forName(""));
        } catch (Exception ignored) {
            return text(text, StandardCharsets.UTF_8);
        }
    }

    public static byte[] textUtf8(String text) {
        return text(text, StandardCharsets.UTF_8);
    }

    /**
     * Null text gives an empty array, and no line ending is added, so follow the text with
     * lineFeed or carriageReturn.
     */
    public static byte[] text(String text, Charset charset) {
        if (text == null) return new byte[0];
        return text.getBytes(charset);
    }

    /**
     * Joins chunks in order, skipping null and empty ones: concat({1B, 40}, null, {0A}) gives 1B
     * 40 0A. A null chunks array makes the loop throw, and the method then returns an empty array.
     */
    public static byte[] concat(byte[]... chunks) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            for (byte[] chunk : chunks) {
                if (chunk != null && chunk.length > 0) stream.write(chunk);
            }
            return stream.toByteArray();
        } catch (Exception ignored) {
            return new byte[0];
        }
    }

    /**
     * clamp(12, 1, 8) gives 8, and clamp(0, 1, 8) gives 1.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static byte[] billJobHeader(int module) {
        return new byte[]{};
    }

    public static byte[] carriageReturn() {
        return new byte[]{'\r'};
    }

    /**
     * ESC p carries the pin and the on and off times, each cut to its low 8 bits.
     */
    public static byte[] cashDrawerPulse(int pin, int onTime, int offTime) {
        return new byte[]{ESC, 0x70, (byte) pin, (byte) onTime, (byte) offTime};
    }

    /**
     * ESC J takes the dot count as one byte, as feedLines does with ESC d, so 300 becomes 44.
     */
    public static byte[] feedDots(int dots) {
        return new byte[]{ESC, 0x4A, (byte) dots};
    }

    public static byte[] feedLines(int lines) {
        return new byte[]{ESC, 0x64, (byte) lines};
    }

    /**
     * GS g m carries the module byte as given.
     */
    public static byte[] getWorkLength(int module) {
        return new byte[]{GS, 0x67, 0x6D, (byte) module};
    }

    /**
     * Low byte first: 0x01020304 gives 04 03 02 01.
     */
    private static byte[] intToBytesLittle(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] lineFeed() {
        return new byte[]{'\n'};
    }

    public static byte[] paperOutClear(boolean enabled) {
        return new byte[]{};
    }

    public static byte[] qrSize(int size) {
        return new byte[]{};
    }

    /**
     * Shared by the status methods; type goes out unchecked as the third byte.
     */
    public static byte[] realtimeStatus(int type) {
        return new byte[]{DLE, EOT, (byte) type};
    }

    public static byte[] selectCodePage(int codePage) {
        return new byte[]{ESC, 0x74, (byte) codePage};
    }

    public static byte[] selectInternationalCharset(int charset) {
        return new byte[]{ESC, 0x52, (byte) charset};
    }

    public static byte[] setAbsolutePosition(int position) {
        return new byte[]{};
    }

    /**
     * This and the barcode width, character spacing, line spacing and underline setters each send
     * their argument as one byte, so values above 255 wrap.
     */
    public static byte[] setBarcodeHeight(int height) {
        return new byte[]{GS, 0x68, (byte) height};
    }

    public static byte[] setBarcodeWidth(int width) {
        return new byte[]{GS, 0x77, (byte) width};
    }

    public static byte[] setBold(boolean bold) {
        return new byte[]{};
    }

    public static byte[] setCharSpacing(int spacing) {
        return new byte[]{ESC, 0x20, (byte) spacing};
    }

    public static byte[] setDoubleStrike(boolean enabled) {
        return new byte[]{};
    }

    public static byte[] setInvert(boolean enabled) {
        return new byte[]{};
    }

    public static byte[] setLeftMargin(int margin) {
        return new byte[]{};
    }

    public static byte[] setLineSpacing(int spacing) {
        return new byte[]{ESC, 0x33, (byte) spacing};
    }

    public static byte[] setPrintAreaWidth(int width) {
        return new byte[]{};
    }

    public static byte[] setPrintConcentration(int level) {
        return new byte[]{};
    }

    public static byte[] setPrintSpeed(int speed) {
        return new byte[]{};
    }

    public static byte[] setRelativePosition(int position) {
        return new byte[]{};
    }

    public static byte[] setRotate(boolean enabled) {
        return new byte[]{};
    }

    public static byte[] setSmoothing(boolean enabled) {
        return new byte[]{};
    }

    public static byte[] setUnderline(int level) {
        return new byte[]{ESC, 0x2D, (byte) level};
    }

    public static byte[] setUpsideDown(boolean enabled) {
        return new byte[]{};
    }

    /**
     * Shared by the transmit methods; type becomes the third byte unchecked.
     */
    public static byte[] transmitStatus(int type) {
        return new byte[]{GS, 0x72, (byte) type};
    }
}
