/*
 * Runs a detection model over camera frames on a background executor and keeps the latest results
 * for scoring and reporting. Callers set the model paths, and getStatus() then creates and
 * initialises the XMediaPoseManager. After startDetect() and a ready status, onFrame converts the
 * data and queues a Task, skipping frames while one is running. Task detects under mXManagerLock
 * and swaps results under mDataLock, which score and getResultForNow read. Subclasses supply frame
 * conversion, detection, scoring and result formatting, and release() tears down the manager and
 * executor and resets the flags.
 */
package com.alipay.android.phone.track;

import android.hardware.Camera;

import com.alipay.android.phone.utils.XLog;
import com.ant.phone.xmedia.manager.XMediaPoseManager;
import com.ant.phone.xmedia.params.XMediaResponse;
import com.ant.phone.xmedia.params.XMediaResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 识别基类
 */
public abstract class RecognitionBase<T, D, W> {
	// 识别类型
	public static final String AR_SCAN = "ARScan";
	
	// 摄像头朝向参数键
	public static final String CAMERA_FACE_KEY = "cameraFacing";

	/**
	 * Status codes turned into strings by convertPoseStatusToString.
	 */
	public static final int STATUS_DETECT_READY = 0;
	public static final int STATUS_DETECT_NOT_SUPPORT = 1;
	public static final int STATUS_DETECT_INITIALIZING = 2;
	
	public String TAG;
	public XMediaPoseManager xMediaManager;

	// 算法结果
	public List<XMediaResult> xMediaResults = Collections.emptyList();

	public HashMap<String, Object> mOptions;
	public boolean isEnabled = false;
	public boolean isSupported = false;
	
	/**
	 * Set when onFrame queues a Task and cleared when the Task finishes; onFrame drops frames
	 * while it is set.
	 */
	public AtomicBoolean mRunning = new AtomicBoolean(false);
	/**
	 * mXManagerLock guards the manager during init, detection and release, and mDataLock guards
	 * xMediaResults; release nests mDataLock inside mXManagerLock.
	 */
	public final Object mXManagerLock = new Object();
	public final Object mDataLock = new Object();

	// 视图尺寸
	public int mViewWidth;
	public int mViewHeight;
	
	public Camera.Size previewSize;
	
	public String mCaffeModelPath = null;
	public String mDataPath = null;
	
	public int mMode = 0;
	public int cameraOrientation;
	
	public ThreadExecutor mThreadExexutor;
	
	public abstract boolean isSupport();
	
	public abstract String[] getModelPath(String caffeModelPath, String dataPath);
	
	public abstract XMediaResponse onDetect(T frame,  HashMap<String, Object> options);
	
	public abstract T obtainFrame(D data, int width, int height);
	
	public abstract float score(List<XMediaResult> xMediaResults, W target, int width, int height);
	
	public abstract String obtainResult(List<XMediaResult> xMediaResults);
	
	
	public RecognitionBase (int mode) {
		mMode = mode;
	}
	
	/**
	 * 判断是否支持, 必要时初始化模型
	 * @return 状态码
	 */
	private int isSupported() {

		// Recreated after release() has nulled it; release also clears isSupported, so the next
		// call initialises again.
		if (xMediaManager == null) {
			xMediaManager = new XMediaPoseManager();
		}
		
		if (isSupported) {
			return STATUS_DETECT_READY; // 已支持
		}
		
		if (!isSupport()) {
			XLog.e(TAG, "XMediaPoseManager not supported");
			return STATUS_DETECT_NOT_SUPPORT;
		}

		// 模型路径尚未设置
		if (mCaffeModelPath == null || mDataPath == null) {
			XLog.d(TAG, "No pose model found");
			return STATUS_DETECT_INITIALIZING;
		}
		
		String[] path = getModelPath(mCaffeModelPath, mDataPath);
		boolean ret = false;
		synchronized (mXManagerLock) {
			if (xMediaManager != null) {
				ret = xMediaManager.init(mMode, AR_SCAN, "modelId", path);
			}
		}
		
		if (!ret) {
			XLog.e(TAG, "XMediaPoseManager init failed");
		} else {
			isSupported = true;
		}
		
		XLog.d(TAG, "isSupported isSupported = " + isSupported + " paths = " + Arrays.toString(path));
		
		// A failed init reports NotSupport but leaves isSupported false, so the next getStatus
		// tries init again.
		return ret ? STATUS_DETECT_READY : STATUS_DETECT_NOT_SUPPORT;
	}
	
	public final String getStatus() {
		return convertPoseStatusToString(isSupported());
	}
	
	public String getResultForNow() {
		synchronized (mDataLock) {
			// Returns an empty JSON object when there is no manager, no ready state or no result.
			if (xMediaResults == null || xMediaManager == null || !isSupported || xMediaResults.isEmpty()) {
				return "{}";
			}

			return obtainResult(xMediaResults);
		}
	}
	
