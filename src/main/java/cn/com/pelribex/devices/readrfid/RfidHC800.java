/*
 * Reports each distinct UHF tag EPC once, running reads through the shared TaskManager and
 * disconnecting through the UHFReader singleton. The constructor starts the TaskManager instance
 * obtained with the flag false. It sends that instance's EPC callback to TagsBufferResh, which
 * keeps a sighting count per EPC in dataMap and calls readOk only the first time. clearData and
 * deleteData forget tags so they are reported again, while stopRead and reStartRead only log. A
 * screen receiver can restart the task on screen on and stop it on screen off.
 */
package cn.com.pelribex.devices.readrfid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import cn.com.pelribex.devices.readrfid.hc800.OpenTask;
import cn.com.pelribex.devices.readrfid.hc800.TaskManager;

import com.xlzn.hcpda.uhf.UHFReader;

import java.util.HashMap;
import java.util.Map;

public class RfidHC800 extends TcslRfid {
    private ScreenStateReceiver screenReceiver;
    /**
     * Maps each EPC to how often it has been seen; a tag is reported only while its key is absent.
     */
    private Map<String, Integer> dataMap = new HashMap<>();

    public RfidHC800(Context context) {
        super(context);
        TaskManager.getInstance(mContext,false).execute();
        TaskManager.getInstance(mContext,false).setOnReadDataListener(new OpenTask.OnReadDataListener() {
            @Override
            public void reaData(String epc) {
                TagsBufferResh(epc);
            }
        });
    }

    /**
     * Example: EPC E arriving four times yields a single readOk(E) and a count of 4; null or empty
     * EPCs are skipped.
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
        UHFReader.getInstance().disConnect();
        if(TaskManager.getInstance(mContext,false)!=null){
            TaskManager.cancel();
        }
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
    }

    @Override
    public void reStartRead() {
        Log.i("TAG","重新开始扫描");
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
            // Screen on cancels any old task before executing a new one and reattaching the
            // listener, so EPCs keep flowing into TagsBufferResh.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.e("监听屏幕","屏亮");
                TaskManager.cancel();
                TaskManager.getInstance(mContext,false).execute();
                TaskManager.getInstance(mContext,false).setOnReadDataListener(new OpenTask.OnReadDataListener() {
                    @Override
                    public void reaData(String epc) {
                        TagsBufferResh(epc);
                    }
                });
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.e("监听屏幕","屏灭");
                UHFReader.getInstance().disConnect();
                TaskManager.cancel();
            }
        }
    }
}
