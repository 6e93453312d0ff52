/*
 * Turns printer operations into byte commands and passes them to the inherited sendCtl, with one
 * method per command: text style, paper feed, raster images, barcodes, QR codes, settings and
 * firmware upload. Most methods fill the shared scratch array _cmd and send only its first few
 * bytes. For that reason the instance methods are synchronized on the single, eagerly created
 * instance, so one command cannot overwrite another. Barcode *_auto methods check a digit string,
 * append a computed check digit and a zero byte, and then delegate to the matching *_base method,
 * which sends the type header before the data. Query methods send a request and then poll readData
 * until bytes arrive or a timeout passes, returning 0 on timeout. billPrinter wraps the bytes from
 * a callback in a serial-number header, sends them as one block and reports the printer's reply
 * through the callback.
 */
package com.jallelin.printerlibrary;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.jallelin.printerlibrary.common.BitmapUtils;
import com.jallelin.printerlibrary.common.Printer_Params;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 功能： 指令
 */
public class ESC extends PrinterPort {
    /**
     * Created when the class loads. The private constructor leaves getInstance as the only way to
     * reach it, so every caller shares one _cmd buffer and one lock.
     */
    private static  ESC esc = new ESC();

    private ESC() {
    }

    public static ESC getInstance() {
        return esc;
    }

    /**
     * Scratch buffer reused by nearly every command. It holds eleven bytes, and at most eight are
     * sent at once. Bytes past the length a method passes keep values from earlier calls and are
     * not part of that command.
     */
    byte _cmd[] = {0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};

    /**
     * 初始化打印机<br/>
     *
     * @return
     */
    public synchronized int Init() {
        _cmd[0] = 0x1b;
        _cmd[1] = 0x40;
        return sendCtl(_cmd, 2);
    }

    /**
     * 打印单个字符指令
     *
     * @param data
     * @return
     */
    public synchronized int printChar(byte[] data) {
        // Sends the caller's whole array unchanged; a null array throws NullPointerException at
        // data.length.
        return sendCtl(data, data.length);
    }

    /**
     * 写入回车指令
     *
     * @return
     */
    public synchronized int enter() {
        // Sends a carriage return followed by a line feed.
        _cmd[0] = 0xd;
        _cmd[1] = 0xa;
        return sendCtl(_cmd, 2);
    }

    /**
     * 打印并走纸(按点)
     *
     * @param len
     * @return
     */
    public synchronized int printFeedDots(int len) {
        _cmd[0] = 0x1b;
        _cmd[1] = 0x4a;
        // The cast keeps only the low 8 bits, so the usable range is 0 to 255; printFeedDots(300)
        // sends 44. The one-byte settings below truncate their argument the same way.
        _cmd[2] = (byte) len;
        return sendCtl(_cmd, 3);
    }

    /**
     * 打印并退纸(按点)
     *
     * @param len
     * @return
     */
    public synchronized int printBackDots(int len) {
        _cmd[0] = 0x1b;
        _cmd[1] = 0x6a;
        _cmd[2] = (byte) len;
        return sendCtl(_cmd, 3);
    }

    /**
     * 打印并走纸(按行)
     *
     * @param len
     * @return
     */
    public synchronized int printFeedLines(int len) {
        _cmd[0] = 0x1b;
        _cmd[1] = 0x64;
        _cmd[2] = (byte) len;
        return sendCtl(_cmd, 3);
    }

    /**
     * 设置字体放大
     *
     * @param arg
     * @return
     */
    public synchronized int setFontEnlarge(Printer_Params.TEXT_ENLARGE arg) {
        _cmd[0] = 29;
        _cmd[1] = 33;
        // The byte comes from the enum's value(), not its ordinal, so it follows the mapping
        // defined in TEXT_ENLARGE.
        _cmd[2] = (byte) arg.value();
        return sendCtl(_cmd, 3);
    }

    /**
     * 下划线
     *
     * @param arg
     * @return
     */
    public synchronized int setUnderline(int arg) {
        _cmd[0] = 0x1b;
        _cmd[1] = 0x2d;
        _cmd[2] = (byte) arg;
        return sendCtl(_cmd, 3);
    }

    /**
     * 设置字体黑粗
     *
     * @param arg
     * @return
     */
    public synchronized int setBold(int arg) {
        _cmd[0] = 0x1b;
        _cmd[1] = 0x45;
        _cmd[2] = (byte) arg;
        return sendCtl(_cmd, 3);
    }

    /**
     * 旋转图像
     *
     * @param arg
     * @return
     */
    public synchronized int setRotate(int arg) {
        _cmd[0] = 0x1b;
        _cmd[1] = 0x56;
        _cmd[2] = (byte) arg;
        return sendCtl(_cmd, 3);
    }

    /**
     * 反白功能
     *
     * @param arg
     * @return
     */
    public synchronized int setHighlight(int arg) {
        _cmd[0] = 0x1d;
        _cmd[1] = 0x42;
        _cmd[2] = (byte) arg;
        return sendCtl(_cmd, 3);
    }

