/*
 * Runs the shared print tests against PrinterShangMi, which binds to a printer service that the
 * test replaces with an IWoyouService stub. The stub records text lines and QR bitmaps. QR bitmaps
 * are decoded with ZXing to get their texts back, and any bitmap that will not decode fails the
 * test. The file also checks that a job sent before the service connects still completes, and how
 * both print styles center a bar code in 32 columns.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;

import cn.com.pelribex.devices.print.PrinterShangMi;
import cn.com.pelribex.devices.print.base.FontSize;
import cn.com.pelribex.devices.print.bean.TextPrintBean;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import woyou.aidlservice.jiuiv5.IWoyouService;

/** The Sunmi printer service (PrinterShangMi), flavor shangmi. */
public class PrintShangmiTest extends PrintJobs {
    @Override
    void host() {
        // Registers the stub for the service component, so the printer's bind succeeds when
        // onOffPrinter switches it on.
        shadowOf(flutter.activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.IWoyouService"), new IWoyouService.Stub());
    }

    @Override
    String attrs(FontSize size, boolean bold, boolean center) {
        // Sizes are recorded in points: extraBig 48, big 36, big26 26, small22 22 and anything
        // else 24. Boldness is not recorded.
        float points = size == FontSize.extraBig ? 48 : size == FontSize.big ? 36 : size == FontSize.big26 ? 26
                : size == FontSize.small22 ? 22 : 24;
        return "size=" + points + " align=" + (center ? 1 : 0);
    }

    @Override
    List<String> record() {
        return IWoyouService.Stub.printed;
    }

    @Override
    void clear() {
        IWoyouService.Stub.printed.clear();
        // The QR bitmaps live in a separate list, so both lists must be cleared together.
        IWoyouService.Stub.bitmaps.clear();
    }

    @Override
    List<String> qrs() {
        List<String> texts = new ArrayList<>();
        for (Bitmap bitmap : IWoyouService.Stub.bitmaps) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            try {
                texts.add(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return texts;
    }

    @Test
    public void aJobSentBeforeTheServiceConnectsPrintsOnceItConnects() throws Exception {
        // Undoes start's trampoline swap, so this print runs on a real io thread. The job is sent
        // before the service has connected.
        RxJavaPlugins.reset();
        PrinterShangMi printer = new PrinterShangMi(flutter.activity);
        AtomicReference<String> end = new AtomicReference<>();
        printer.print(Collections.singletonList(new TextPrintBean.Builder().left("Early").build()), null)
                .subscribe(v -> { }, e -> end.set("error " + e), () -> end.set("complete"));
        Thread.sleep(200);
        // The job must complete rather than fail, and its line must be in the record once the
        // service connects.
        flutter.await(() -> end.get() != null);
        assertEquals("complete", end.get());
        has("Early");
        printer.unRegister();
    }

    @Test
    public void barCodeIsCenteredInThe32Columns() {
        String code = "123456789012";
        // A 12-character code in 32 columns gets (32 - 12) / 2 = 10 leading spaces.
        assertEquals("          " + code, new TcslPrintStyle().formatCenterString(code));
        assertEquals("          " + code, new TcslPrintStyleShangMi().formatCenterString(code));
    }

    @Override
    String fault(boolean on) {
        IWoyouService.Stub.setPaperOut(on);
        // The expected fault message is then just the fixed prefix.
        return "";
    }
}
