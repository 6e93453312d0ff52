/*
 * Base class for a view that shows content inside a CreationContainerView. Subclasses supply the
 * view and handle lifecycle events such as pause, resume, recover, break, destroy and notify, plus
 * audibility. executeInflate puts the subclass's view into the parent container. The class also
 * reads music-stream volume and holds an optional listener for light touches.
 */
package com.alipay.mapp.content.client.core;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alipay.mapp.content.client.api.ContentInfo;
import com.alipay.mapp.content.client.util.UIUtils;

import java.util.Map;

/**
 * 跟展示业务相关的View的抽象
 */
public abstract class CreationTemplateView {


    public CreationContainerView parent;
    public TemplateInflateListener inflateListener;
    public TemplateContext templateContext;
    /**
     * Optional. Stays null until onSlightTouch(OnSlightTouch) is called.
     */
    public OnSlightTouch mOnSlightTouch;

    public CreationTemplateView(CreationContainerView parent, TemplateInflateListener inflateListener, TemplateContext templateContext) {
        this.parent = parent;
        this.inflateListener = inflateListener;
        this.templateContext = templateContext;
    }

    /**
     * Tags the view with this object so code holding only the view can get back to its template.
     * The view is added with wrap-content size on both axes. getInflateView must not return null,
     * since setTag is called on the result.
     */
    public void executeInflate() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View inflateView = getInflateView();
        inflateView.setTag(this);
        parent.addView(inflateView, params);
    }

    public Context getContext() {
        return parent.getContext();
    }

    /**
     * Always reads the music stream, whatever stream a play option names. Together with
     * getMaxVolume it gives a current/max pair on the same scale.
     */
    public int getCurrentVolume() {
        return UIUtils.getStreamVolume(parent.getContext(), AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return UIUtils.getStreamMaxVolume(parent.getContext(), AudioManager.STREAM_MUSIC);
    }


    /**
     * Registers the listener, replacing any earlier one. Passing null disables notification.
     */
    public void onSlightTouch(OnSlightTouch onSlightTouch) {
        this.mOnSlightTouch = onSlightTouch;
    }

    /**
     * Fires the registered listener. Does nothing if none is set.
     */
    public void onSlightTouch() {
        if (null != mOnSlightTouch) {
            mOnSlightTouch.onTouch();
        }
    }

    public interface OnSlightTouch {
        void onTouch();
    }

    /**
     * 设置这个View是否被选中
     */
    public abstract void setAudibility(boolean isFocus);

    /**
     * 获取当前内容信息
     */
    public abstract ContentInfo getCurrentContentInfo();

    /**
     * 被呼叫以完成View的加载，返回好的View将会被显示在容器内
     */
    public abstract View getInflateView();

    /**
     * 用于做View加载前的准备工作
     */
    public abstract void prepareInflate();

    /**
     * 消息 打断 用于强行打断数据集的播放等工作
     */
    public abstract void onBreak();

    /**
     * 消息 暂停 用于展示View的暂停工作
     */
    public abstract void onPause();

    /**
     * 消息 恢复 用于展示View的恢复工作
     */
    public abstract void onResume();

    /**
     * 消息 恢复 用于展示View的意外恢复工作
     */
    public abstract void onRecover(TemplateContext templateContext);

    /**
     * 消息 销毁 用于清理掉所有的数据集
     */
    public abstract void onDestroy();

    /**
     * 接受view的回调消息
     */
    public abstract void onNotify(String event, Map data);

    /**
     * Lets a subclass report the start and end of resource loading.
     */
    public interface TemplateResourceLoadListener {

        public void onResourceLoadEnd();

        public void onResourceLoadStart();

    }

    /**
     * Tells the caller whether showing the view succeeded, along with the template instance
     * concerned.
     */
    public interface TemplateInflateListener {

        /**
         * @param success 是否成功展示视图
         * @param creationTemplateView
         */
        public void onStart(boolean success, CreationTemplateView creationTemplateView);

    }

}
