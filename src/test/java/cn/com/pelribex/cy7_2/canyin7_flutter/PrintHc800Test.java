package cn.com.pelribex.cy7_2.canyin7_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.serialport.SerialPrinter;

import cn.com.pelribex.devices.print.PrinterHC800;
import cn.com.pelribex.devices.print.PrinterR860S;
import cn.com.pelribex.devices.print.TCSLPrintFactroyExample;
import cn.com.pelribex.devices.print.TcslPrinter;
import cn.com.pelribex.devices.print.base.FontAlign;
import cn.com.pelribex.devices.print.bean.BarPrintBean;
import cn.com.pelribex.devices.print.bean.BasePrintItem;
import cn.com.pelribex.devices.print.bean.BitmapPrintBean;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Flavor hc800: receipts reach the printer's serial port, HC800 through PrinterManager, R860-S through EscPosPrinter. */
@RunWith(RobolectricTestRunner.class)
public class PrintHc800Test {
    /**
     * The URL is also the QR content, and its 27 ASCII bytes set the QR length byte below.
     */
    static final String URL = "https://invoice.test/b/8801";
    static final String BILL = "{\"topList\":[\"单号：8801\"],\"itemList\":[{\"itemName\":\"宫保鸡丁\",\"lastQty\":1.0,"
            + "\"pkgFlg\":0,\"methodText\":\"微辣\"}],\"payList\":[{\"paywayName\":\"现金\",\"payMoney\":38.0}],"
            + "\"invoiceUrl\":\"" + URL + "\"}";
    static final String ORDER = "{\"pointName\":\"A8\",\"peopleQty\":2,\"waiterName\":\"小王\",\"itemSumMoney\":20.0,"
            + "\"itemList\":[{\"itemName\":\"酸辣汤\",\"lastQty\":1.0,\"lastSubtotal\":20.0,\"pkgFlg\":0}]}";
    static final String CONFIG = "{\"shopName\":\"测试餐厅\"}";
    /**
     * The status query that the R860-S path and the bar-code test answer with a fixed reply.
     */
    static final byte[] STATUS_QUERY = {0x10, 0x04, 0x04};

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private FlutterSide flutter;
    private SerialPrinter printer;

    @Before
    public void setUp() {
        // Points the app's serial ports at the temporary folder and sets the SM6225 board for the
        // HC800 port, both before any FlutterSide exists.
        System.setProperty("serial.root", dir.getRoot().getPath());
        ShadowBuild.setSystemOnChipModel("SM6225");
        printer = new SerialPrinter(dir.getRoot(), "ttyHS1");
    }

    @After
    public void tearDown() throws Exception {
        if (flutter != null) {
            flutter.call("onOffPrinter", "data", false);
        }
        printer.close();
        System.clearProperty("serial.root");
    }

    /**
     * events is the total number of printer events expected so far in the test, not this job's
     * count; for example, the third job waits for 3 and returns the newest.
     */
    private JsonObject print(String method, String data, int events) {
        flutter.call(method, "data", data, "config", CONFIG);
        flutter.await(() -> flutter.events("printer").size() == events);
        List<JsonObject> list = flutter.events("printer");
        return list.get(list.size() - 1);
    }

    /**
     * Searches from offset 0, so a match may come from any earlier job.
     */
    private boolean printed(byte[] bytes) {
        return SerialPrinter.indexOf(written(), bytes, 0) >= 0;
    }

