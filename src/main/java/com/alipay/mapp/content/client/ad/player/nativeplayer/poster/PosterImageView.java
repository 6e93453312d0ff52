/*
 * Loads a poster image from a file path and shows it in this ImageView. load picks a decode path
 * from the image-cache flag in ConfigManager's current config. One path looks the image up in the
 * shared BitmapCache and decodes it on a miss. The other decodes it and passes in the bitmap
 * currently held in showingBitmap. Both paths decode at screen width and height, and the result is
 * posted so that it is shown on the UI thread.
 */
package com.alipay.mapp.content.client.ad.player.nativeplayer.poster;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alipay.mapp.content.client.core.BitmapCache;
import com.alipay.mapp.content.client.core.ConfigManager;
import com.alipay.mapp.content.client.log.ContentClientLogger;
import com.alipay.mapp.content.client.util.UIUtils;

public class PosterImageView extends ImageView {

    public static final String LOG_TAG = "PosterImageView";

    /**
     * Holds the result of the last load, and is null if that decode failed. It is public, so
     * outside code can read or replace it directly.
     */
    public Bitmap showingBitmap = null;
    public PosterImageView(Context context) {
        super(context);
    }

    public PosterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Bitmap getBitmapByPath(String path) {
        if(ConfigManager.INS.getConfig().whetherEnableImageCache()){
            ContentClientLogger.d(LOG_TAG,"getBitmapInCache %s",path);
            return getBitmapInCache(path);
        } else {
            ContentClientLogger.d(LOG_TAG, "getReuseBitmap %s", path);
            return getReuseBitmap(path);
        }
    }

    /**
     * Only a non-null decode is added to the cache, so a path that failed to decode is decoded
     * again on the next call.
     */
    private Bitmap getBitmapInCache(String path){
        Bitmap bitmap = BitmapCache.INS.get(path);
        if(bitmap == null){
            bitmap = UIUtils.decodeBitmap(path, UIUtils.getScreenWidth(getContext()), UIUtils.getScreenHeight(getContext()));
            if(bitmap != null){
                BitmapCache.INS.add(path, bitmap);
            }
        } else {
            ContentClientLogger.d(LOG_TAG,"get cache of %s",path);
        }
        return bitmap;
    }

    private Bitmap getReuseBitmap(String path){
        int screenWidth = UIUtils.getScreenWidth(getContext());
        int screenHeight = UIUtils.getScreenHeight(getContext());
        // Receives the previous showingBitmap, because load overwrites that field only after this
        // call returns.
        return UIUtils.decodeBitmap(path, showingBitmap, screenWidth, screenHeight);
    }

    private void updateBitmap(final Bitmap bitmap, final Runnable onFinish){
        // Posting to the view's queue runs the body on the UI thread whatever thread called load.
        this.post(new Runnable() {
            @Override
            public void run() {
                // A null bitmap leaves the current image in place, but onFinish still runs.
                if(bitmap != null){
                    setImageBitmap(bitmap);
                }
                if(onFinish != null){
                    onFinish.run();
                }
            }
        });
    }

    public Bitmap getShowingBitmap() {
        return showingBitmap;
    }

    /**
     * Synchronized so that two loads cannot interleave the decode and the write to showingBitmap.
     * The posted UI update runs later, after the lock is released.
     */
    public synchronized void load(final String path, final Runnable onFinish){
        showingBitmap = getBitmapByPath(path);
        updateBitmap(showingBitmap, onFinish);
    }
}
