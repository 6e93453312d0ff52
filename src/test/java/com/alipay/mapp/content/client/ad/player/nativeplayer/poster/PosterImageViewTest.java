/*
 * Checks that PosterImageView shares decoded bitmaps through BitmapCache.INS while the image cache
 * is on, and decodes without caching once ConfigManager turns it off. ContentFixtures.reset runs
 * first because the cache and the config are singletons.
 */
package com.alipay.mapp.content.client.ad.player.nativeplayer.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.alipay.mapp.content.client.api.ConfigParam;
import com.alipay.mapp.content.client.core.BitmapCache;
import com.alipay.mapp.content.client.core.ConfigManager;
import com.alipay.mapp.content.client.core.ContentFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PosterImageViewTest {

    @Test
    public void postersAreDecodedOnceWhileTheImageCacheIsOn() throws Exception {
        ContentFixtures.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String path = ContentFixtures.png(activity.getFilesDir(), 20, 10).getPath();
        PosterImageView first = new PosterImageView(activity);
        PosterImageView second = new PosterImageView(activity);
        first.load(path, null);
        second.load(path, null);
        // Two views loading one path show the very same bitmap object, which is the one the cache
        // holds for that path.
        assertSame(first.getShowingBitmap(), second.getShowingBitmap());

        assertSame(first.getShowingBitmap(), BitmapCache.INS.get(path));

        ConfigManager.INS.setConfig(new ConfigParam.Builder().setEnableImageCache(false).build());
        String other = ContentFixtures.png(activity.getFilesDir(), 30, 10).getPath();
        // With the cache off, the new 30x10 PNG is still decoded and shown, but nothing is stored
        // under its path.
        first.load(other, null);
        assertEquals(30, first.getShowingBitmap().getWidth());
        assertNull(BitmapCache.INS.get(other));
    }
}
