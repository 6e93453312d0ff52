/*
 * Drives a thermal printer as a single shared manager that inherits the port layer and forwards
 * most calls to the `ESC` command singleton. Text is encoded as GBK and QR content as UTF-8 before
 * it reaches `ESC`. Bitmaps wider than 384 pixels are scaled down, views are rendered into bitmaps
 * first, and Base64 images are decoded first. Status, speed, density and version queries read a
 * reply buffer and parse flags or text out of it. Bluetooth connect and disconnect write the
 * static `PrinterPort` connection fields and timing values, and `update` sends a `.bin` firmware
 * file and then polls the version until the printer reports normal firmware.
 */
package com.jallelin.printerlibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.jallelin.printerlibrary.common.ByteUtils;
import com.jallelin.printerlibrary.common.Printer_Params;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public class PrinterManager extends PrinterPort {
    /**
     * Reassigned from `ESC.getInstance()` on every `getInstance` call, so the wrappers use the
     * `ESC` instance current at the last such call.
     */
    private static ESC mESC;
    private static PrinterManager smanager;

    private PrinterManager() {

    }

    /**
     * Creates the manager lazily on the first call and returns that same object afterwards.
     */
    public static PrinterManager getInstance() {
        mESC = ESC.getInstance();
        if (null != smanager) {
            return smanager;
        } else {
            return smanager = new PrinterManager();
        }
    }

    public int powerOn() {
        return openPower();
    }
    public int powerOff() {
        return closePower();
    }



    /**
     * Only a return code of 0 from `open` gives true; every other code collapses to false.
     */
    public boolean openPort(String device, int baudrate) {
        return 0 == open(device, baudrate);
    }



    public int closePort() {
        return close();
    }

    public int clearPort() {
        return clear();
    }

    public int PrintInit() {
        return mESC.Init();
    }

    /**
     * Null or empty text sends nothing and returns 0, the same value returned when GBK encoding is
     * unavailable.
     */
    public int PrintChars(String prtStr) {
        if (null == prtStr || "".equals(prtStr))
            return 0;

        try {
            byte[] text = prtStr.getBytes("gbk");

            return mESC.printChar(text);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * feedDots 下降距离
     *
     * @return int
     */
    public int PrintDotLines(int feedDots) {
        return mESC.printFeedDots(feedDots);
    }

    public int PrintLines(int feedLines) {
        return mESC.printFeedLines(feedLines);
    }

    /**
     * backDots 回退距离
     *
     * @return int
     */
    public int PrintBackDot(int backDots) {
        return mESC.printBackDots(backDots);
    }

    public int OpenBlackSearch() {
        return mESC.openBlackLabel();
    }

    public int closeBlackSearch()
    {
        return mESC.closeBlackLabel();
    }

    public int PrintBlackSearch() {
        return mESC.checkBlackLabel();
    }

    public int PrintSetDotLine(int dots)
    {
        return mESC.setLinespace(dots);
    }

    public int PrintSetLayout(Printer_Params.ALIGN align) {
        return mESC.setAlign(align);
    }

    public int PrintFontMagnify(Printer_Params.TEXT_ENLARGE big) {
        return mESC.setFontEnlarge(big);
    }

    public int PrintSetColor(int rev) {
        return mESC.setHighlight(rev);
    }

    public int PrintBitmap(Bitmap bmp) {
        return mESC.printImage(bmp);
    }

    public int PrintCode128(String barCode) {
        return mESC.CODE128_base(barCode);
    }

    public int PrintSet1DHeight(int high) {
        return mESC.set1DHeight(high);
    }

    public int PrintSet1DWidth(int width) {
        return mESC.set1DWidth(width);
    }

    public int SetTextPosition(Printer_Params.BAR_TEXT_POS pos) {
        return mESC.setTextPosition(pos);
    }

    /**
     * The UTF-8 bytes are first loaded into the `ESC` cache and then printed by a separate call;
     * `printQR_code` runs even if encoding threw, so it prints whatever the cache holds.
     */
    public int PrintQR(String qr_code) {
        if (null == qr_code || "".equals(qr_code))
            return 0;

        try {
            byte[] text = qr_code.getBytes("utf-8");
            mESC.downloadBitmapToCache(text, text.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return mESC.printQR_code();
    }

    public int printUPCA(String code){
        return mESC.UPCA_auto(code);
    }

    public int PrintClearBuff(int mode) {
        return mESC.set_ClearBuff(mode);
    }

    /**
     * Reads up to 64 bytes from the port and logs exactly the bytes received as hex.
     */
    public void test() {
        byte[] buffer = new byte[64];
        int len = readData(buffer, 64);
        byte[] b = new byte[len];
        System.arraycopy(buffer, 0, b, 0, len);
        Log.d(TAG,  ByteUtils.Bytes2HexString(b, len));
    }

    public int PrintQRWidth(int w)
    {
        return mESC.setQR_unit(w);
    }

    public int PrintQRPixel(int width)
    {
        return mESC.setQR_Pixel(width);
    }

    public int PrintQRCorrection(int m)
    {
        return mESC.setQR_Correction(m);
    }


    /**
     * 查询温度值
     * @param temp：返回温度
     */
    public int PrintQueryTemperature(byte[] temp)
    {
        return mESC.QueryTemperature(temp);
    }

    /**
     * 打印机自检
     */
    public int PrintSelfInspection()
    {
        return mESC.SelfInspection();
    }


    /**
     * 获取硬件版本信息
     * @param hw_bytes：返回版本信息
     */
    public int getVersion(byte[] hw_bytes){
        return mESC.getHardwareVersion(hw_bytes);
    }

    /**
     * 打印浓度设置
     * @param level 浓度等级
     */
    public int printConcentration(int level)
    {
        return mESC.Set_PrtConcentration(level);
    }


    public int getprintConcentration(byte[] pr)
    {
        return mESC.get_PrtConcentration(pr);
    }

    /**
     *  打印速度设置
     *  @param speed 速度等级
     */
    public int setSpeed(int speed)
    {
        return mESC.Set_Prtspeed(speed);
    }

    /**
     * 获取打印机速度
     *  @return   打印机速度，失败返回-1
     */
    public int getSpeed(){
        byte[] bufGet = new byte[50];
        int len = mESC.Get_Prtspeed(bufGet);
        if (len > 0) {
            String reply = new String(bufGet, 0, len);
            Log.d(TAG, "getSpeed: " + reply);
            String speed = reply.replace("speed: ","").trim();
            try {
                return Integer.parseInt(speed);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Returns -101 for null. A bitmap 768 pixels wide is scaled to 384; one 300 pixels wide is
     * printed unchanged and never enlarged.
     */
    public int PrintBitmapScale(Bitmap bmp) {
        if(null == bmp) {
            return -101;
        }
        if(bmp.getWidth() > 384) {
            return mESC.printImage(ScaleImgMax(bmp, 384));
        }
        return mESC.printImage(bmp);
    }

    /**
     * Returns -101 for a null view and -102 when conversion yields no bitmap; otherwise the width
     * limit of `PrintBitmapScale` applies.
     */
    public int PrintBitmapByView(View view) {
        if(null == view) {
            return -101;
        }
        //view转bitmap
        Bitmap bitmapNew = convertViewToBitmap(view);
        if(null == bitmapNew) {
            return -102;
        }
        return PrintBitmapScale(bitmapNew);
    }

    /**
     * Uses the view's current width and height, so the view must already be laid out.
     * `Bitmap.createBitmap` rejects a zero dimension.
     */
    private static Bitmap convertViewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * One factor on both axes keeps the aspect ratio: 768x200 with width 384 gives scale 0.5 and a
     * 384x100 result; the final true enables filtering.
     */
    private Bitmap ScaleImgMax(Bitmap img, int width) {

        int w = img.getWidth();
        int h = img.getHeight();
        float scale = (float)width / w;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        img = Bitmap.createBitmap(img, 0, 0, w, h, matrix, true);
        return img;
    }


    /**
     * Any failure, including a null string, a bad Base64 payload or bytes that are not a decodable
     * image, ends at -1; otherwise returns `PrintBitmap`'s code.
     */
    public int printBase64Image(String base64) {
        try {
            // 如果是 Data URI 格式，去掉前缀
            if (base64.startsWith("data:image")) {
                // Keeps only the text between the first and second comma, which in a data URI is
                // the payload after the header.
                String[] parts = base64.split(",");
                if (parts.length > 1) {
                    base64 = parts[1]; // 只保留 Base64 部分
                }
            }

            byte[] decodedBytes = Base64.decode(base64, Base64.NO_WRAP);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

            if (bitmap != null) {
               return  PrintBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取打印机状态（过热、缺纸）
     * @return 状态表，读取失败返回null
     */
    public synchronized HashMap<String, Boolean> getStatus() {
        int len = 0;
        byte[] bufGet = new byte[50];
        byte[] getSendBuffer = new byte[]{0x1D, 0x61, 0x00};
        // The status request gets no immediate answer, so the code reads once and then retries up
        // to 8 more times with 5 ms sleeps, at most about 40 ms of waiting.
        sendCtl(getSendBuffer, getSendBuffer.length);
        //第一次设置，没有返回数据，需要sleep一下
        int sleepMax = 8;
        int sleepCount = 0;
        len = readData(bufGet, 50);
        // An interrupt during a sleep is only logged, and polling continues until data arrives or
        // the retries run out.
        while (len <= 0) {
            if (sleepCount >= sleepMax) {
                break;
            }
            sleepCount++;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            len = readData(bufGet, 50);
        }
        if (len <= 0) {
            Log.d(TAG, "getStatus: 获取状态数据失败");
            return null;
        } else {
            //过热
            boolean overheating = ((bufGet[1] >> 6) & 1) == 1;
            //缺纸状态
            boolean lackOfPaper = bufGet[2] == 0x0C;
            Log.d(TAG, "打印机温度：" + (overheating ? "过热" : "正常") + "  打印纸状态：" + (lackOfPaper ? "缺纸" : "正常"));
            HashMap<String, Boolean> statusMap = new HashMap<>();
            statusMap.put("overheating", overheating);
            statusMap.put("lackOfPaper", lackOfPaper);
            return statusMap;

        }
    }

    /**
     * 获取浓度
     *
     * @return 浓度等级，失败返回-1
     */
    public synchronized int getConcentrationLevel() {
        byte[] bufGet = new byte[50];
        int len = getprintConcentration(bufGet);
        // Logs the first 10 buffer bytes whatever the reply length.
        Log.d(TAG, "showPrinterDeep: 浓度 ：" + new String(bufGet, 0, 10));
        String strDeep = new String(bufGet, 0, len);
        int deep = -1;
        if (strDeep.startsWith("level:")) {
            String level = strDeep.replace("level:", "").trim();
            try {
                deep = Integer.parseInt(level);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return deep;
    }

    /**
     * Returns the reply text with surrounding whitespace removed, which is an empty string when
     * the reply is blank.
     */
    public synchronized String getVersion() {
        byte[] bufV = new byte[50];
        int len = getVersion(bufV);
        String version = new String(bufV, 0, len).trim();
        if (null != version) {
            return version;
        } else {
            return "";
        }
    }

    /**
     * True only when at least one status byte comes back and the first equals 0x0C; a failed read
     * also gives false.
     */
    public synchronized Boolean checkPaper() {
        byte[] resultBuf = new byte[50];
        if (ESC.getInstance().getStatusInfo(resultBuf, 50) >= 1) {
            switch (resultBuf[0] & 0xff) {
                case 0x0C:
                    //缺纸
                    return true;
            }
        }
        return false;
    }

    /**
     * Searches the reply for "black label: enable" case-insensitively, so "Black Label: ENABLE"
     * counts as enabled.
     */
    public synchronized Boolean checkLabelPaper() {
        byte[] resultBuf = new byte[256];
        int rel = ESC.getInstance().getBlackStatus(resultBuf);
        String state = new String(resultBuf, 0, rel);
        Log.d(TAG, "checkLabelPaper:" + state);
        return state.toLowerCase().contains("black label: enable");
    }

    /**
     * 断开 蓝牙 连接
     * @return true
     */
    public boolean disConnectBle(){
        connectMode = 0;
        PrinterPort.full_sleep = 60;
        PrinterPort.largeFileDelay = 5;
        stopReadBle();
        return true;
    }

    /**
     * 使用默认连接地址进行连接，符合【Printer】或者默认mac的连接
     * @return 连接结果
     */
    public boolean connectBle() {
        return connectBle(null);
    }

    /**
     * 连接 蓝牙，名称包含【Printer】或者地址为默认mac的设备
     * 如果携带蓝牙名称参数，则按该名称匹配
     * @param deviceName 蓝牙名称
     * @return 连接结果
     */
    public boolean connectBle(String deviceName) {
        if (null == deviceName) {
            deviceName = "Printer";
        }
        BluetoothDevice mountDevice = null;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : devices) {
            Log.d(TAG, "connectBle: "+device.getName());
            Log.d(TAG, "connectBle: "+device.getAddress());
            if ((device.getName() != null && device.getName().contains(deviceName)) || device.getAddress().equals("00:11:22:33:44:55")) {
                mountDevice = device;
            }
        }
        BluetoothSocket s = null;
        InputStream bleIn = null;
        OutputStream bleOut = null;
        try {
            // If nothing matched, `mountDevice` is null, and the resulting exception is caught
            // below and returns false.
            Log.d(TAG, "connectBle: "+mountDevice.toString());
            s = mountDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            // Blocks until the RFCOMM link to the fixed service UUID is up or fails; a failure
            // closes the socket and returns false.
            s.connect();
            bleIn = s.getInputStream();
            bleOut = s.getOutputStream();
            PrinterPort.bondedDevice = mountDevice;
            PrinterPort.socket = s;
            PrinterPort.bleIn = bleIn;
            PrinterPort.bleOut = bleOut;

            // Bluetooth mode uses the longer timing values, which `disConnectBle` resets.
            PrinterPort.connectMode = 1;
            PrinterPort.full_sleep = 100;
            PrinterPort.largeFileDelay = 10;
            startReadBle();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (s != null) s.close();
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    /**
     * 根据文件夹位置,获取里面的升级文件
     *
     * @param path 文件夹路径
     * @return 升级文件内容，目录不存在返回null
     */
    private byte[] getFile(String path) {
        File folder = new File(path);
        //先判断目录是否存在
        if (!folder.exists()) {
            return null;
        }

        File file = null;
        byte[] bytes = null;
        File[] tempList = folder.listFiles();
        for (File f : tempList) {
            if (f.getName().endsWith(".bin")) {
                file = f;
            }
        }
        try {
            FileInputStream in = new FileInputStream(file);
            bytes = new byte[in.available()];
            int len = in.read(bytes);
            if (len < 0) {
                Log.d("update", "init: 读取数据为空 " + len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Returns -1 when the folder is missing or holds no `.bin` file. After sending the firmware it
     * waits 1.5 s and then 2 s before polling starts.
     */
    public int update(String path) {
        byte[] buf = getFile(path);
        if (buf == null) {
            Log.d(TAG, "Update文件夹中无升级文件");
            return -1;
        }
        Log.d(TAG, "升级中....");
        int len = ESC.getInstance().UpdataFireware(buf, buf.length);
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("update", "init: len==" + len);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String type;
        //设置尝试次数
        int nums = 0;
        // Polls every 300 ms. A version containing "updata", or any non-empty reply from the 20th
        // try on, power-cycles the printer. The update succeeds on a non-empty version containing
        // neither "updata" nor "start"; after 30 tries without one it fails.
        while (nums < 30) {
            nums++;
            type = getVersion();
            if (!TextUtils.isEmpty(type)) {
                // For example, a plain reply "V1.2" on try 20 still power-cycles the printer first
                // and then returns 0 in the check below.
                if (type.contains("updata") || nums >= 20) {
                    try {
                        powerOff();
                        Thread.sleep(250);
                        powerOn();
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!type.contains("updata") && !type.contains("start")) {
                    return 0;
                }
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // No new version was reported. UpdataFireware's own result is not checked.
        return -1;
    }

    private static final String TAG = "PrinterManager";
}