    /**
     * 设置行间距
     *
     * @param arg
     * @return
     */
    public synchronized int setLinespace(int arg) {
        _cmd[0] = 0x1b;
        _cmd[1] = 0x33;
        _cmd[2] = (byte) arg;
        return sendCtl(_cmd, 3);
    }

    /**
     * 设置字间距
     *
     * @param arg
     * @return
     */
    public synchronized int setCharspace(int arg) {
        _cmd[0] = 0x1b;
        _cmd[1] = 0x20;
        _cmd[2] = (byte) arg;
        return sendCtl(_cmd, 3);
    }

    /**
     * 设置对齐方向
     *
     * @param arg
     * @return
     */
    public synchronized int setAlign(Printer_Params.ALIGN arg) {
        _cmd[0] = 0x1b;
        _cmd[1] = 0x61;
        // The ordinal becomes the command byte, so reordering the ALIGN constants changes what is
        // sent.
        _cmd[2] = (byte) arg.ordinal();
        return sendCtl(_cmd, 3);
    }

    /**
     * 打印图片指令<br/>
     * 图片宽度不能大于384
     *
     * @param bitmap
     * @return
     */
    public int printImage(Bitmap bitmap) {
        // Locks the instance explicitly instead of declaring the method synchronized; against the
        // other ESC methods the effect is the same.
        synchronized (this) {
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Log.d("printImage", "printImage: width==" + width + "height==" + height);
                // Wider bitmaps return ERROR and nothing is sent. The limit also keeps rowPixels
                // at 48 or less, which is why byte 4 alone carries the row width and byte 5 stays
                // 0.
                if (width <= 384) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    int offset = 8;
                    // Bytes per row, rounded up to whole bytes: a width of 100 gives (100 + 7) / 8
                    // = 13.
                    int rowPixels = (bitmap.getWidth() + 7) / 8;
                    // imageData must hold rowPixels bytes for every row. If it is shorter, an
                    // arraycopy below throws, the outer catch returns ERROR, and nothing has been
                    // sent yet.
                    byte[] imageData = BitmapUtils.getPrintImg(bitmap, rowPixels);
                    Log.d("printImage", "total_length: " + imageData.length);
                    // Room for an 8-byte header plus one 24-row band; the same array is refilled
                    // for every band.
                    byte[] imageCmd = new byte[rowPixels * 24 + 8];
                    //每次打印高度
                    int printHeight = 24;
                    // Header bytes 0 to 5 stay the same for the whole image; only the band height
                    // in bytes 6 and 7 changes.
                    imageCmd[0] = 0x1D;
                    imageCmd[1] = 0x76;
                    imageCmd[2] = 0x30;
                    imageCmd[3] = 0x30;
                    imageCmd[4] = (byte) (rowPixels % 256);
                    imageCmd[5] = 0;
                    // Splits the image into 24-row bands. With width 100 and height 50, bands
                    // start at rows 0, 24 and 48. The first two carry 24 rows (312 data bytes
                    // each) and the last carries 2 rows (26 bytes), so 320 + 320 + 34 = 674 bytes
                    // are collected.
                    for (int i = 0; i < height; i += printHeight) {
                        // Band height, low byte then high byte. When a band ends exactly at the
                        // bottom, both branches give 24.
                        if (height > (i + printHeight)) {
                            imageCmd[6] = (byte) (printHeight % 256);
                            imageCmd[7] = (byte) (printHeight / 256);
                        } else {
                            imageCmd[6] = (byte) ((height - i) % 256);
                            imageCmd[7] = (byte) ((height - i) / 256);
                        }
                        if (i + printHeight <= height) { //整高度打印
                            // The source offset is i * rowPixels because imageData is packed row
                            // after row with no padding.
                            System.arraycopy(imageData, i * rowPixels, imageCmd, offset, rowPixels * printHeight);
                            offset += rowPixels * printHeight;
                        } else {                          //有剩余高度打印
                            System.arraycopy(imageData, i * rowPixels, imageCmd, offset, rowPixels * (height - i));
                            offset += rowPixels * (height - i);
                        }
                        int cmdLength = offset;
                        Log.d("printImage", i + " : cmd_length: " + cmdLength);
                        try {
                            // Full bands write the whole array. The last short band writes only
                            // the header and its own rows, because the array's tail still holds
                            // the previous band's data.
                            if (i + printHeight <= height) { //整高度打印
                                os.write(imageCmd);
                            } else {                          //有剩余高度打印
                                os.write(imageCmd, 0, cmdLength);
                            }
                        } catch (IOException e) {
                        }
                        // Resets the write position so the next band overwrites the same array
                        // starting just after the header.
                        offset = 8;
                    }
                    // All bands are collected first and go out in a single sendCtl call, after
                    // which 0 is returned.
                    byte[] send = os.toByteArray();
                    os.close();
                    Log.d("printImage", "cmd_length all: " + send.length);
                    sendCtl(send, send.length);
                    return 0;
                } else {
                    return ERROR;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ERROR;
        }
    }

