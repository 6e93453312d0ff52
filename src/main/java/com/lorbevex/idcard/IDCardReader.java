/*
 * Drives a serial-port ID card module through one shared instance. startReadCard switches the
 * power on, configures the chip on some models, opens the SDK reader, obtains a SAM id and then
 * polls for cards on a background thread. Each result goes to an IDCardReadCallback on the main
 * thread. The fields isReading, readThread and sdkReader are shared by that thread and
 * stopReadCard. stopReadCard ends the session by closing the reader and switching the power off.
 */
package com.lorbevex.idcard;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorbevex.rskdevices.DeviceUtils;
import com.zkteco.android.IDReader.IDPhotoHelper;
import com.zkteco.android.IDReader.WLTService;
import com.zkteco.android.biometric.core.device.TransportType;
import com.zkteco.android.biometric.core.utils.LogHelper;
import com.zkteco.android.biometric.module.idcard.IDCardReaderFactory;
import com.zkteco.android.biometric.module.idcard.exception.IDCardReaderException;
import com.zkteco.android.biometric.module.idcard.meta.IDCardInfo;
import com.zkteco.android.biometric.module.idcard.meta.IDPRPCardInfo;

import java.util.HashMap;
import java.util.Map;

public class IDCardReader {
    private static final String TAG = "IDCardReader";
    /**
     * When false, initChip skips configuration and returns true, so the SAM id is then taken from
     * RCardConfig.getSamID.
     */
    private boolean isInitChip = true;

    public boolean getActivationStatus() {
        return activationStatus;
    }

    /**
     * Holds the last RCardConfig.setConfg result from initChip; it stays false until a configuring
     * model runs initChip.
     */
    private boolean activationStatus = false;

    public boolean isInitChip() {
        return isInitChip;
    }

    public void setInitChip(boolean initChip) {
        isInitChip = initChip;
    }

    /**
     * Creates the instance lazily, checking once without the class lock and again inside it, so
     * concurrent first calls build only one object.
     */
    public static IDCardReader getInstance() {
        if (instance == null) {
            synchronized (IDCardReader.class) {
                if (instance == null) {
                    instance = new IDCardReader();
                }
            }
        }
        return instance;
    }

    /**
     * Decodes WLT photo bytes into a buffer of WLTService.imgLength bytes and converts that buffer
     * from BGR. It returns null when size is not positive or when wlt2Bmp does not return 1; size
     * serves only as that gate.
     */
    public Bitmap bytesToBitmap(byte[] bytes, int size) {
        Bitmap bitmap = null;
        if (size > 0) {
            byte[] buffer = new byte[WLTService.imgLength];
            if (1 == WLTService.wlt2Bmp(bytes, buffer)) {
                bitmap = IDPhotoHelper.Bgr2Bitmap(buffer);
            }
        }
        return bitmap;
    }

    public interface IDCardReadCallback {
        void onSuccess(IDCardInfo idInfo, int cardType);

        void onSuccessPRP(IDPRPCardInfo idInfo, int cardType);

        void onError(String error);

        void onSamId(String samId);
    }

    /**
     * All callbacks are posted here, so IDCardReadCallback methods run on the main thread, not on
     * the reader thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Marks which thread owns the current session; the loop and the finally block compare against
     * it, and stopReadCard nulls it.
     */
    private volatile Thread readThread;
    private volatile boolean isReading = false;
    private com.zkteco.android.biometric.module.idcard.IDCardReader sdkReader;
    /**
     * Kept across sessions: a session whose initChip fails reuses any id left by an earlier one.
     */
    private String samId = "";
    private static IDCardReader instance;

    private void upPower() {
        DeviceUtils.setIdCardPower(true);
    }

    private void downPower() {
        DeviceUtils.setIdCardPower(false);
    }

