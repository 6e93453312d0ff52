/*
 * Walks TCSLPrintFactroy.create through every supported device code and checks which printer class
 * each code yields. It prints one receipt on each printer (a line of text, a QR code and a
 * barcode) and requires the job to complete. printOn turns the printer's asynchronous print stream
 * into a result string by driving the main looper until the stream finishes. Each printer is
 * unregistered before the next code is tried.
 */
package cn.com.pelribex.devices.print;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import cn.com.pelribex.devices.Constants;
import cn.com.pelribex.devices.print.bean.BarPrintBean;
import cn.com.pelribex.devices.print.bean.BasePrintItem;
import cn.com.pelribex.devices.print.bean.QRPrintBean;
import cn.com.pelribex.devices.print.bean.TextPrintBean;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.weipass.pos.sdk.LatticePrinter;
import woyou.aidlservice.jiuiv5.IWoyouService;

/** Example of the devices library: TCSLPrintFactroy.create(context, deviceCode) and a print on each printer. */
@RunWith(RobolectricTestRunner.class)
public class TCSLPrintFactroyExample {

    /** Prints a short receipt and returns how the job ended. */
    public static String printOn(TcslPrinter printer, List<BasePrintItem> items) {
        // Set by exactly one of the error or completion callbacks; it stays null if the stream
        // does neither.
        AtomicReference<String> end = new AtomicReference<>();
        printer.print(items, null).subscribe(v -> { }, e -> end.set("error " + e), () -> end.set("complete"));
        long until = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds and idles the main looper on each pass, so work the printer
        // posts there can run. A job still running at the deadline returns null.
        while (end.get() == null && System.currentTimeMillis() < until) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return end.get();
    }

    @Test
    public void createsThePrinterOfEachCodeAndPrints() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Sunmi terminal's own print service, which PrinterShangMi binds.
        Shadows.shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.IWoyouService"), new IWoyouService.Stub());
        List<BasePrintItem> receipt = Arrays.asList(
                new TextPrintBean.Builder().center(true).bold(true).left("测试餐厅").build(),
                new QRPrintBean.Builder("https://invoice.test/8801").height(200).build(),
                new BarPrintBean("8801"));
        // Pairs each device code with the class create must return. Several codes share a class:
        // ShanDe, ZhongXin and TongLian all give PrinterShanDe, and NORMAL and HC800 both give
        // PrinterNormal.
        Object[][] codes = {
                {Constants.NORMAL, PrinterNormal.class}, {Constants.LKL, PrinterLaKaLa.class},
                {Constants.WANGPOS, PrinterWangPos.class}, {Constants.HEZIZHIFU, PrinterHeZi.class},
                {Constants.SHANGMI, PrinterShangMi.class}, {Constants.MEITUAN, PrinterMeituan.class},
                {Constants.UMS, PrinterUMS.class}, {Constants.CPOS, PrinterCPos.class},
                {Constants.FEIPOS, PrinterFeiFan.class}, {Constants.ShanDe, PrinterShanDe.class},
                {Constants.ZhongXin, PrinterShanDe.class}, {Constants.SHANGMIV1S, PrinterShangMi.class},
                {Constants.JianShe, PrinterJianShe.class}, {Constants.TongLian, PrinterShanDe.class},
                {Constants.SHANGMIP1, PrinterShangMi.class}, {Constants.WangPlus, PrinterWangPlus.class},
                {Constants.SHANGMIV2SE, PrinterShangMi.class}, {Constants.SHANGMIV2SPLUS, PrinterShangMi.class},
                {Constants.HC800, PrinterNormal.class}};
        for (Object[] code : codes) {
            TcslPrinter printer = TCSLPrintFactroy.create(activity, (Integer) code[0]);
            // Lets main-thread work pending from construction, such as a service binding callback,
            // run before printing starts.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            String end = printOn(printer, receipt);
            System.out.println("device code " + code[0] + ": " + printer.getClass().getSimpleName() + ", print " + end);
            assertEquals(code[1], printer.getClass());
            assertEquals("complete", end);
            // Releases the printer so that its registration does not carry over into the next
            // code's printer.
            printer.unRegister();
        }
        // Prints the lines each recording printer class collected across all the codes.
        System.out.println("printed: " + StandInPrinter.printed + LatticePrinter.printed + IWoyouService.Stub.printed + PrinterShanDe.printed);
    }
}
