/*
 * Base for RFID readers: subclasses implement cancel, clearData, deleteData, stopRead and
 * reStartRead, and report through notSupport, readError and readOk. Each report is posted to the
 * main thread before the listener is called. Like TcslReader, it needs an Activity context.
 * supportRead accepts only Constants.SANHE.
 */
package cn.com.pelribex.devices.readrfid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.com.pelribex.devices.Constants;
import cn.com.pelribex.devices.readcard.OnReadCardInterface;

/** 
* 读卡Base
*/

public abstract class TcslRfid {

	public final String TAG = getClass().getSimpleName();
	protected Context mContext;
	protected final Activity mActivty;
	private final Handler mHandler;
	

	public TcslRfid(Context context) {
		mContext = context;
		mActivty = (Activity) context;
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	public void onNewIntent(Intent intent){};
	
	public abstract void cancel();
	

	/**
	 * In the shown subclasses, clearData empties the first-seen record so every tag is reported
	 * again, and deleteData does the same for one EPC.
	 */
	public abstract void clearData();

	public abstract void deleteData(String epc);

	public abstract void stopRead();

	public abstract void reStartRead();

	protected void notSupport() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(mListener!=null){
					mListener.notSupport();
				}

				
			}
		});
	}
	
	protected void readError(final String msg) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(mListener!=null){
					mListener.readError(msg);
				}
				
			}
		});
	}
	
	/**
	 * Posting lets subclasses call this from a polling thread while the listener still runs on the
	 * main thread.
	 */
	protected void readOk(final String barcode) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(mListener!=null){
					mListener.reaOk(barcode);
				}
			}
		});
	}
	
	private OnReadCardInterface mListener;

	public OnReadCardInterface getmListener() {
		return mListener;
	}

	public void setmListener(OnReadCardInterface mListener) {
		this.mListener = mListener;
	}
	
	public static boolean supportRead(int in) {
		return in == Constants.SANHE;
	}

}
