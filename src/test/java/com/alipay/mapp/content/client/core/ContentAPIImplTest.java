/*
 * Exercises ContentAPIImpl end to end against ContentService, whose static RECEIVED list records
 * incoming calls and whose ads are supplied per position with feed(). display() starts a display
 * into screen with the fixture template parser, recording each callback result in results and each
 * pre-display box in boxes. advance() moves the paused main looper clock so ad durations expire on
 * demand, and await() waits for work that finishes off the main thread. Each test builds a new
 * activity, FrameLayout and API after ContentFixtures.reset().
 */
package com.alipay.mapp.content.client.core;

import static com.alipay.mapp.content.client.core.ContentFixtures.await;
import static com.alipay.mapp.content.client.core.ContentFixtures.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alipay.android.phone.tex2d.views.SimpleVideoView;
import com.alipay.android.phone.wallet.ant3d.widget.GameView;
import com.alipay.mapp.content.client.api.ContentInfo;
import com.alipay.mapp.content.client.api.DeviceExtParam;
import com.alipay.mapp.content.client.api.DisplayListener;
import com.alipay.mapp.content.client.api.DisplayParam;
import com.alipay.mapp.content.client.api.InitParam;
import com.alipay.mapp.content.client.api.speech.PlayOptions;
import com.alipay.mapp.content.client.ipc.ContentService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ContentAPIImplTest {
    static final ContentErr NOT_INIT = ContentErr.SDK_NOT_INIT, DISPLAY_FAIL = ContentErr.DISPLAY_FAIL;

    Activity activity;
    FrameLayout screen;
    ContentAPIImpl api;
    /**
     * Synchronized lists, because callbacks also arrive on other threads, such as the init threads
     * a, b and late.
     */
    final List<String> results = Collections.synchronizedList(new ArrayList<>());
    final List<String> boxes = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        ContentFixtures.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
        api = new ContentAPIImpl();
    }

    /**
     * Uses a valid fixture init param with no callback and waits until initOK is set.
     */
    void init() throws InterruptedException {
        api.init(ContentFixtures.initParam(activity, null));
        await(() -> api.initOK);
    }

    DisplayParam display(String pos) {
        DisplayParam param = new DisplayParam(activity);
        param.posType = pos;
        param.subBizId = "biz";
        // The display's container is expected as screen's first child, which media() and the child
        // counts rely on.
        param.targetView = screen;
        param.customTemplateParser = ContentFixtures.PARSER;
        param.callback = (ok, err) -> results.add(ok + " " + err);
        param.displayListener = new DisplayListener() {
            @Override
            public void onBeforeDisplay(ContentInfo info, int x, int y, int width, int height) {
                boxes.add(info.type + " " + x + "," + y + " " + width + "x" + height);
            }

            @Override
            public void onEvent(int event, Map extraInfo) {
            }
        };
        api.startDisplayContent(param);
        return param;
    }

    /**
     * Goes from screen to its first child, the container, and then to that container's first
     * child, the media view.
     */
    ViewGroup media() {
        return (ViewGroup) ((ViewGroup) screen.getChildAt(0)).getChildAt(0);
    }

    Bitmap shownImage() {
        ImageView view = (ImageView) media().getChildAt(0);
        // Null until the ImageView holds a BitmapDrawable, which the awaits use as the sign that
        // an image is shown.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * Collects matching entries into a new list, so calls that arrive later do not change a list a
     * test already holds.
     */
    static List<String> received(String method) {
        synchronized (ContentService.class) {
            return ContentService.RECEIVED.stream().filter(s -> s.startsWith(method)).collect(Collectors.toList());
        }
    }

    /**
     * Runs every main looper task that is due within ms of fake time.
     */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsAdsInTurnAndReportsEachCycle() throws Exception {
        File dir = activity.getFilesDir();
        feed("pos", 1, ContentInfo.Type.IMAGE, ContentFixtures.png(dir, 64, 48).getPath(), 1000);
        feed("pos", 2, ContentInfo.Type.IMAGE, ContentFixtures.png(dir, 32, 32).getPath(), 1000);
        // Ad 3's "ignore" extra makes the fixture parser skip it, and its path x.png is never
        // written.
        feed("pos", 3, ContentInfo.Type.IMAGE, "x.png", 1000).extraInfo.put("ignore", "");
        init();
        DisplayParam param = display("pos");
        await(() -> shownImage() != null);
        // One result for the display, however many ads later cycle through it, as the repeat check
        // below confirms.
        assertEquals("[true null]", results.toString());
        assertEquals("[IMAGE 0,0 64x48]", boxes.toString());
        assertEquals(64, shownImage().getWidth());

        advance(1000); // ad 1 ends: reported, ad 2 fetched
        await(() -> received("reportAdCycleDisplayInfo").size() == 1);
        String report = received("reportAdCycleDisplayInfo").get(0);
        // The report names ad 1, the subBizId "biz" given as bizId, and a successful play.
        assertTrue(report, report.contains("\"adId\":\"1\"") && report.contains("\"bizId\":\"biz\"") && report.contains("\"playSuccess\":true"));
        // Ad 1 is still current after its 1000 ms; ad 2 becomes current only after the next
        // advance.
        assertEquals("1", api.getCurrentContentInfo(param).contentId);
        advance(1000); // ad 2 takes its place, and ad 3 is fetched
        await(() -> shownImage() != null && shownImage().getWidth() == 32);
        assertEquals("2", api.getCurrentContentInfo(param).contentId);
        assertEquals("[true null]", results.toString());
        advance(1000); // ad 3 takes its place; the parser ignores it, ad 1 is fetched
        assertEquals("3", api.getCurrentContentInfo(param).contentId);
        // The ignored ad 3 still holds its 1000 ms slot before the cycle wraps back to ad 1.
        advance(1000); // its time ends all the same
        await(() -> shownImage() != null && shownImage().getWidth() == 64);
        assertEquals("1", api.getCurrentContentInfo(param).contentId);
    }

    @Test
    public void callsBeforeAValidInitAreRefused() throws Exception {
        feed("pos", 1, ContentInfo.Type.IMAGE, "x.png", 1000);
        display("pos");
        DeviceExtParam ext = new DeviceExtParam();
        ext.callback = (ok, err) -> results.add(ok + " " + err);
        api.updateDeviceExt(ext);
        // Both the display and the device ext update are refused with SDK_NOT_INIT before any
        // init.
        assertEquals("[false " + NOT_INIT + ", false " + NOT_INIT + "]", results.toString());

        InitParam invalid = ContentFixtures.initParam(activity, (ok, err) -> results.add("invalid " + ok + " " + err));
        // An empty deviceId fails the init with INVALID_PARAM, which is results index 2, and
        // initOK stays false.
        invalid.attributes.deviceId = "";
        api.init(invalid);
        assertEquals("invalid false " + ContentErr.INVALID_PARAM, results.get(2));
        assertFalse(api.initOK);

        // a second init while the first is bound is queued and hears the same result, once
        api.init(ContentFixtures.initParam(activity, (ok, err) -> results.add("first " + ok)));
        api.init(ContentFixtures.initParam(activity, (ok, err) -> results.add("second " + ok)));
        await(() -> api.initOK);
        // Idling delivers callbacks posted to the main looper, so both queued callers are checked
        // once each.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[first true, second true]", results.subList(3, results.size()).toString());
    }

    @Test
    public void initsFromOtherThreadsAreEachHeardOnce() throws Exception {
        // one that comes while a queued caller is being told starts an init of its own
        api.init(ContentFixtures.initParam(activity, (ok, err) -> results.add("first " + ok)));
        // While the second caller is being told, a new thread calls init and is waited on for up
        // to 200 ms; it must still be heard, which makes exactly three results.
        api.init(ContentFixtures.initParam(activity, (ok, err) -> {
            results.add("second " + ok);
            Thread late = new Thread(() -> api.init(ContentFixtures.initParam(activity, (ok2, err2) -> results.add("late " + ok2))));
            late.start();
            try {
                late.join(200);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }));
        await(() -> results.size() == 3);
        assertEquals("[first true, second true, late true]", results.toString());

        // two at once while none runs: one bind, both told
        for (int round = 0; round < 20; round++) {
            results.clear();
            CyclicBarrier together = new CyclicBarrier(2);
            List<Thread> threads = new ArrayList<>();
            for (String name : new String[]{"a", "b"}) {
                threads.add(new Thread(() -> {
                    try {
                        together.await();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    api.init(ContentFixtures.initParam(activity, (ok, err) -> results.add(name)));
                }));
            }
            for (Thread t : threads) {
                t.start();
            }
            for (Thread t : threads) {
                t.join();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("round " + round, 2, results.size());
        }
    }

    @Test
    public void pauseStopsTheCycleResumeRestartsItDestroyRemovesTheDisplay() throws Exception {
        feed("pos", 1, ContentInfo.Type.IMAGE, ContentFixtures.png(activity.getFilesDir(), 8, 8).getPath(), 1000);
        init();
        DisplayParam param = display("pos");
        await(() -> shownImage() != null);
        // Starting the same param again adds no second child.
        api.startDisplayContent(param); // the same param twice is ignored
        assertEquals(1, screen.getChildCount());

        api.pauseDisplayContent(param);
        advance(5000);
        // Real time passes too, so off-main work would have had a chance to send a report if
        // pausing did not stop the cycle.
        Thread.sleep(100);
        assertTrue(received("reportAdCycleDisplayInfo").isEmpty());
        api.resumeDisplayContent(param);
        // After resume, 1000 ms more ends the ad and exactly one report arrives.
        advance(1000);
        await(() -> received("reportAdCycleDisplayInfo").size() == 1);

        api.destroyDisplayContent(param);
        shadowOf(Looper.getMainLooper()).idle();
        // Destroy removes the container and clears the current info, and the same param can start
        // a display again.
        assertEquals(0, screen.getChildCount());
        assertNull(api.getCurrentContentInfo(param));
        api.startDisplayContent(param);
        assertEquals(1, screen.getChildCount());
    }

    @Test
    public void failedDisplaysAreReported() throws Exception {
        // Results follow call order: no ad for "empty", INVALID_PARAM for the null type and path,
        // DISPLAY_FAIL for the ignored ad and for a null position; an LTMErrorAnalysis log line
        // with inv_tmp is expected as well.
        feed("none", 1, null, null, 1000); // the parser can't read it
        feed("ignored", 2, ContentInfo.Type.IMAGE, "x.png", 1000).extraInfo.put("ignore", "");
        init();
        display("empty"); // no ad for this position
        display("none");
        display("ignored");
        display(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[false " + DISPLAY_FAIL + ", false " + ContentErr.INVALID_PARAM + ", false " + DISPLAY_FAIL
                + ", false " + DISPLAY_FAIL + "]", results.toString());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("LTMErrorAnalysis") && l.msg.contains("inv_tmp")));
    }

    @Test
    public void audibilityAndFaceStateReachTheMedia() throws Exception {
        File dir = activity.getFilesDir();
        // The 60000 ms durations keep each ad on screen for the whole test.
        feed("video", 1, ContentInfo.Type.VIDEO, new File(dir, "ad.mp4").getPath(), 60000);
        feed("ar", 2, ContentInfo.Type.AR, ContentFixtures.zip(new File(dir, "ad.par"), "par.property", "{}").getPath(), 60000);
        init();
        DisplayParam video = display("video");
        await(() -> results.size() == 1);
        SimpleVideoView videoView = (SimpleVideoView) media().getChildAt(0);
        // The audible flag is read from the param when setContentAudibility is called, and the
        // getter then reports false.
        video.audible = false;
        api.setContentAudibility(video);
        assertFalse(api.getContentAudibility(video));
        await(() -> videoView.mVideoPlayer.mVolume == 0f);
        api.destroyDisplayContent(video);
        // Destroying the video and idling leaves screen empty, so the AR display becomes child 0,
        // which media() reads.
        shadowOf(Looper.getMainLooper()).idle();

        DisplayParam ar = display("ar");
        // Waits until the GameView has its param, which means the par file was loaded.
        await(() -> media().getChildCount() == 1 && ((GameView) media().getChildAt(0)).param != null);
        GameView gameView = (GameView) media().getChildAt(0);
        api.notifyDisplayView(ar, "notifyFaceState", Collections.singletonMap("faceState", 1));
        assertEquals(1, gameView.faceState);
        api.notifyDisplayView(ar, "notifyFaceState", Collections.singletonMap("faceState", "1")); // not an Integer: logged
        api.notifyDisplayView(ar, "notifyFaceState", Collections.singletonMap("faceState", 0));
        assertEquals(0, gameView.faceState);
        assertEquals("[true null, true null]", results.toString());
        // The empty par.property gives an AR box of 0,0 0x0.
        assertEquals("AR 0,0 0x0", boxes.get(1));
    }

    @Test
    public void contentInfoQrCodeAndDeviceExtGoThroughTheService() throws Exception {
        feed("pos", 1, ContentInfo.Type.IMAGE, "a.png", 1000);
        feed("pos", 2, ContentInfo.Type.VIDEO, "b.mp4", 1000);
        DisplayParam param = new DisplayParam(activity);
        // Without a posType no content is found; with "pos" both fed ads come back in feed order,
        // and this works before init.
        assertEquals(0, api.getAllContentInfo(param).size());
        param.posType = "pos";
        assertEquals("2", api.getAllContentInfo(param).get(1).contentId);

        List<Object> fetched = new ArrayList<>();
        api.getUploadQRCodeUrl((ok, url, err) -> fetched.add(ok + " " + err));
        ContentService.uploadUrl = "https://upload.example/dev-1";
        api.getUploadQRCodeUrl((ok, url, err) -> fetched.add(url));
        api.getUploadQRCode((ok, bitmap, err) -> fetched.add(bitmap.getWidth()));
        api.getUploadQRCode(null);
        // Without an upload URL the callback gets CONTENT_NOT_AVAILABLE; once it is set the URL is
        // passed through, the QR bitmap is 400 wide, and a null callback adds nothing.
        assertEquals("[false " + ContentErr.CONTENT_NOT_AVAILABLE + ", https://upload.example/dev-1, 400]", fetched.toString());

        init();
        DeviceExtParam ext = new DeviceExtParam();
        ext.deviceId = "dev-1";
        ext.deviceTypeId = "pos";
        ext.callback = (ok, err) -> results.add(ok + " " + err);
        api.updateDeviceExt(ext);
        ext.addExtInfo("shop", "12");
        api.updateDeviceExt(ext);
        // The first update, without ext info, fails with INVALID_PARAM; after addExtInfo it
        // succeeds and the service receives shop 12 in the JSON.
        assertEquals("[false " + ContentErr.INVALID_PARAM + ", true null]", results.toString());
        assertTrue(received("updateDeviceExt").get(0).contains("\"shop\":\"12\""));
    }

    @Test
    public void playOptionsTimeoutTakesAnyPositiveValue() {
        // A timeout of 0 leaves the default of 30, while 60 is kept.
        PlayOptions.Builder builder = new PlayOptions.Builder().timeout(0);
        assertEquals(30, builder.build().timeout);
        assertEquals(60, builder.timeout(60).build().timeout);
    }
}