    /**
     * Only is7885 or is6225 models are configured. After a 500 ms wait setConfg is called twice,
     * with another 500 ms pause between the calls only if the first returns false; the second
     * result is returned, so false then true gives true. An exception returns true.
     */
    private boolean initChip(String serialName) {
        if (!isInitChip) return true;
        if (DeviceModel.is7885() || DeviceModel.is6225()) {
            try {
                Thread.sleep(500);
                activationStatus = RCardConfig.setConfg(serialName);
                if (!activationStatus) {
                    Thread.sleep(500);
                }
                activationStatus = RCardConfig.setConfg(serialName);
                Log.d(TAG, "initChip: setConfg result=" + activationStatus);
                return activationStatus;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        return true;
    }

    /**
     * Destroys any earlier SDK reader, then creates one on DeviceUtils.idCardSerial at 115200 baud
     * and opens it; any exception yields false.
     */
    private boolean initReader() {
        try {
            if (sdkReader != null) {
                IDCardReaderFactory.destroy(sdkReader);
                sdkReader = null;
            }
            LogHelper.setLevel(2);

            String serialName = DeviceUtils.idCardSerial();
            Map<String, Object> idrparams = new HashMap<>();
            idrparams.put("param.key.serialname", serialName);
            idrparams.put("param.key.baudrate", 115200);
            sdkReader = IDCardReaderFactory.createIDCardReader(null, TransportType.SERIALPORT, idrparams);
            sdkReader.open(0);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses loop true, with readIdcardImage and isAutoClose false.
     */
    public void startReadCard(final IDCardReadCallback callback) {
        startReadCard(true, false, false, callback);
    }

    public void startReadCard(final boolean loop, final boolean readIdcardImage,
                              final boolean isAutoClose, final IDCardReadCallback callback) {
        if (isReading) return;
        isReading = true;

        readThread = new Thread(() -> {
            try {
                upPower();
                if (initChip(DeviceUtils.idCardSerial())) {
                    samId = RCardConfig.getSamID();
                }
                if (!initReader()) {
                    mainHandler.post(() -> callback.onError("设备初始化失败"));
                    downPower();
                    isReading = false;
                    return;
                }
                try {
                    // Asks the SDK for the SAM id only when neither RCardConfig nor an earlier
                    // session supplied one. An empty result, or an exception while no id is known,
                    // ends the session.
                    if (samId.isEmpty()) {
                        samId = sdkReader.getSAMID(0);
                    }
                    if (samId.isEmpty()) {
                        mainHandler.post(() -> callback.onError("设备初始化失败 samId is null"));
                        downPower();
                        isReading = false;
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (samId.isEmpty()) {
                        mainHandler.post(() -> callback.onError("设备初始化失败 samId is null"));
                        downPower();
                        isReading = false;
                        return;
                    }
                }
                mainHandler.post(() -> callback.onSamId(samId));

                // Polls every 500 ms until stopReadCard clears isReading or a new session takes
                // over. With loop false, one pass is made and the thread ends.
                while (isReading && readThread == Thread.currentThread()) {
                    try {
                        Thread.sleep(500);
                        boolean findCard;
                        boolean selectCard;
                        try {
                            // An exception from either call skips to the next pass, which begins
                            // with another 500 ms sleep.
                            findCard = sdkReader.findCard(0);
                            selectCard = sdkReader.selectCard(0);
                        } catch (IDCardReaderException e) {
                            // no card in the field: a loop tries again, a single read reports it
                            if (!loop) {
                                String errorMessage = "读卡失败: " + e.getMessage();
                                mainHandler.post(() -> callback.onError(errorMessage));
                                return;
                            }
                            continue;
                        }

                        if (findCard && selectCard) {
                            Thread.sleep(50);
                            int type;
                            try {
                                // readCardEx receives 1 when readIdcardImage is set and 0
                                // otherwise. A failure is reported even in loop mode, and polling
                                // then continues.
                                type = sdkReader.readCardEx(0, readIdcardImage ? 1 : 0);
                            } catch (Exception e) {
                                String errorMessage = "读卡失败: " + e.getMessage();
                                mainHandler.post(() -> callback.onError(errorMessage));
                                if (!loop) return;
                                continue;
                            }
                            // Types 1 and 3 are fetched with getLastIDCardInfo, and 2 and 4 with
                            // getLastPRPIDCardInfo; the type code is passed on to the callback.
                            if (type == 1 || type == 3) {
                                IDCardInfo info = sdkReader.getLastIDCardInfo();
                                mainHandler.post(() -> callback.onSuccess(info, type));
                                // Runs on the reader thread itself and nulls readThread, so the
                                // while test fails and the finally block does not stop a second
                                // time.
                                if (isAutoClose) stopReadCard();
                            } else if (type == 2 || type == 4) {
                                IDPRPCardInfo info = sdkReader.getLastPRPIDCardInfo();
                                mainHandler.post(() -> callback.onSuccessPRP(info, type));
                                if (isAutoClose) stopReadCard();
                            } else {
                                mainHandler.post(() -> callback.onError("未识别的卡类型"));
                            }
                        }
                        // A single read ends after one pass; if no card was found, the callback
                        // receives nothing.
                        if (!loop) return;
                    } catch (Exception e) {
                        String errorMessage = "异常: " + e.getMessage();
                        mainHandler.post(() -> callback.onError(errorMessage));
                    }
                }
            } finally {
                // A session ending by itself is stopped here: reader closed, power off, flag
                // cleared. One stopped meanwhile was stopped by stopReadCard, and a new session
                // started since is left running.
                if (readThread == Thread.currentThread()) stopReadCard();
            }
        });
        readThread.start();
    }

    /**
     * Can be called from either thread and more than once; later calls find readThread and
     * sdkReader null and only switch the power off again.
     */
    public void stopReadCard() {
        isReading = false;
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
        if (sdkReader != null) {
            try {
                sdkReader.close(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sdkReader = null;
        }
        downPower();
    }
}