    private byte[] written() {
        try {
            return printer.written();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Receipt text is expected on the port encoded as GBK.
     */
    private static byte[] gbk(String text) {
        return text.getBytes(Charset.forName("GBK"));
    }

    @Test
    public void hc800PrintsBillAndOrderAndReportsPaperOut() throws Exception {
        flutter = new FlutterSide();
        flutter.call("onOffPrinter", "data", true);
        // Three zero status bytes are sent before each job that succeeds; a third byte of 0x0C
        // below makes the job report paper out.
        printer.send(0, 0, 0);
        assertEquals("success", print("print_settled_bill", BILL, 1).get("action").getAsString());
        assertTrue(printed(gbk("测试餐厅")) && printed(gbk("宫保鸡丁")) && printed(gbk("微辣")));
        byte[] url = URL.getBytes(StandardCharsets.UTF_8);
        // Builds the ESC/POS GS ( k store command: the length byte is url.length + 3, so 27 + 3 =
        // 30, with high byte 0, then 0x31 0x50 0x30 and the URL. The second array is the GS ( k
        // print-symbol command.
        byte[] qr = new byte[8 + url.length];
        System.arraycopy(new byte[]{0x1d, 0x28, 0x6b, (byte) (url.length + 3), 0, 0x31, 0x50, 0x30}, 0, qr, 0, 8);
        System.arraycopy(url, 0, qr, 8, url.length);
        assertTrue(printed(qr) && printed(new byte[]{0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30}));

        printer.send(0, 0, 0);
        assertEquals("success", print("print_sc_order", ORDER, 2).get("action").getAsString());
        assertTrue(printed(gbk("酸辣汤")) && printed(gbk("小王")));

        // After the paper-out status only three more bytes are written, so none of the order's
        // content reaches the port.
        int before = printer.written().length;
        printer.send(0, 0, 0x0C);
        JsonObject error = print("print_sc_order", ORDER, 3);
        assertEquals("error", error.get("action").getAsString());
        assertTrue(error.get("message").getAsString().contains("打印机缺纸"));
        assertEquals(before + 3, printer.written().length);
    }

    @Test
    public void r860sPrintsThroughEscPosAndReportsPaperOut() throws Exception {
        // The model and the status reply are set before FlutterSide starts, so the R860-S path is
        // chosen and its first query already gets 0x12.
        ShadowBuild.setModel("R860-S");
        printer.answer(STATUS_QUERY, new byte[]{0x12});
        flutter = new FlutterSide();
        flutter.call("onOffPrinter", "data", true);
        assertEquals("success", print("print_settled_bill", BILL, 1).get("action").getAsString());
        // The bytes are polled for with await rather than checked once.
        flutter.await(() -> printed(gbk("测试餐厅")) && printed(gbk("宫保鸡丁")) && printed(URL.getBytes(StandardCharsets.UTF_8)));

        // A reply of 0x72 instead of 0x12 gives the paper-out error, and the order text is never
        // written.
        printer.answer(STATUS_QUERY, new byte[]{0x72});
        JsonObject error = print("print_sc_order", ORDER, 2);
        assertEquals("error", error.get("action").getAsString());
        assertTrue(error.get("message").getAsString().contains("打印机缺纸"));
        assertTrue(!printed(gbk("酸辣汤")));
    }

    @Test
    public void barCodesPrintAndAnUnsupportedItemFailsTheJob() throws Exception {
        printer.answer(STATUS_QUERY, new byte[]{0x12});
        flutter = new FlutterSide();
        List<BasePrintItem> items = Arrays.asList(new BarPrintBean("6901234567892"),
                new BitmapPrintBean(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), FontAlign.left));
        // GS k with m = 73 (CODE128) and n = 13, the digit count, followed by the 13 digits.
        byte[] bar = {0x1d, 0x6b, 73, 13, '6', '9', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '2'};
        byte[] feed4 = {0x1b, 0x64, 4};
        // Runs once per printer against the same port; from marks where this pass's bytes start.
        for (boolean r860s : new boolean[]{false, true}) {
            int from = printer.written().length;
            if (!r860s) {
                // Only the HC800 needs status bytes pushed; the R860-S gets the answered query.
                printer.send(0, 0, 0);
            }
            TcslPrinter device = r860s ? new PrinterR860S(flutter.activity) : new PrinterHC800(flutter.activity);
            // The bitmap item fails the job with this message, yet the bar code before it still
            // reaches the port, and the four-line feed ESC d 4 never appears after from.
            assertEquals("error java.lang.RuntimeException: 不支持非文本形式的格式打印", TCSLPrintFactroyExample.printOn(device, items));
            flutter.await(() -> SerialPrinter.indexOf(written(), bar, from) > 0);
            // Releases the device before the next pass opens the other printer on the same port.
            device.unRegister();
            assertTrue(SerialPrinter.indexOf(printer.written(), feed4, from) < 0);
        }
    }
}
