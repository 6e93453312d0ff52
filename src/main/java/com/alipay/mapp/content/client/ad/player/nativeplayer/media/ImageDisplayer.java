/*
 * Shows a still image ad. load decodes the file at once, bounded by the screen dimensions, and
 * reports either success with the bitmap's width and height at origin 0,0 or failure with a -1
 * size. start then puts the decoded bitmap into the lazily created ImageView with center-crop
 * scaling and signals onInflateFinish. The state, audio and lifecycle methods are empty.
 */
package com.alipay.mapp.content.client.ad.player.nativeplayer.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.alipay.mapp.content.client.api.ContentInfo;
import com.alipay.mapp.content.client.util.UIUtils;

/**
 * 图片展示
 */
public class ImageDisplayer implements IMediaDisplayer {
    public ImageView imageView;
    public Bitmap    bitmap;

    public IMediaLoadListener mediaLoadListener;

    @Override
    public View getDisplayView(Context appContext) {
        if (imageView == null) {
            imageView = new ImageView(appContext);
        }
        return imageView;
    }

    @Override
    public void load(final Context appContext, final String resourcePath, final IMediaLoadListener listener) {
        this.mediaLoadListener = listener;
        // Decoding runs synchronously on the calling thread, so onLoadFinish fires before load
        // returns.
        bitmap = UIUtils.decodeBitmap(resourcePath, UIUtils.getScreenWidth(appContext), UIUtils.getScreenHeight(appContext));

        if (listener != null) {
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The reported size is that of the decoded bitmap, not of the view.
                listener.onLoadFinish(true, null, ContentInfo.Type.IMAGE, 0, 0, width, height);
            } else {
                listener.onLoadFinish(false, "decode bitmap error", ContentInfo.Type.IMAGE, 0, 0, -1, -1);
            }
        }
    }

    @Override
    public void start() {
        ImageView imageView = this.imageView;
        // Needs both getDisplayView and a successful load; otherwise nothing is shown and no
        // callback fires.
        if (imageView != null && bitmap != null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);

            //补充 start 方面的回调
            IMediaLoadListener listener = this.mediaLoadListener;
            if (listener != null) {
                listener.onInflateFinish();
            }
        }

    }

    @Override
    public void setActiveState() {

    }

    @Override
    public void setAudiblity(boolean audible) {

    }

    @Override
    public void setNormalState() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }
}
