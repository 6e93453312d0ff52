// Stand-in for the content SDK's BitmapCache: decoded images by path, least recently used dropped beyond an eighth of the heap.
package com.alipay.mapp.content.client.core;

import android.graphics.Bitmap;
import android.util.LruCache;

public enum BitmapCache {
    INS;

    public final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public Bitmap get(String path) {
        return cache.get(path);
    }

    public void add(String path, Bitmap bitmap) {
        cache.put(path, bitmap);
    }
}
