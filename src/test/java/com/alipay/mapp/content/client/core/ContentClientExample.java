/*
 * Runs the content client end to end under Robolectric, printing each step rather than asserting
 * it. ContentFixtures first clears the static state and queues one ad per position with files
 * written to the activity's files directory. The client is then initialised, and each position is
 * displayed into one shared FrameLayout, paused, resumed and destroyed in turn. The ads must be
 * fed before init and before any display. Every asynchronous step is followed by await, which runs
 * the main looper until a condition holds, or fails after about 5 seconds.
 */
package com.alipay.mapp.content.client.core;

import static com.alipay.mapp.content.client.core.ContentFixtures.await;
import static com.alipay.mapp.content.client.core.ContentFixtures.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.mapp.content.client.ad.player.nativeplayer.ltm.LongTermMixMediaView;
import com.alipay.mapp.content.client.api.ContentInfo;
import com.alipay.mapp.content.client.api.DisplayListener;
import com.alipay.mapp.content.client.api.DisplayParam;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The content client's example: init, then one content of each kind (image, video, AR,
 * transparent video) shown in a container, paused, resumed and destroyed. The content service
 * stand-in hands out the ads fed here; their files are made here.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentClientExample {

    @Test
    public void example() throws Exception {
        // Clears ads, caches and config left in static fields by earlier tests in the same JVM, so
        // each position below holds only the ad fed here.
        ContentFixtures.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = activity.getFilesDir();
        // png writes an empty 64x48 PNG named ad_64x48.png, and the ad is queued under position
        // "image" with id 1 and play time 15000.
        feed("image", 1, ContentInfo.Type.IMAGE, ContentFixtures.png(dir, 64, 48).getPath(), 15000);
        // The video ad gets only a path: no file is written at ad.mp4.
        feed("video", 2, ContentInfo.Type.VIDEO, new File(dir, "ad.mp4").getPath(), 15000);
        // The AR ad's file is a zip with one entry, par.property, whose JSON holds the view's x,
        // y, width and height values.
        feed("ar", 3, ContentInfo.Type.AR, ContentFixtures.zip(new File(dir, "ad.par"), "par.property",
                "{\"view.x\":0.1,\"view.y\":0.2,\"view.width\":0.5,\"view.height\":0.5}").getPath(), 15000);
        // The zip takes name and text pairs, so this bundle holds bundle.json plus two empty
        // entries, n.mp4 and a.mp4, the files its normalPath and activePath name.
        feed("transparent", 4, ContentInfo.Type.TRANSPARENT_VIDEO, ContentFixtures.zip(new File(dir, "ad.zip"), "bundle.json",
                "{\"normalPath\":\"n.mp4\",\"activePath\":\"a.mp4\",\"leftMargin\":10,\"bottomMargin\":20,\"width\":300,\"height\":200,\"coolingTime\":5000}",
                "n.mp4", "", "a.mp4", "").getPath(), 15000);

        ContentAPIImpl api = new ContentAPIImpl();
        api.init(ContentFixtures.initParam(activity, (ok, err) -> System.out.println("init: " + ok + " " + err)));
        // Init reports through initOK, so the example waits for that flag; the init callback only
        // prints.
        await(() -> api.initOK);

        // Each round destroys its content and waits until this container is empty, so
        // getChildAt(0) in the next round always finds that round's own content.
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        for (String pos : new String[]{"image", "video", "ar", "transparent"}) {
            DisplayParam param = new DisplayParam(activity);
            param.posType = pos;
            param.targetView = screen;
            param.customTemplateParser = ContentFixtures.PARSER;
            StringBuilder result = new StringBuilder();
            // result stays empty until the display callback runs, so the await below ends on
            // success or on failure, with the error text appended when there is one.
            param.callback = (ok, err) -> result.append(ok).append(err == null ? "" : " " + err);
            param.displayListener = new DisplayListener() {
                @Override
                public void onBeforeDisplay(ContentInfo info, int x, int y, int width, int height) {
                    System.out.printf("%s %s at %d,%d size %dx%d%n", pos, info.type, x, y, width, height);
                }

                @Override
                public void onEvent(int event, Map extraInfo) {
                    System.out.println(pos + " event " + event);
                }
            };
            api.startDisplayContent(param);
            await(() -> result.length() > 0);
            System.out.println(pos + " display: " + result);
            // The cast relies on this view tree: the container's first child is a ViewGroup whose
            // first child is the media view. A different layout fails here with a
            // ClassCastException.
            LongTermMixMediaView media = (LongTermMixMediaView) ((ViewGroup) screen.getChildAt(0)).getChildAt(0);
            View shown = media.getChildAt(0);
            System.out.println(pos + " shows " + shown.getClass().getSimpleName() + " with ad " + api.getCurrentContentInfo(param).contentId);
            // Pause and resume are called back to back. Destroy may remove the views later, hence
            // the wait for an empty container.
            api.pauseDisplayContent(param);
            api.resumeDisplayContent(param);
            api.destroyDisplayContent(param);
            await(() -> screen.getChildCount() == 0);
            System.out.println(pos + " paused, resumed, destroyed: " + screen.getChildCount() + " views left");
        }
    }
}
