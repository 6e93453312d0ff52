/*
 * Shared fixtures for the content client tests: a template parser, ads queued in ContentService's
 * static per-position lists, an InitParam with fixed device attributes, PNG and zip files, and a
 * polling wait. The ads, caches and config live in static fields, so reset must run before feed,
 * or ads from an earlier test stay queued. feed appends, so feeding the same position twice queues
 * two ads in that order.
 */
package com.alipay.mapp.content.client.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.alipay.mapp.content.client.ad.LocalARManager;
import com.alipay.mapp.content.client.api.ContentInfo;
import com.alipay.mapp.content.client.api.ContentInvokeCallback;
import com.alipay.mapp.content.client.api.CustomTemplateParser;
import com.alipay.mapp.content.client.api.DeviceAttributes;
import com.alipay.mapp.content.client.api.InitParam;
import com.alipay.mapp.content.client.ipc.ContentService;
import com.alipay.mapp.content.client.ipc.bean.AdInfo;
import com.alipay.mapp.content.client.log.ContentClientLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Content for the content client's example and tests: ads fed to the service stand-in, and their files. */
public class ContentFixtures {

    /** Reads an ad's extra info as {"type": ContentInfo.Type, "path": file}; "ignore" asks to skip it. */
    public static final CustomTemplateParser PARSER = new CustomTemplateParser() {
        // A missing "type" key returns null, so the parser declines the ad. Otherwise shouldIgnore
        // depends only on whether an "ignore" key is present, whatever its value. valueOf throws
        // IllegalArgumentException for a name that is not a Type constant, which is why feed
        // stores type.name().
        @Override
        public CustomTemplateParseResult parse(CustomTemplateParseParam param) {
            if (param.extraInfo.get("type") == null) {
                return null;
            }
            CustomTemplateParseResult result = new CustomTemplateParseResult();
            result.shouldIgnore = param.extraInfo.containsKey("ignore");
            result.elementType = ContentInfo.Type.valueOf(param.extraInfo.get("type"));
            result.elementPath = param.extraInfo.get("path");
            return result;
        }
    };

    /**
     * Each static holder is emptied or reset, so tests sharing a JVM do not see each other's ads,
     * received records, upload URL, AR root or cached bitmaps. Service logging is turned off.
     */
    public static void reset() {
        ContentService.ADS.clear();
        ContentService.turns.clear();
        ContentService.RECEIVED.clear();
        ContentService.uploadUrl = null;
        ConfigManager.INS.reset();
        LocalARManager.arRoot = null;
        BitmapCache.INS.cache.evictAll();
        ContentClientLogger.enableServiceLog(false);
    }

    /**
     * Every ad gets template "ltm". With a null type no type or path is stored, so PARSER returns
     * null for it. computeIfAbsent creates the position's list on first use, and later ads are
     * appended behind earlier ones.
     */
    public static AdInfo feed(String pos, long id, ContentInfo.Type type, String path, long playTime) {
        AdInfo ad = new AdInfo();
        ad.adId = id;
        ad.adPos = pos;
        ad.templateId = "ltm";
        ad.playTime = playTime;
        if (type != null) {
            ad.extraInfo.put("type", type.name());
            ad.extraInfo.put("path", path);
        }
        ContentService.ADS.computeIfAbsent(pos, k -> new ArrayList<>()).add(ad);
        return ad;
    }

    /**
     * The device attributes are fixed values; callback receives the init outcome.
     */
    public static InitParam initParam(Context context, ContentInvokeCallback callback) {
        InitParam param = new InitParam();
        param.context = context;
        param.callback = callback;
        param.attributes = new DeviceAttributes();
        param.attributes.deviceId = "dev-1";
        param.attributes.deviceTypeId = "pos";
        param.attributes.deviceProductKey = "key";
        return param;
    }

    public static File png(File dir, int width, int height) throws IOException {
        // The name comes from the size, so a second call with the same size in the same directory
        // overwrites the first file.
        File file = new File(dir, "ad_" + width + "x" + height + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A zip of name, text, name, text ... */
    public static File zip(File file, String... namesAndTexts) throws IOException {
        // Names sit at even indexes and their texts at the odd index after them, written as UTF-8.
        // An odd number of arguments fails with ArrayIndexOutOfBoundsException on the last name.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** Runs the main looper until cond holds, while background loads go on (5 s at most). */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        // At most 500 rounds of idling the main looper and sleeping 10 ms, about 5 s plus idle
        // time. Background work runs during the sleeps and posts its results, which the next idle
        // delivers.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a condition that turned true on
        // the last round still passes.
        if (!cond.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
