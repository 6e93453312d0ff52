/*
 * Reads UHF tags over a serial port after powering the module through PowerUtil, and reports each
 * distinct EPC once. The constructor powers the module on, sends a broadcast, and schedules
 * connect two seconds later. connect opens the reader and starts InventoryThread, which polls
 * every 40 ms and feeds hex EPCs into TagsBufferResh. That method, clearData and deleteData are
 * synchronized because the polling thread and the caller share dataMap.
 */
package cn.com.pelribex.devices.readrfid;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.com.pelribex.devices.readrfid.r860s.PowerUtil;

import com.magicrf.uhfreaderlib.reader.Tools;
import com.magicrf.uhfreaderlib.reader.UhfReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RfidR860S extends TcslRfid {
    private UhfReader reader;
    /**
     * Volatile so that the write in cancel is seen by the polling thread; it is never set back to
     * true, so a cancelled instance does not read again.
     */
    private volatile boolean runFlag = true;
    private Map<String, Integer> dataMap = new HashMap<>();
    // cancel removes a connect that is still pending.
    private final Handler connectHandler = new Handler();

    /**
     * Must run on a thread with a Looper, because connectHandler is created on the current
     * thread's looper.
     */
    public RfidR860S(Context context) {
        super(context);
        openGPIO();
        initReceiver();
    }
    private void openGPIO(){
        PowerUtil.powerOn();
        connectHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        },2000);
    }

    private void connect() {
        // The port path is set before getInstance; a null instance is reported through readError,
        // and no polling thread starts.
        UhfReader.setPortPath("/dev/ttyHS2");
        reader = UhfReader.getInstance();
        if (reader == null) {
            readError("打开串口失败");
            return;
        }else {
            new InventoryThread().start();
        }
    }

    class InventoryThread extends Thread {
        private List<byte[]> epcList;

        @Override
        public void run(){
            super.run();
            while (runFlag) {
                epcList = reader.inventoryRealTime();
                if (epcList != null && !epcList.isEmpty()) {
                    for (byte[] epc : epcList) {
                        if (epc != null) {
                            // Each EPC byte array is converted to a hex string over its full
                            // length before deduplication.
                            String epcStr = Tools.Bytes2HexString(epc, epc.length);
                            TagsBufferResh(epcStr);
                        }
                    }
                }
                epcList = null;
                try {
                    // An interrupt is only printed; the loop ends only when runFlag becomes false.
                    Thread.sleep(40);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }
    private synchronized void TagsBufferResh(String epc) {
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
        // Order: stop the loop and a pending connect, close the reader, cut power, then send the
        // off broadcast.
        runFlag = false;
        connectHandler.removeCallbacksAndMessages(null);
        if(reader!=null){
            reader.close();
        }
        PowerUtil.powerOff();
        unRegeisterReceiver();
    }

    @Override
    public synchronized void clearData() {
        dataMap.clear();
    }

    @Override
    public synchronized void deleteData(String epc) {
        dataMap.remove(epc);
    }


    @Override
    public void stopRead() {
        Log.i("TAG","停止扫描");
    }

    @Override
    public void reStartRead() {
        Log.i("TAG","重新开始扫描");
    }

    private void initReceiver(){
        Intent lockIntent = new Intent();

        lockIntent.setAction("android.intent.action.ChangeHotonReceiver");
        lockIntent.setAction("android.intent.action.lightonReceiver");

        mContext.sendBroadcast(lockIntent);
    }

    private void unRegeisterReceiver(){
        Intent lockIntent = new Intent();

        lockIntent.setAction("android.intent.action.ChangeHotoffReceiver");
        lockIntent.setAction("android.intent.action.lightoffReceiver");

        mContext.sendBroadcast(lockIntent);
    }
}