    /**
     * Reads the whole asset G.bmp into a new array sized by available(), and returns null if the
     * asset cannot be opened. Because it is static synchronized, it locks the class rather than
     * the instance the other commands lock.
     */
    public static synchronized byte[] getFile(Context context) {
        byte[] data = null;
        AssetManager an = context.getResources().getAssets();
        try (InputStream in = an.open("G.bmp")) {
            int length = in.available();
            data = new byte[length];
            in.read(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 设置一维码高度
     *
     * @param height
     * @return
     */
    public synchronized int set1DHeight(int height) {
        _cmd[0] = 0x1d;
        _cmd[1] = 0x68;
        _cmd[2] = (byte) height;
        return sendCtl(_cmd, 3);
    }

    /**
     * 设置一维码宽度
     *
     * @param width
     * @return
     */
    public synchronized int set1DWidth(int width) {
        _cmd[0] = 0x1d;
        _cmd[1] = 0x77;
        _cmd[2] = (byte) width;
        return sendCtl(_cmd, 3);
    }

    /**
     * 设置条形码下方文字位置
     *
     * @param arg
     * @return
     */
    public synchronized int setTextPosition(Printer_Params.BAR_TEXT_POS arg) {
        _cmd[0] = 0x1d;
        _cmd[1] = 0x48;
        _cmd[2] = (byte) arg.ordinal();
        return sendCtl(_cmd, 3);
    }

    /**
     * UPCA条码数据
     *
     * @param data
     * @param len
     * @return
     */
    public synchronized int UPCA_base(byte[] data, int len) {

        _cmd[0] = 0x1d;
        _cmd[1] = 0x6b;
        _cmd[2] = (byte) Printer_Params.BARCODE_TYPE.UPC_A.value();
        // Sends the barcode type header first and ignores its result; the method returns the
        // result of sending the data.
        sendCtl(_cmd, 3);
        return sendCtl(data, len);
    }

    /**
     * UPCA条码自动校验
     *
     * @param str
     * @return
     */
    public synchronized int UPCA_auto(String str) {
        // Holds eleven digits, one check digit and a terminating zero byte; all 13 bytes are sent.
        byte buffer[] = new byte[13];
        // Anything but exactly 11 ASCII digits returns ERROR before anything is sent.
        if (str.length() != 11) {
            return ERROR;
        }

        for (int i = 0; i < str.length(); i++) {
            if (!((str.charAt(i) >= '0') && (str.charAt(i) <= '9'))) {
                return ERROR;
            }
        }

        for (int i = 0; i < str.length(); i++) {
            buffer[i] = (byte) str.charAt(i);
        }
        // For "03600029145" the check digit computes to '2', so "036000291452" followed by 0 is
        // sent.
        buffer[11] = EAN_checksum(buffer, 11);
        buffer[12] = 0;

        // Calling the synchronized UPCA_base while already holding the lock does not block,
        // because Java monitors are reentrant.
        return UPCA_base(buffer, 13);
    }

    /**
     * UPCE数据
     *
     * @param data
     * @param len
     * @return
     */
    public synchronized int UPCE_base(byte[] data, int len) {
        _cmd[0] = 0x1d;
        _cmd[1] = 0x6b;

        _cmd[2] = (byte) Printer_Params.BARCODE_TYPE.UPC_E.value();
        sendCtl(_cmd, 3);
        return sendCtl(data, len);
    }

    /**
     * UPCE条码校验
     *
     * @param str
     * @return
     */
    public synchronized int UPCE_auto(String str) {
        // Seven characters, the number-system digit plus six digits. The check digit goes at index
        // 7 and the zero byte at index 8.
        byte buffer[] = new byte[9];
        if (str.length() != 7) {
            return ERROR;
        }
        for (int i = 0; i < str.length(); i++) {
            if ((str.charAt(i) < '0') || (str.charAt(i) > '9')) {
                return ERROR;
            }
        }
        // The first character must be '0' or '1'; any other digit returns ERROR.
        if ((str.charAt(0) != '0') && (str.charAt(0) != '1'))
            return ERROR;
        for (int i = 0; i < 7; i++) {
            buffer[i] = (byte) str.charAt(i);
        }

        buffer[7] = UPCE_getChecksum(buffer, 7);
        buffer[8] = 0;
        return UPCE_base(buffer, 9);
    }

    /**
     * 计算每一位的条形码验证和码值
     *
     * @param data
     * @param len
     * @return
     */
    private byte UPCE_getChecksum(byte data[], int len) {
        // Expands the seven-character UPC-E input into 11 UPC-A digits, chosen by the last digit
        // data[6], then reuses EAN_checksum on the expansion. If data[6] is 0 to 2, it moves to
        // position 3 and four zeros sit before data[3..5]. If it is 3, five zeros follow
        // data[0..3]; if 4, five zeros follow data[0..4]. If it is 5 to 9, four zeros follow
        // data[0..5] and data[6] ends the number. Example: "0123456" expands to "01234500006",
        // whose check digit is '5'.
        byte buffer[] = new byte[12];

        if ((data[6] == '0') || (data[6] == '1') || (data[6] == '2')) {

            buffer[0] = data[0];
            buffer[1] = data[1];
            buffer[2] = data[2];
            buffer[3] = data[6];

            for (int i = 0; i < 4; i++)
                buffer[4 + i] = '0';

            buffer[8] = data[3];
            buffer[9] = data[4];
            buffer[10] = data[5];
        } else {
            if (data[6] == '3') {
                buffer[0] = data[0];
                buffer[1] = data[1];
                buffer[2] = data[2];
                buffer[3] = data[3];
                for (int i = 0; i < 5; i++) {
                    buffer[4 + i] = '0';
                }
                buffer[9] = data[4];
                buffer[10] = data[5];
            } else {
                if (data[6] == '4') {
                    buffer[0] = data[0];
                    buffer[1] = data[1];
                    buffer[2] = data[2];
                    buffer[3] = data[3];
                    buffer[4] = data[4];
                    for (int i = 0; i < 5; i++) {
                        buffer[5 + i] = '0';
                    }
                    buffer[10] = data[5];
                } else {
                    buffer[0] = data[0];
                    buffer[1] = data[1];
                    buffer[2] = data[2];
                    buffer[3] = data[3];
                    buffer[4] = data[4];
                    buffer[5] = data[5];
                    for (int i = 0; i < 4; i++) {
                        buffer[6 + i] = '0';
                    }
                    buffer[10] = data[6];
                }
            }
        }

        return EAN_checksum(buffer, 11);
    }

    /**
     * EAN8条码数据
     *
     * @param data
     * @param len
     * @return
     */
    public synchronized int EAN8_base(byte[] data, int len) {
        _cmd[0] = 0x1d;
        _cmd[1] = 0x6b;

        _cmd[2] = (byte) Printer_Params.BARCODE_TYPE.EAN8.value();
        sendCtl(_cmd, 3);
        return sendCtl(data, len);
    }

    /**
     * EAN8条码校验
     *
     * @param str
     * @return
     */
    public synchronized int EAN8_auto(String str) {
        // Checks the length and the digits before the buffer is allocated, so bad input returns
        // ERROR with nothing sent.
        if (str.length() != 7) {
            return ERROR;
        }
        for (int i = 0; i < str.length(); i++) {
            if ((str.charAt(i) < '0') || (str.charAt(i) > '9')) {
                return ERROR;
            }
        }
        byte buffer[] = new byte[9];
        for (int i = 0; i < str.length(); i++) {
            buffer[i] = (byte) str.charAt(i);
        }
        // Seven digits, the computed check digit and a zero byte make the nine bytes sent.
        buffer[7] = EAN_checksum(buffer, 7);
        buffer[8] = 0;
        return EAN8_base(buffer, 9);
    }

    /**
     * EAN13条码数据
     *
     * @param data
     * @param len
     * @return
     */
    public synchronized int EAN13_base(byte[] data, int len) {
        _cmd[0] = 0x1d;
        _cmd[1] = 0x6b;

        _cmd[2] = (byte) Printer_Params.BARCODE_TYPE.EAN13.value();
        sendCtl(_cmd, 3);
        return sendCtl(data, len);
    }

    /**
     * EAN13条码校验
     *
     * @param str
     * @return
     */
    public synchronized int EAN13_auto(String str) {
        byte buffer[] = new byte[14];
        if (str.length() != 12) {
            return ERROR;
        }
        for (int i = 0; i < str.length(); i++) {
            if ((str.charAt(i) < '0') || (str.charAt(i) > '9')) {
                return ERROR;
            }
        }
        for (int i = 0; i < str.length(); i++) {
            buffer[i] = (byte) str.charAt(i);
        }
        // For "400638133393" the check digit computes to '1', and 14 bytes including the trailing
        // zero are sent.
        buffer[12] = EAN_checksum(buffer, 12);
        buffer[13] = 0;
        return EAN13_base(buffer, 14);
    }

    /**
     * CODE128条码数据
     *
     * @param str
     * @return
     */
    public synchronized int CODE128_base(String str) {
        // Starts as an empty array, so if encoding fails a zero-length barcode is sent rather than
        // a null array.
        byte[] bs_src = new byte[0];
        try {
            bs_src = str.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        _cmd[0] = 0x1d;
        _cmd[1] = 0x6b;

        _cmd[2] = (byte) Printer_Params.BARCODE_TYPE.CODE128.value();
        // A single length byte, so strings over 255 UTF-8 bytes wrap: 300 bytes give 44.
        // Multi-byte characters count by their encoded length, not by chars.
        _cmd[3] = (byte) bs_src.length;
        sendCtl(_cmd, 4);
        return sendCtl(bs_src, bs_src.length);
    }

    /**
     * 验证和校验
     *
     * @param buffer
     * @param len
     * @return
     */
    private byte EAN_checksum(byte buffer[], int len) {
        // Weights ASCII digits so the last digit of the input always gets weight 3, whatever len
        // is. With an odd len, even indices are tripled; with an even len, odd indices are. The
        // sum's remainder mod 10 is subtracted from 10 (0 stays 0), and adding 48 turns the result
        // back into an ASCII digit. Example, for "400638133393": 20 + 3 × 23 = 89, 89 mod 10 = 9,
        // so the check digit is '1'.
        int checksum = 0;
        int d = 0;
        if ((len % 2) == 1) {
            checksum = 0;
            for (int i = 0; i < len; i++) {
                d = i % 2 == 0 ? (buffer[i] - 48) * 3 : buffer[i] - 48;
                checksum += d;
            }
            checksum %= 10;
            if (checksum != 0)
                checksum = 10 - checksum;
            checksum += 48;
            return (byte) checksum;
        } else {
            checksum = 0;
            for (int i = 0; i < len; i++) {
                d = i % 2 == 0 ? buffer[i] - 48 : (buffer[i] - 48) * 3;
                checksum += d;
            }
            checksum %= 10;
            if (checksum != 0)
                checksum = 10 - checksum;
            checksum += 48;
            return (byte) checksum;
        }
    }

    /**
     * 设置二维码单元大小
     *
     * @param args
     * @return
     */
    public synchronized int setQR_unit(int args) {
        // Eight-byte command whose only variable part is the last byte, which takes the low 8 bits
        // of args.
        _cmd[0] = 0x1d;
        _cmd[1] = 0x28;
        _cmd[2] = 0x6b;
        _cmd[3] = 0x03;
        _cmd[4] = 0x00;
        _cmd[5] = 0x31;
        _cmd[6] = 0x43;
        _cmd[7] = (byte) args;
        return sendCtl(_cmd, 8);
    }

    /**
     * 二维码像素设置
     *
     * @param arg
     * @return
     */
    public synchronized int setQR_Pixel(int arg) {
        _cmd[0] = 0x1b;
        _cmd[1] = 0x23;
        _cmd[2] = 0x23;
        _cmd[3] = 0x51;
        _cmd[4] = 0x50;
        _cmd[5] = 0x49;
        _cmd[6] = 0x58;
        _cmd[7] = (byte) arg;
        return sendCtl(_cmd, 8);
    }

    /**
     * 二维码设置纠错等级
     *
     * @param arg
     * @return
     */
    public synchronized int setQR_Correction(int arg) {
        _cmd[0] = 0x1d;
        _cmd[1] = 0x28;
        _cmd[2] = 0x6b;
        _cmd[3] = 0x03;
        _cmd[4] = 0x00;
        _cmd[5] = 0x31;
        _cmd[6] = 0x45;
        _cmd[7] = (byte) arg;
        return sendCtl(_cmd, 8);
    }

    /**
     * clear二维码缓冲区
     *
     * @param arg
     * @return
     */
    public synchronized int set_ClearBuff(int arg) {
        _cmd[0] = 0x1b;
        _cmd[1] = 0x23;
        _cmd[2] = 0x23;
        _cmd[3] = 0x43;
        _cmd[4] = 0x42;
        _cmd[5] = 0x55;
        _cmd[6] = 0x46;
        _cmd[7] = (byte) arg;
        return sendCtl(_cmd, 8);
    }

    /**
     * 设置二维码纠错等级
     *
     * @param arg
     * @return
     */
    public synchronized int setQR_ecc(int arg) {
        _cmd[0] = 0x1d;
        _cmd[1] = 0x28;
        _cmd[2] = 0x6d;
        _cmd[3] = 0x03;
        _cmd[4] = 0x00;
        _cmd[5] = 0x31;
        _cmd[6] = 0x45;
        _cmd[7] = (byte) arg;
        return sendCtl(_cmd, 8);
    }

    /**
     * Sends an 8-byte header, then datas. Header bytes 3 and 4 hold len + 3 as low byte then high
     * byte: len 300 gives 303, sent as 47 and 1. Values of len above 65532 do not fit in those two
     * bytes.
     */
    public synchronized int downloadBitmapToCache(byte[] datas, int len) {
        _cmd[0] = 0x1d;
        _cmd[1] = 0x28;
        _cmd[2] = 0x6b;
        // 长度字段包含后面3个字节的功能码
        int cmdLen = len + 3;
        _cmd[3] = (byte) (cmdLen % 256);
        _cmd[4] = (byte) (cmdLen / 256);
        _cmd[5] = 0x31;
        _cmd[6] = 0x50;
        _cmd[7] = 0x30;
        sendCtl(_cmd, 8);
        return sendCtl(datas, len);
    }

    /**
     * 打印二维码
     *
     * @return
     */
    public synchronized int printQR_code() {
        // A fixed command that carries no data of its own.
        _cmd[0] = 0x1d;
        _cmd[1] = 0x28;
        _cmd[2] = 0x6b;
        _cmd[3] = 0x03;
        _cmd[4] = 0x00;
        _cmd[5] = 0x31;
        _cmd[6] = 0x51;
        _cmd[7] = 0x30;
        return sendCtl(_cmd, 8);
    }

    /**
     * ********************以下接口需要联系厂商，所有指令需要与厂商SDK一起使用******************************
     */
    public synchronized int openBlackLabel() {
        return sendCtl(new byte[]{}, 8);
    }

    /**
     * 关闭黑标指令 需要厂商提供
     */
    public synchronized int closeBlackLabel() {
        return sendCtl(new byte[]{}, 8);
    }

    /**
     * 检测是否还有黑标
     */
    public synchronized int checkBlackLabel() {
        _cmd[0] = 0x1d;
        _cmd[1] = 0x0c;
        return sendCtl(_cmd, 2);
    }

    /**
     * 获取状态信息
     */
    public synchronized int getStatusInfo(byte state[], int expect_len) {
        // The request and the read happen under one lock, so no other command can slip in between.
        // It returns the byte count read, or 0 if nothing arrives within about one second.
        _cmd[0] = 0x1d;
        _cmd[1] = 0x72;
        _cmd[2] = 0x01;
        sendCtl(_cmd, 3);
        return readEscTimeOut(state, expect_len);
    }

    /**
     * 查询打印机所在的温度
     */
    public synchronized int QueryTemperature(byte state[]) {
        // Reads up to 50 reply bytes into state; 0 means no reply within about a second.
        _cmd[0] = 0x1d;
        _cmd[1] = 0x67;
        _cmd[2] = 0x36;
        sendCtl(_cmd, 3);
        return readEscTimeOut(state, 50);
    }

    /**
     * 打印结果寄存器自检
     *
     * @return
     */
    public synchronized int SelfInspection() {
        _cmd[0] = 0x1b;
        _cmd[1] = 0x23;
        _cmd[2] = 0x23;
        _cmd[3] = 0x53;
        _cmd[4] = 0x45;
        _cmd[5] = 0x4c;
        _cmd[6] = 0x46;
        return sendCtl(_cmd, 7);
    }

    /**
     * 设置打印机打印速度
     *
     * @param speed 速度
     * @return
     */
    public synchronized int Set_Prtspeed(int speed) {
        _cmd[0] = 0x1b;
        _cmd[1] = 0x23;
        _cmd[2] = 0x23;
        _cmd[3] = 0x73;
        _cmd[4] = 0x70;
        _cmd[5] = 0x6c;
        _cmd[6] = 0x76;
        _cmd[7] = (byte) speed;
        return sendCtl(_cmd, 8);
    }

    /**
     * 获取打印机打印速度
     *
     * @return
     */
    public synchronized int Get_Prtspeed(byte state[]) {
        _cmd[0] = 0x1d;
        _cmd[1] = 0x67;
        _cmd[2] = 0x32;
        sendCtl(_cmd, 3);
        return readEscTimeOut(state, 50);
    }

    /**
     * 设置打印机打印浓度
     *
     * @param Concentration 浓度级别
     * @return
     */
    public synchronized int Set_PrtConcentration(int Concentration) {
        _cmd[0] = 0x1b;
        _cmd[1] = 0x23;
        _cmd[2] = 0x23;
        _cmd[3] = 0x53;
        _cmd[4] = 0x54;
        _cmd[5] = 0x44;
        _cmd[6] = 0x50;
        _cmd[7] = (byte) Concentration;
        return sendCtl(_cmd, 8);
    }

    /**
     * 获取打印机浓度
     *
     * @return
     */
    public synchronized int get_PrtConcentration(byte state[]) {
        _cmd[0] = 0x1d;
        _cmd[1] = 0x67;
        _cmd[2] = 0x31;
        sendCtl(_cmd, 3);
        return readEscTimeOut(state, 50);
    }

    /**
     * 查询硬件版本号
     *
     * @param hardwareVer
     */
    public synchronized int getHardwareVersion(byte hardwareVer[]) {
        _cmd[0] = 0x1d;
        _cmd[1] = 0x49;
        _cmd[2] = 0x41;
        sendCtl(_cmd, 3);
        return readEscTimeOut(hardwareVer, 50);
    }

    /**
     * 获得打印机同黑标间的距离
     *
     * @param length
     */
    public synchronized int getWorkLen(byte length[], int expect_len) {
        // expect_len goes out as the fourth command byte (low 8 bits), while the reply read is
        // capped at 50 bytes.
        _cmd[0] = 0x1d;
        _cmd[1] = 0x67;
        _cmd[2] = 0x6D;
        _cmd[3] = (byte) expect_len;
        sendCtl(_cmd, 4);
        return readEscTimeOut(length, 50);
    }

    /**
     * 获取打印机里的黑标数
     *
     * @param ESC_BLACK_STATUS
     * @return
     */
    public synchronized int getBlackStatus(byte[] ESC_BLACK_STATUS) {
        // Uses the 100 ms reader, which makes one extra read after the first bytes so the rest of
        // ESC_BLACK_STATUS can be filled.
        _cmd[0] = 0x1d;
        _cmd[1] = 0x67;
        _cmd[2] = 0x34;
        sendCtl(_cmd, 3);
        return readEscTimeOut_100(ESC_BLACK_STATUS, ESC_BLACK_STATUS.length);
    }

    /**
     * 升级指令，返回发送结果
     *
     * @param buff
     * @param sending_len
     * @return
     */
    public synchronized int update(byte[] buff, int sending_len) {
        // Sends the caller's chunk raw with no header; the sendCtl result is logged and returned.
        int ret = sendCtl(buff, sending_len);
        Log.d("update", "update: " + ret);
        return ret;
    }

    /**
     * 发送固件升级头(校验和与长度)后发送固件数据
     *
     * @param firmware
     * @param sending_len
     * @return
     */
    public synchronized int UpdataFireware(byte[] firmware, int sending_len) {
        // The header is 7 fixed bytes, then a 4-byte little-endian sum and a 4-byte little-endian
        // length, so 15 of the 20 bytes are sent.
        byte tmp[] = new byte[20];
        tmp[0] = 0x1b;
        tmp[1] = 0x23;
        tmp[2] = 0x23;
        tmp[3] = 0x55;
        tmp[4] = 0x50;
        tmp[5] = 0x50;
        tmp[6] = 0x47;
        int offset = 7;
        long sum = 0;
        // Adds the bytes as unsigned values, and the long is narrowed to int, keeping the low 32
        // bits. Example: firmware {0xFF, 0x01} gives a sum of 256, sent as 00 01 00 00, and a
        // length of 2, sent as 02 00 00 00.
        for (int i = 0; i < sending_len; i++) {
            sum += firmware[i] & 0xff;
        }
        byte sum_bytes[] = intToBytesLittle((int) sum);
        for (int i = 0; i < sum_bytes.length; i++) {
            tmp[offset++] = sum_bytes[i];
        }
        byte len_bytes[] = intToBytesLittle(sending_len);
        for (int i = 0; i < len_bytes.length; i++) {
            tmp[offset++] = len_bytes[i];
        }
        // The header's send result is not used; the return value comes from sending the firmware
        // itself.
        sendCtl(tmp, offset);
        return sendCtl(firmware, sending_len);
    }

    /**
     * 小端转换
     *
     * @param i
     * @return
     */
    public static synchronized byte[] intToBytesLittle(int i) {
        // Least significant byte first: 0x12345678 becomes 78 56 34 12. It touches no shared
        // state, and being static synchronized it locks the class object.
        byte[] buff = new byte[4];
        buff[3] = (byte) ((i >> 24) & 0xFF);
        buff[2] = (byte) ((i >> 16) & 0xFF);
        buff[1] = (byte) ((i >> 8) & 0xFF);
        buff[0] = (byte) (i & 0xFF);
        return buff;
    }

    /**
     * 需要厂商提供
     *
     * @return
     */
    public synchronized int checkSelf() {
        return sendCtl(new byte[]{}, 7);
    }

    /**
     * ********************以上接口需要联系厂商，所有指令需要与厂商SDK一起使用******************************
     */

    public synchronized int setFontSize(int x, int y) {
        return sendCtl(new byte[]{}, 3);
    }

    /**
     * Waits up to 10000 ms for the printer's reply.
     */
    public synchronized int billPrinter(IPrinterCall iPrinterCall) {
        return billPrinter(iPrinterCall, 10000);
    }

    /**
     * Prints one ticket as one block. onInput runs with isOneCtl set and returns a serial number
     * kept in fsn, and getBuf then supplies the bytes to send. Those bytes go out behind a 7-byte
     * header ending in the serial. The reply decides the status passed to onPrintStatus: 0 with
     * the serial, or -3 or -4 for other replies, or -2 on a short reply, a timeout or an
     * IOException. Each of these returns 1. If there are no bytes, -1 is reported and ERROR is
     * returned.
     */
    public synchronized int billPrinter(IPrinterCall iPrinterCall, int timeout) {
        // A null callback fails at once, before any state changes.
        if (iPrinterCall == null) throw new NullPointerException("IPrinterCall isNull");
        try {
            // buf is reset before onInput and isOneCtl is cleared right after it, so the flag
            // covers exactly the callback.
            isOneCtl = true;
            buf.reset();
            fsn = iPrinterCall.onInput();
            isOneCtl = false;
            byte[] data = getBuf();
            

            if (data.length > 0) {
                // The serial is split big-endian: fsn 0x01020304 gives bytes 1, 2, 3, 4 after the
                // three fixed bytes.
                byte[] pre = {0x1d, 0x23, 0x53, (byte) (fsn >> 24 & 0xff), (byte) (fsn >> 16 & 0xff), (byte) (fsn >> 8 & 0xff), (byte) (fsn & 0xff)};
                byte[] aft = {};
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                os.write(pre);
                os.write(data);
                os.write(aft);
                byte[] bytes = os.toByteArray();
                os.close();
                sendCtl(bytes, bytes.length);
                Log.d("TAG", "tagPrinter: 一票一控返回数据  发送结束 ");
                byte[] bret = new byte[20];
                // Polls every 10 ms for up to timeout ms, reading up to 20 reply bytes; 0 means
                // nothing arrived.
                int record = readEscTimeOut(bret, bret.length, timeout);

                Log.d("TAG", "tagPrinter: 一票一控返回数据 " + record);
                // A reply shorter than 4 bytes cannot be compared with either pattern, so it is
                // reported as failure or timeout.
                if (record >= 4) {
                    int exception_type = bret[0] & 0xff;
                    if (exception_type == 0x1d && (bret[1] & 0xff) == 0x42 && (bret[2] & 0xff) == 0x45) {
                        // The reported serial is rebuilt from header bytes 3 to 6, so it equals
                        // fsn.
                        iPrinterCall.onPrintStatus(0, ((bytes[3] & 0xff) << 24) + ((bytes[4] & 0xff) << 16) + ((bytes[5] & 0xff) << 8) + (bytes[6] & 0xff), "");
                        return 1;
                    } else if ((bret[0] & 0xff) == 0x14 && (bret[1] & 0xff) == 0x00 && (bret[2] & 0xff) == 0x0c && (bret[3] & 0xff) == 0x0f) {
                        iPrinterCall.onPrintStatus(-3, 0, "");
                        return 1;
                    } else {
                        iPrinterCall.onPrintStatus(-4, 0, "");
                        return 1;
                    }
                } else {
                    iPrinterCall.onPrintStatus(-2, fsn, "操作失败或等待超时");
                    return 1;
                }
            } else {
                iPrinterCall.onPrintStatus(-1, fsn, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            iPrinterCall.onPrintStatus(-2, fsn, "" + e.getMessage());
            return 1;
        } finally {
            // Clears the flag even if onInput throws an unchecked exception; that exception still
            // reaches the caller.
            isOneCtl = false;
        }
        return ERROR;
    }

    /**
     * Polls readData every 5 ms and returns the first positive count, or 0 after about 1000 ms
     * without data. An interrupt is caught and polling continues, with the thread's interrupt
     * status cleared by sleep.
     */
    private int readEscTimeOut(byte[] bytes, int len) {
        long timeMillis = System.currentTimeMillis();
        int readLen;
        do {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The deadline is checked before each read, so no read starts after the first second.
            if ((System.currentTimeMillis() - timeMillis) > 1000) {
                return 0;
            }
            readLen = readData(bytes, len);
        } while (readLen <= 0);
        return readLen;
    }

    /**
     * Uses the same one-second deadline but polls every 100 ms. After the first bytes arrive it
     * reads once more, up to len - readLen bytes, into a temporary array and appends them, joining
     * a reply split across two reads. With len 8 and a first read of 5, the second read asks for
     * 3.
     */
    private int readEscTimeOut_100(byte[] bytes, int len) {
        long timeMillis = System.currentTimeMillis();
        int readLen;
        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if ((System.currentTimeMillis() - timeMillis) > 1000) {
                return 0;
            }
            readLen = readData(bytes, len);
        } while (readLen <= 0);
        byte[] more = new byte[len];
        int n = readData(more, len - readLen);
        System.arraycopy(more, 0, bytes, readLen, n);
        return readLen + n;
    }

    public synchronized int paperOutClear(boolean passageway) {
        return sendCtl(new byte[]{}, 3);
    }

    /**
     * Returned for rejected barcode input, a too-wide or failed image, and an empty ticket. Other
     * results pass through from sendCtl or readData.
     */
    private static final int ERROR = -1;

    /**
     * Works like the one-second reader, but with a caller-given timeout in milliseconds and 10 ms
     * polls; billPrinter passes its timeout here.
     */
    private int readEscTimeOut(byte[] bytes, int len, int outtime) {
        long timeMillis = System.currentTimeMillis();
        int readLen;
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if ((System.currentTimeMillis() - timeMillis) > outtime) {
                return 0;
            }
            readLen = readData(bytes, len);
        } while (readLen <= 0);
        return readLen;
    }

    /**
     * Serial from the last onInput call, kept in a field so every status report, including the one
     * on the IOException path, can include it.
     */
    private int fsn = 0;

}
