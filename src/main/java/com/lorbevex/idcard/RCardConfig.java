/*
 * Talks to a card module over a serial port. setConfg reads a 27-byte identity reply and turns it
 * into the SAM ID string. It looks up a code for that ID's first 22 characters in IDKeys.configs,
 * or falls back to a cardInfo entry in a device file, frames the code with the heads prefix and an
 * XOR checksum, writes it, and counts a reply whose byte before last is 0x90 as success. The
 * static fields samId, devCode and status carry results to later calls, so saveConfig should
 * follow setConfg.
 */
package com.lorbevex.idcard;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zkteco.android.util.SerialPort;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class RCardConfig {
    private static final String TAG = "RCardConfig";

    /**
     * Set to true by setConfg on a confirmed reply; nothing in this class sets it back to false.
     */
    public static Boolean status = false;
    private static String devCode = "";

    private static String samId = "";
    private static String saveaction = "android.userconfig.cardInfo";
    private static String savepkg = "com.sprd.validationtools";
    private static String saverec = "com.sprd.validationtools.ValidationToolsBroadcastReceiver";

    public static String getSamID(){
        return samId;
    }

    /**
     * Runs the whole exchange on one port opened at 115200 baud, and the finally block closes both
     * streams and then the port. Returns false when the ID read is short, no frame can be built,
     * the reply has 5 bytes or fewer, or anything throws.
     */
    public static boolean setConfg(String device) {
        InputStream is = null;
        OutputStream os = null;
        SerialPort sPort = null;
        try {
            sPort = new SerialPort(new File(device), 115200);
            os = sPort.getOutputStream();
            is = sPort.getInputStream();
            String sam_id = getSamID(is, os);
            if (sam_id == null){
                return false;
            }
            // Stored before the config step, so getSamID() reports the new ID even if
            // configuration then fails.
            samId = sam_id;
            byte[] cmd = getConfigBytes(sam_id);
            if (cmd == null) {
                return false;
            }
            Log.d(TAG, "setConfg data : " + convertArrayToHex(cmd));
            os.write(cmd);
            os.flush();
            // The module gets 20 ms to answer before a single read, so a reply still arriving is
            // judged on what has come so far.
            Thread.sleep(20L);
            byte[] bytes = new byte[20];
            int size = is.read(bytes);
            Log.d(TAG, "setConfg: read size " + size);
            Log.d(TAG, "setConfg:size=" + size + " data " + convertArrayToHex(bytes));
            if (size > 5) {
                // For example, an 8-byte reply passes when bytes[6] is 0x90.
                int value = bytes[size - 2];
                if ((value & 0xff) == 0x90) {
                    status = true;
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
                if (sPort != null) {
                    sPort.close();
                }
                Log.d(TAG, "");
            }catch (IOException io){
                io.printStackTrace();
            }
        }

        return false;
    }

    /**
     * The receiver is named explicitly. A null devCode arrives as the text null, because string
     * concatenation renders null that way.
     */
    public static void saveConfig(Context context) {
        Intent savecode = new Intent();
        savecode.putExtra("code", devCode+"");
        savecode.setAction(saveaction);
        savecode.setClassName(savepkg, saverec);
        context.sendBroadcast(savecode);
    }

    /**
     * Waits 20 ms and reads up to 27 bytes; a short first read gets 30 ms more and one read of the
     * remainder. Only exactly 27 bytes give an ID, anything else returns null.
     */
    private static String getSamID(InputStream is, OutputStream os) throws IOException, InterruptedException {
        String sams = "";

        byte[] cmd = RCardConfig.convertHex("");
        os.write(cmd);
        os.flush();
        Thread.sleep(20L);
        byte[] bytes = new byte[27];
        int size = is.read(bytes);
        if (size != 27) {
            Thread.sleep(30);
            // A result of -1 at end of stream counts as zero bytes, so the second read starts at
            // offset 0.
            size = Math.max(size, 0);
            size += is.read(bytes, size, 27 - size);
        }
        Log.d(TAG, "read samid bytes: " + RCardConfig.convertArrayToHex(bytes));

        if (size == 27) {
            sams = convetSams(bytes);
        }else {
            sams = null;
        }

        return sams;
    }

    /**
     * Builds the ID from fixed offsets: byte 10 as two hex digits, byte 12 as unsigned decimal,
     * and bytes 14 to 17 as a little-endian int in signed decimal. For example, 0x05, 0xC8 and 01
     * 00 00 00 give 052001.
     */
    static String convetSams(byte[] sams) {
        String sam = "";
        sam += toHex(sams[10]);
        sam += String.valueOf(sams[12] & 0xff);
        sam += bytesToInt(sams[17], sams[16], sams[15], sams[14]);
        sam += String.format("", bytesToInt(sams[21], sams[20], sams[19], sams[18]));
        Log.d(TAG, sam + "");
        return sam;
    }

    /**
     * Pads to two lowercase digits, so 0x0A gives 0a and -1 gives ff.
     */
    static String toHex(byte b) {
        String r = Integer.toHexString(b & 0xff);
        return r.length() == 1 ? "0" + r : r;
    }

    /**
     * Output is heads, then sn, then one checksum byte; a null sn throws, which getConfigBytes
     * catches.
     */
    private static byte[] mergedata(byte[] sn) {
        byte[] bytes = new byte[sn.length + heads.length + 1];
        System.arraycopy(heads, 0, bytes, 0, heads.length);
        System.arraycopy(sn, 0, bytes, heads.length, sn.length);
        // XOR checksum over everything after the first 5 bytes, stored in the last byte
        int chk = 0;
        // For example, if those bytes are 0x01, 0x02 and 0x03, the checksum is 0x00.
        for (int i = 5; i < bytes.length - 1; i++) {
            chk = chk ^ (bytes[i] & 0xff);
        }
        bytes[bytes.length - 1] = (byte) (chk & 0xFF);
        return bytes;
    }

    /**
     * Writes two lowercase hex digits per byte with no separator, so {0x0A, 0xFF} gives 0aff.
     */
    public static String convertArrayToHex(byte[] array) {
        String r = "";
        for (int i = 0; i < array.length; ++i) {
            String h = Integer.toHexString(array[i] & 0xFF);
            if (h.length() == 1) {
                r += "0";
            }
            r += h;
        }
        return r;
    }

    /**
     * Reads two characters per byte, high digit first: 0aFF gives {0x0A, 0xFF}. An odd-length
     * string throws at the last pair.
     */
    public static byte[] convertHex(String v) {
        if (v != null) {
            byte[] data = new byte[v.length() / 2];
            for (int i = 0; i < v.length(); i += 2) {
                data[i / 2] = (byte) ((Character.digit(v.charAt(i), 16) << 4) + Character.digit(v.charAt(i + 1), 16));
            }
            return data;
        }
        return null;
    }

    /**
     * An ID shorter than 22 characters throws, and the method returns null. devCode takes the
     * lookup result even when that result is null.
     */
    private static byte[] getConfigBytes(String sam_id) {
        byte[] sn = null;

        try {
            String substring = sam_id.substring(0, 22);
            String code = IDKeys.configs.get(substring);
            devCode = code;
            Log.d(TAG, "getConfigBytes: substring " + substring);
            Log.d(TAG, "getConfigBytes code : " + code);
            if (code != null) {
                sn = convertHex(code);
                return mergedata(sn);
            }else {
                // A null from the device file makes mergedata throw, which ends in null.
                byte[] dcode = getDeviceInfoSn();
                return mergedata(dcode);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads lines until the end of the file or the first empty line, joins them without
     * separators, and splits the result on semicolons. The first cardInfo= entry whose trimmed
     * value is 32 characters long decodes to 16 bytes; otherwise, or on any exception, the method
     * returns null.
     */
    public static byte[] getDeviceInfoSn() {
        try (BufferedReader reader = new BufferedReader(new FileReader("sdcard/Download/.deviceinfo"))) {
            StringBuilder sb = new StringBuilder();
            String line = reader.readLine();
            while(line != null && !line.isEmpty()) {
                sb.append(line);
                line = reader.readLine();
            }
            String ds = sb.toString();
            Log.d(TAG, "getDeviceInfoSn: deviceinfo = " + ds);
            String[] dss = ds.split(";");
            for (String s: dss){
                if (s == null){
                    continue;
                }
                if (s.startsWith("cardInfo=")){
                    String code = s.replace("cardInfo=", "").trim();
                    Log.d(TAG, "getDeviceInfoSn: deviceinfo code = " + code);
                    if (code.length() == 32){
                        byte[] sn = convertHex(code);
                        return sn;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls android.os.SystemProperties.get(String) by reflection; any failure is printed and
     * gives null.
     */
    private static String getSystemProperties(String key) {
        String result = null;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", new Class[]{String.class});
            result = (String)get.invoke(systemProperties, new Object[]{key});
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * b0 is the most significant byte: 0x12, 0x34, 0x56 and 0x78 give 0x12345678, and a b0 of 0x80
     * or more gives a negative int.
     */
    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return ((b0 & 0xff) << 24) | ((b1 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b3 & 0xff);
    }

    static byte[] heads = {};

}
