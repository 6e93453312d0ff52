/*
 * Picks a rendering ability level for 3D content from a chain of sources. getRenderAbility first
 * calls guaranteeGLInfo so the GPU renderer and vendor strings are known, then uses the online
 * device config level. If that level is negative, it falls back to matching the GPU renderer name,
 * and then to the low-end device flag. The GPU strings come from DeviceConfigUtils statics, else
 * from SharedPreferences in group SP_GROUP, else from a one-off offscreen EGL query on a worker
 * thread that the caller waits on for up to one second.
 */
package com.alipay.android.phone.wallet.ant3d.widget;

import android.opengl.GLES20;
import android.text.TextUtils;

import com.alipay.android.phone.config.DeviceConfigManager;
import com.alipay.android.phone.config.DeviceConfigUtils;
import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.alipay.android.phone.utils.XLog;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.multimedia.gles.EglCore;
import com.alipay.multimedia.gles.OffscreenSurface14;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * ant3d config, 优化渲染能力配置
 */
public class Ant3DConfig {

    public static final String TAG = "Ant3DConfig";
    /**
     * Keys under SP_GROUP that cache the GL_VENDOR and GL_RENDERER strings, so later calls skip
     * the EGL query.
     */
    public static final String KEY_VENDOR = "gl_vendor";
    public static final String KEY_RENDER = "gl_render";
    public static final String SP_GROUP = "group_ant3d";

    /**
     * 渲染能力等级
     */
    public static class RenderAbility {
        /**
         * The local logic yields only LEVEL_3 or -1 from the GPU match and LEVEL_1 or LEVEL_2 from
         * the fallback; LEVEL_0 or another value can only come from config.
         */
        public static final int LEVEL_0 = 0;
        public static final int LEVEL_1 = 1;
        public static final int LEVEL_2 = 2;
        public static final int LEVEL_3 = 3;
    }

    /**
     * 获取渲染能力等级
     *
     * 现采取多渠道获取，尽量准确的获取渲染能力等级
     * 1.采用离在线配置渲染能力等级
     * 2.采用客户端GPU规格匹配，作本地兜底逻辑
     * 3.最后采用获取设备是否低端机器，作为兜底逻辑
     */
    public static int getRenderAbility() {

        // 1.提前初始化GPU信息
        guaranteeGLInfo();

        // 2.线上获取渲染能力等级
        int level = DeviceConfigManager.getInstance().getXrealConfig().getRenderAbility();
        XLog.i(TAG, "getRenderAbility configLevel = " + level);

        // 3.客户端根据GPU规格匹配渲染等级
        if (level < RenderAbility.LEVEL_0) {
            level = getLocalLevel();
        }

        // 4.客户端根据是否是低端机进行兜底逻辑
        if (level < RenderAbility.LEVEL_0) {
            boolean isLowDevice = LoggerFactory.getLogContext().isLowEndDevice();
            XLog.i(TAG, "getRenderAbility isLowDevice = " + isLowDevice);
            level = isLowDevice ? RenderAbility.LEVEL_1 : RenderAbility.LEVEL_2;
        }

        return level;
    }

    /**
     * 根据本地GPU规格获取渲染能力等级，无法判断时返回-1
     */
    public static int getLocalLevel() {

        // 初始默认返回值
        int level = -1;

        // 1.解析本地GPU信息
        String render = DeviceConfigUtils.glRender;
        // An empty renderer, as after a failed or timed-out EGL query, gives -1 without any
        // parsing.
        if (TextUtils.isEmpty(render)) {
            XLog.i(TAG, "getLocalLevel glRender empty");
            return level;
        }

        // 2.匹配GPU规格
        boolean isHighEnd = false;
        try {
            // Example: "Adreno (TM) 640" becomes "640", and 640 >= 530 makes it high end; any
            // extra text after the number makes parseInt throw.
            if (render.contains("Adreno (TM)")) {
                String str = render.replace("Adreno (TM)", "");
                str = str.trim();
                int gpuVal = Integer.parseInt(str);
                isHighEnd = gpuVal >= 530;
            } else if (render.contains("Mali-G")) {
                String str = render.replace("Mali-G", "");
                str = str.trim();
                // Example: "Mali-G76 MP10" becomes "76 MP10", where "M" is at index 3, leaving
                // "76", and 76 >= 71 is high end; with no "M" the whole remainder is parsed.
                int index = str.indexOf("M");
                if (index > 0) {
                    str = str.substring(0, index).trim();
                }
                int gpuVal = Integer.parseInt(str);
                isHighEnd = gpuVal >= 71;
            }
        } catch (Throwable t) {
            XLog.e(TAG, "checkGPUAbility error", t);
        }

        // 3.判断高端机型
        level = isHighEnd ? RenderAbility.LEVEL_3 : -1;
        XLog.i(TAG, "getLocalLevel level = " + level);

        return level;
    }

