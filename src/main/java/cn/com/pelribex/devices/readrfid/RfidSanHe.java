/*
 * Drives a UHF reader through the Reader API on a serial port, powers it through three GPIO lines
 * of CommonApi, and reports each distinct EPC once. The constructor raises the lines and registers
 * a screen receiver. Two seconds later, connect initialises the reader, sets antenna power and
 * starts a scan loop on the main thread. Every inventoried EPC goes through TagsBufferResh unless
 * stopRead is set. recyleResoure tears everything down on screen off and in cancel, while screen
 * on repeats the power-up and connect.
 */
package cn.com.pelribex.devices.readrfid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.zyapi.CommonApi;

import com.uhf.api.cls.Reader;

import java.util.HashMap;
import java.util.Map;

public class RfidSanHe extends TcslRfid {
    Reader reader = null;
    /**
     * While true, tags are still inventoried but are neither counted nor reported; stopRead and
     * reStartRead toggle it.
     */
    boolean stopRead =false;
    /**
     * Static, so all instances share it and each constructor replaces it; closeGPIO relies on it
     * having been set.
     */
    static CommonApi mCommonApi;
    private ScreenStateReceiver screenReceiver;
    private Map<String, Integer> dataMap = new HashMap<>();
    private static int mComFd = -1;
    // A pending connect and the scan loop are removed when the reader is released.
    private final Handler connectHandler = new Handler();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable scanRunable;

    public RfidSanHe(Context context) {
        super(context);
        mCommonApi = new CommonApi();
        openGPIO();
        initReceiver();
    }

    private void openGPIO(){
        // Each line is set as an output and driven to 1; closeGPIO drives the same three lines to
        // 0.
        mCommonApi.setGpioDir(19,1);
        mCommonApi.setGpioOut(19,1);
        mCommonApi.setGpioDir(42,1);
        mCommonApi.setGpioOut(42,1);
        mCommonApi.setGpioDir(157,1);
        mCommonApi.setGpioOut(157,1);
        connectHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, 2000);
    }

    private void connect() {
        reader = new Reader();
        // On failure, openGPIO is called again, which schedules another connect in 2000 ms. So
        // retries continue every two seconds until the reader is released, with an error reported
        // each time.
        Reader.READER_ERR er = reader.InitReader_Notype("dev/ttyS0",  1);
        if (er == Reader.READER_ERR.MT_OK_ERR) {
            Log.e("TAG","连接成功");
            setAntPower();
            readData(reader);
        }else {
            openGPIO();
            readError("连接失败:"+er.toString());
            Log.e("TAG","连接失败:"+er.toString());
        }
    }

    private void setAntPower() {
        // One antenna, with id 1 from i + 1, gets the same read and write power; only Powers[0] is
        // filled.
        Reader.AntPowerConf powerconf = reader.new AntPowerConf();
        powerconf.antcnt = 1;
        for (int i = 0; i < powerconf.antcnt;i++)
        {
            Reader.AntPower pwr = reader.new AntPower();
            pwr.antid = i + 1;
            pwr.readPower = 2600;
            pwr.writePower = 2600;
            powerconf.Powers[i] = pwr;
        }

        reader.ParamSet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, powerconf);
    }

    public void readData(Reader reader) {
        // Runs on the main thread, so each inventory blocks the UI while it lasts. Each pass
        // reposts itself 1 ms later, until the reader is released.
        scanRunable = new Runnable() {
            @Override
            public void run() {
                // A one-element array used as an out-parameter: TagInventory_Raw writes the number
                // of tags found into tagCount[0].
                int[] tagCount = {0};
                synchronized (this) {
                    int[] antcfg = {1};
                    Reader.READER_ERR mr = reader.TagInventory_Raw(antcfg, 1, (short) 50, tagCount);
                    if (mr == Reader.READER_ERR.MT_OK_ERR && tagCount[0] > 0) {
                        String[] epcArray = new String[tagCount[0]];
                        // Tags are fetched one at a time with GetNextTag, and the first error ends
                        // the round. Example: with tagCount 3 and a failure on the second fetch,
                        // only the first EPC is handled, and the rest wait for a later pass.
                        for (int j = 0; j < tagCount[0]; j++) {
                            Reader.TAGINFO trt = reader.new TAGINFO();
                            mr = reader.GetNextTag(trt);
                            if (mr != Reader.READER_ERR.MT_OK_ERR) {
                                break;
                            }
                            epcArray[j] = Reader.bytes_Hexstr(trt.EpcId);
                            if(!stopRead){
                                TagsBufferResh(epcArray[j]);
                            }
                        }
                    }
                }
                mHandler.postDelayed(this, 1);
            }
        };
        mHandler.post(scanRunable);
    }

    /**
     * Called on the main thread by the scan loop; EPC E seen in five passes gives one readOk(E)
     * and a count of 5.
     */
    private void TagsBufferResh(String epc) {
        if(!TextUtils.isEmpty(epc)){
            Integer Count = dataMap.get(epc);
            if(Count==null){
                Log.i("TAG","EPCFirst"+epc);
                dataMap.put(epc,1);
                readOk(epc);
            }else {
                dataMap.put(epc,++Count);
            }
        }
    }

    @Override
    public void cancel() {
        // Unregistering the same receiver twice throws IllegalArgumentException, so cancel must
        // run at most once per instance.
        mContext.unregisterReceiver(screenReceiver);
        recyleResoure();
    }

    @Override
    public void clearData() {
        dataMap.clear();
    }

    @Override
    public void deleteData(String epc) {
        dataMap.remove(epc);
    }

    @Override
    public void stopRead() {
        Log.i("TAG","停止扫描");
        stopRead =true;
    }

    @Override
    public void reStartRead() {
        Log.i("TAG","重新开始扫描");
        stopRead =false;
    }


    //回收资源
    private void recyleResoure() {
        // The pending connect is removed first, so a scheduled or retrying connect cannot reopen
        // the reader after teardown. The scan loop is removed next, before the reader is closed
        // and the lines are powered down.
        connectHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacks(scanRunable);
        if (reader != null)
            reader.CloseReader();
        closeGPIO();
        mCommonApi.closeCom(mComFd);
    }

    /**
     * Static and tied to the shared mCommonApi, so it throws NullPointerException if no instance
     * has been constructed yet.
     */
    public static void closeGPIO(){
        mCommonApi.setGpioDir(19,1);
        mCommonApi.setGpioOut(19,0);
        mCommonApi.setGpioDir(42,1);
        mCommonApi.setGpioOut(42,0);
        mCommonApi.setGpioDir(157,1);
        mCommonApi.setGpioOut(157,0);
    }


    private void initReceiver(){
        screenReceiver = new ScreenStateReceiver();
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(screenReceiver, screenStateFilter);
    }

    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver stays registered through screen off, so screen on can power up and
            // reconnect; only cancel removes it.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.e("监听屏幕","屏亮");
                openGPIO();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.e("监听屏幕","屏灭");
                recyleResoure();
            }
        }
    }
}
