/*
 * Exercises the native media displayers (AR, transparent interactive video, plain video) and
 * LongTermMixMediaView on a Robolectric activity. Each displayer gets a file path and the shared
 * listener, which turns load results, inflate and media events into strings in heard. A load
 * result reads as success, error, type, then x,y and widthxheight, for example "true null IMAGE
 * 0,0 8x8"; every failed load in these tests reports 0,0 -1x-1. Fixture zips and PNGs are written
 * into the activity's files directory by ContentFixtures, which setUp resets before it builds the
 * activity.
 */
package com.alipay.mapp.content.client.ad.player.nativeplayer.media;

import static com.alipay.mapp.content.client.core.ContentFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.alipay.android.phone.wallet.ant3d.widget.GameView;
import com.alipay.mapp.content.client.ad.LocalARManager;
import com.alipay.mapp.content.client.ad.player.nativeplayer.ltm.LongTermMixMediaView;
import com.alipay.mapp.content.client.api.ContentInfo;
import com.alipay.mapp.content.client.core.ConfigManager;
import com.alipay.mapp.content.client.core.ContentFixtures;
import com.alipay.mapp.content.client.util.UIUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MediaDisplayersTest {
    Activity activity;
    File dir;
    /**
     * Order matters: tests compare by index or sublist, with the load result before "shown".
     */
    final List<String> heard = new ArrayList<>();

    final IMediaLoadListener listener = new IMediaLoadListener() {
        @Override
        public void onLoadFinish(boolean ok, String err, ContentInfo.Type type, int x, int y, int width, int height) {
            heard.add(ok + " " + err + " " + type + " " + x + "," + y + " " + width + "x" + height);
        }

        @Override
        public void onInflateFinish() {
            heard.add("shown");
        }

        @Override
        public String getMediaId() {
            return "7";
        }

        @Override
        public void onMediaEvent(int event, Map extraInfo) {
            heard.add("event " + event);
        }
    };

    @Before
    public void setUp() {
        ContentFixtures.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dir = activity.getFilesDir();
    }

    @Test
    public void arBoxIsTheParPropertyScaledToTheScreenAndEventsAreReported() throws Exception {
        LocalARManager.init(activity);
        // The par.property values are fractions of the screen: x 0.25, y 0.5, width 0.5, height
        // 0.25.
        File par = ContentFixtures.zip(new File(dir, "a.par"), "par.property",
                "{\"view.x\":0.25,\"view.y\":0.5,\"view.width\":0.5,\"view.height\":0.25}");
        ARDisplayer ar = new ARDisplayer();
        GameView view = (GameView) ar.getDisplayView(activity);
        activity.setContentView(view);
        ar.load(activity, par.getPath(), listener);
        int w = UIUtils.getScreenWidth(activity), h = UIUtils.getScreenHeight(activity);
        // Integer division as in the code: a 480x800 screen would give 120,400 240x200.
        assertEquals("true null AR " + w / 4 + "," + h / 2 + " " + w / 2 + "x" + h / 4, heard.get(0));
        // par.property has no cooling time, so the displayer's default constant is expected.
        assertEquals(ARDisplayer.DEFAULT_COOLING_TIME, ar.param.animCoolingTime); // no cooling time given

        // Muting before start must reach the GameView as volume 0.
        ar.setAudiblity(false);
        ar.start();
        assertEquals(0f, view.volume, 0f);
        view.emit(5, null);
        // Event 5 is passed to the listener after "shown", and an AREventAnalysis log line carries
        // arEventId "5".
        assertEquals("[shown, event 5]", heard.subList(1, 3).toString());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("AREventAnalysis") && l.msg.contains("\"arEventId\":\"5\"")));
    }

    @Test
    public void arFailsWhenDisabledOrNotAPar() throws Exception {
        File notPar = new File(dir, "b.par");
        assertTrue(notPar.createNewFile());
        ARDisplayer ar = new ARDisplayer();
        ar.getDisplayView(activity);
        // The empty file fails twice: before LocalARManager.init and again after it because it is
        // no zip, and start adds no "shown" after a failed load.
        ar.load(activity, notPar.getPath(), listener); // AR not enabled: nowhere to unpack
        LocalARManager.init(activity);
        ar.load(activity, notPar.getPath(), listener);
        ar.start();
        assertEquals(Collections.nCopies(2, "false null AR 0,0 -1x-1"), heard);
        // No param is set on the game view when no par.property was read.
        assertNull(ar.gameView.param);
    }

    @Test
    public void transparentVideoActsOnceThenCoolsDown() throws Exception {
        // The margins become x,y (10,20), width and height give 300x200, and coolingTime is 5000
        // ms.
        File bundle = ContentFixtures.zip(new File(dir, "t.zip"), "bundle.json",
                "{\"normalPath\":\"n.mp4\",\"activePath\":\"a.mp4\",\"leftMargin\":10,\"bottomMargin\":20,\"width\":300,\"height\":200,\"coolingTime\":5000}");
        InteractiveVideoDisplayer video = new InteractiveVideoDisplayer();
        activity.setContentView(video.getDisplayView(activity));
        video.load(activity, bundle.getPath(), listener);
        video.start();
        assertEquals("[true null TRANSPARENT_VIDEO 10,20 300x200, shown]", heard.toString());
        assertTrue(video.bundle.getActivePath().endsWith("a.mp4"));

        // The first activation starts the active clip and the cooldown together.
        video.setActiveState();
        assertTrue(video.isActing && video.activeCooling);
        video.mediaPlayerListener.onCompletion(null); // the active clip ended: back to normal, cooling
        assertFalse(video.isActing);
        // Ignored while cooling down.
        video.setActiveState();
        assertFalse(video.isActing);
        // Advancing the main looper by exactly coolingTime ends the cooldown, so the next
        // activation plays again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        video.setActiveState();
        assertTrue(video.isActing);

        video.load(activity, new File(dir, "missing.zip").getPath(), listener);
        // Index 2, after the first load result and "shown".
        assertEquals("false null TRANSPARENT_VIDEO 0,0 -1x-1", heard.get(2));
    }

    @Test
    public void videoNeedsAPathAndMutesOnRequest() throws Exception {
        // The maximum volume of 0.5 is what unmuting is expected to restore, not 1.
        ConfigManager.INS.setConfig(new com.alipay.mapp.content.client.api.ConfigParam.Builder().setVideoMaxVolume(0.5f).build());
        VideoDisplayer video = new VideoDisplayer();
        video.getDisplayView(activity);
        // An empty path fails with "empty video path", and start after a failed load adds no
        // "shown".
        video.load(activity, "", listener);
        video.start();
        assertEquals("[false empty video path VIDEO 0,0 -1x-1]", heard.toString());

        video.load(activity, new File(dir, "v.mp4").getPath(), listener);
        video.start();
        // Index 1 holds this load's result and index 2 the "shown" that start adds.
        assertEquals("shown", heard.get(2));
        video.setAudiblity(false);
        // Waits for the condition, since the volume on the player is read later and not at once.
        await(() -> video.videoView.mVideoPlayer.mVolume == 0f);
        video.setAudiblity(true);
        await(() -> video.videoView.mVideoPlayer.mVolume == 0.5f);
    }

    @Test
    public void eachQueuedLoadRunsOnItsOwnDisplayer() throws Exception {
        LongTermMixMediaView mix = new LongTermMixMediaView(activity);
        CountDownLatch earlierLoad = new CountDownLatch(1);
        // The io executor is held by a task that waits on the latch, so both loads below queue
        // behind it.
        mix.ioExecutor.execute(() -> {
            try {
                earlierLoad.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        mix.startDisplayVideo(new File(dir, "v.mp4").getPath(), listener);
        mix.startDisplayImage(ContentFixtures.png(dir, 8, 8).getPath(), listener);
        earlierLoad.countDown();
        await(() -> heard.size() >= 2);
        // Each queued load reports its own type and size, so neither overwrote the other's
        // displayer; the video reports -2x-2.
        assertEquals("[true null VIDEO 0,0 -2x-2, true null IMAGE 0,0 8x8]", heard.subList(0, 2).toString());
    }
}