    /**
     * 确保GPU信息已初始化
     *
     * 优先使用SP中缓存的glRender/glVendor，否则在子线程通过EGL获取，
     * 结果存入SP并同步给DeviceConfigManager，最多等待1秒
     */
    public static void guaranteeGLInfo() {
        // The duration log at the end is reached only on the EGL path, because the other two paths
        // return early.
        long startSpaceTime = System.currentTimeMillis();
        // 已被初始化则返回
        if (TextUtils.isEmpty(DeviceConfigUtils.glRender) || TextUtils.isEmpty(DeviceConfigUtils.glVendor)) {

            // 1.从SP中获取gpu信息
            MicroApplicationContext applicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
            final APSharedPreferences sp = SharedPreferencesManager.getInstance(applicationContext.getApplicationContext(), SP_GROUP);
            String glRender = sp.getString(KEY_RENDER, "");
            String glVendor = sp.getString(KEY_VENDOR, "");
            XLog.i(TAG, "guaranteeGLInfo sp glRender = " + glRender + " glVendor = " + glVendor);

            // 2.SP有相关信息则返回
            if (!TextUtils.isEmpty(glRender) && !TextUtils.isEmpty(glVendor)) {
                DeviceConfigManager.getInstance().initGpuInfo(glRender, glVendor);
                XLog.i(TAG, "guaranteeGLInfo sp return ");
                return;
            }

            // 3.单线程同步阻塞获取GPU信息
            synchronized (Ant3DConfig.class) {
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                TaskScheduleService scheduleService = (TaskScheduleService) applicationContext.findServiceByInterface(TaskScheduleService.class.getName());
                Executor executor = scheduleService.acquireExecutor(TaskScheduleService.ScheduleType.NORMAL);
                // GLES calls need a current context on the calling thread, so the worker makes its
                // own 1x1 offscreen surface current before querying.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {

                        // egl相关定义
                        EglCore eglCore = null;
                        OffscreenSurface14 eglSurface = null;

                        try {
                            eglCore = new EglCore(null, 1);
                            eglSurface = new OffscreenSurface14(eglCore, 1, 1);
                            eglSurface.makeCurrent();
                            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
                            String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
                            boolean isComited = false;
                            // Only a pair of non-empty strings is cached and passed on; otherwise
                            // nothing is stored and the next call queries again.
                            if (!TextUtils.isEmpty(renderer) && !TextUtils.isEmpty(vendor)) {
                                sp.putString(KEY_RENDER, renderer);
                                sp.putString(KEY_VENDOR, vendor);
                                isComited = sp.commit();
                                DeviceConfigManager.getInstance().initGpuInfo(renderer, vendor);
                            }
                            XLog.i(TAG, "guaranteeGLInfo egl get renderer = " + renderer + " vendor = " + vendor + " comited = "  + isComited);
                        } catch (Throwable t) {
                            XLog.e(TAG, "guaranteeGLInfo egl error ", t);
                        } finally {
                            // The surface is released before the EglCore that created it, and
                            // release errors are only logged.
                            try {
                                if (eglSurface != null) {
                                    eglSurface.release();
                                }
                                if (eglCore != null) {
                                    eglCore.release();
                                }
                            } catch (Throwable t) {
                                XLog.e(TAG, "guaranteeGLInfo egl release error ", t);
                            }
                            // The countDown is in finally so the waiting caller is released
                            // whether the query succeeds or throws.
                            countDownLatch.countDown();
                        }
                    }
                });
                try {
                    // On timeout, await returns false and the caller continues anyway, so the
                    // worker may store the strings only after getLocalLevel has already read an
                    // empty renderer.
                    countDownLatch.await(1000, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    XLog.e(TAG, "guaranteeGLInfo wait timeout", e);
                }
            }
        } else {
            XLog.i(TAG, "guaranteeGLInfo ok");
            return;
        }

        // 4.结束耗时统计
        long endSpaceTime = System.currentTimeMillis();
        XLog.i(TAG, "guaranteeGLInfo timeCoast = " + (endSpaceTime - startSpaceTime));
    }
}
