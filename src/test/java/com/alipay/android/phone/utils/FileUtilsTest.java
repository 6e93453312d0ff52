/*
 * Checks under Robolectric that FileUtils.saveFrame(width, height) returns a Bitmap of exactly
 * that size, here 4 by 2 pixels.
 */
package com.alipay.android.phone.utils;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Test
    public void aSavedFrameIsABitmapOfTheFrameSize() {
        Bitmap frame = FileUtils.saveFrame(4, 2);
        assertEquals(4, frame.getWidth());
        assertEquals(2, frame.getHeight());
    }
}