	public final void startDetect() {
		isEnabled = true;
	}
	
	public final void stopDetect() {
		isEnabled = false;
	}
	
	public final synchronized void release() {
		try {
			synchronized (mXManagerLock) {
				if (xMediaManager != null) {
					xMediaManager.release();
					xMediaManager = null;
				}
				
				synchronized (mDataLock) {
					xMediaResults.clear();
				}
			}
		} catch (Exception e) {
			XLog.e(TAG, "release exception", e);
		}
		
		
		if (mThreadExexutor != null) {
			mThreadExexutor.close();
			mThreadExexutor = null;
		}	
		
		isEnabled = false;
		isSupported = false;
	}
	
	public final float score(W target) {
		synchronized (mDataLock) {
			// -1 means not ready, and 0 means detection is off or there is no current result.
			if (xMediaResults == null || xMediaManager == null || !isSupported) {
				return -1.0f;
			}
			
			if (!isEnabled) {
				return 0.0f;
			}
			
			if (xMediaResults.isEmpty()) {
				XLog.w(TAG, "score empty");
				return 0.0f;
			}
			
			int frameWidth = previewSize.width;
			int frameHeight = previewSize.height;
			// At 90 or 270 degrees the frame is rotated, so width and height swap; e.g. 1280x720
			// becomes 720x1280.
			if (cameraOrientation == 90 || cameraOrientation == 270) {
				frameWidth = previewSize.height;
				frameHeight = previewSize.width;
			}
			
			try {
				return score(xMediaResults, target, frameWidth, frameHeight);
			} catch (Exception e) {
				XLog.e(TAG, "score base exception", e);
			}
		}
		
		// Reached only when the subclass score threw.
		return -1.0f;
	}
	
	public final void onFrame(D data, int width, int height) {
		if (isEnabled && isSupported && xMediaManager != null && !mRunning.get()) {
			if (mThreadExexutor == null) {
				// Created on the first accepted frame and closed by release().
				mThreadExexutor = new ThreadExecutor();
				mThreadExexutor.open();
			}
			
			mRunning.set(true);
			T frameEvent = obtainFrame(data, width, height);
			mThreadExexutor.execute(new Task(frameEvent));
		}
	}
	
	public class Task implements Runnable {
		
		public T frameEvent;
		
		public Task(T frameEvent) {
			this.frameEvent = frameEvent;
		}

		@Override
		public void run() {
			XMediaResponse response = null;
			synchronized (mXManagerLock) {
				try {
					if (frameEvent != null) {
						response = onDetect(frameEvent, mOptions);
					}
				} catch (Exception e) {
					XLog.e(TAG, "onDetect exception", e);
				}
			}

			synchronized (mDataLock) {
				// Only a response with error code 0 and a non-empty result replaces the list.
				// Otherwise the held list is cleared, so score returns 0 until a frame yields
				// results.
				if (response != null && response.mErrInfo != null && response.mErrInfo.mCode == 0 && !response.mResult.isEmpty()) {
					xMediaResults = response.mResult;
				} else {
					if(xMediaResults != null) 
						xMediaResults.clear();
				}
			}
			
			// Reached even when onDetect threw, because the exception is caught, so onFrame can
			// queue the next frame.
			mRunning.set(false);
		}
	}
	
	public final void updateCameraPreviewSize(Camera.Size size) {
		previewSize = size;
	}
	
	public final void updateCameraInfo(int cameraId, int orientation) {
		cameraOrientation = orientation;
		// A new options map is built on each call and passed to onDetect with the camera id under
		// CAMERA_FACE_KEY; it stays null until the first call.
		mOptions = new HashMap<String, Object>();
		mOptions.put(CAMERA_FACE_KEY, cameraId);
	}
	
	/**
	 * 更新视图尺寸
	 * @param width
	 * @param height
	 */
	public void updataViewSize(int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
	}
	
	private String convertPoseStatusToString(int status) {  
        switch(status) {  
        case STATUS_DETECT_READY: return "Ready";  
        case STATUS_DETECT_NOT_SUPPORT: return "NotSupport";  
        case STATUS_DETECT_INITIALIZING: return "Initializing";  
        default: return "Unknow";  
        }  
	}
	
	/**
	 * 设置权重和数据模型路径
	 * @param caffeModelPath
	 * @param poseDataPath
	 */
	public final void setModelPath(String caffeModelPath, String poseDataPath) {
		mCaffeModelPath = caffeModelPath;
		mDataPath = poseDataPath;
		XLog.d(TAG, "setModelPath caffeModelPath = " + caffeModelPath + " poseDataPath = " + poseDataPath);
	}
}
