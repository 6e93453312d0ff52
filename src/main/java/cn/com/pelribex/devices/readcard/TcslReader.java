/*
 * Base for card readers: subclasses implement reading and cancel, and report results through
 * notSupport, readError and readOk. Each of these posts a task to the main thread, which then
 * calls the listener set by setmListener. The context passed in must be an Activity, because the
 * constructor casts it. supportRead is a static check of a device code against a fixed list of
 * Constants values.
 */
package cn.com.pelribex.devices.readcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.com.pelribex.devices.Constants;

/** 
* 读卡Base
*/

public abstract class TcslReader {

	public final String TAG = getClass().getSimpleName();
	protected Context mContext;
	protected final Activity mActivty;
	private final Handler mHandler;
	

	public TcslReader(Context context) {
		mContext = context;
		// Throws ClassCastException if the context is not an Activity.
		mActivty = (Activity) context;
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	public abstract void readMSG();
	
	public abstract void readM1();
	
	public void onNewIntent(Intent intent){};
	
	public void onPause(){}
	
	public abstract void cancel();

	protected void notSupport() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The listener is read when the task runs on the main thread, not when it is
				// posted; if none is set at that moment, the event is dropped.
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
	
	/**
	 * True only for the listed Constants device codes; any other value returns false.
	 */
	public static boolean supportRead(int in) {
		return in == Constants.HEZIZHIFU || in == Constants.LKL || in == Constants.WANGPOS
			   || in == Constants.CPOS || in == Constants.UMS || in == Constants.MiniWang
			   || in == Constants.SHANGMIV1S || in == Constants.JianShe || in == Constants.SHANGMIP1
			   || in == Constants.P2_TL || in == Constants.P2_FY || in == Constants.P2Lite
               || in == Constants.WangPlus || in == Constants.A7 || in == Constants.A8;
	}

}
