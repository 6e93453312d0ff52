/*
 * Shared print tests that every printer flavor runs. A subclass supplies what its printer
 * recorded, how it writes a text line's attributes, which QR texts it printed and how to raise a
 * fault. start swaps the RxJava io scheduler for trampoline, clears the fault and the record, and
 * creates FlutterSide. It then runs host() and switches the printer on. Each test sends bills
 * through Flutter calls, waits for the printer events and matches recorded lines against regexes
 * built from the attributes. stop undoes the scheduler change and the fault and resets
 * PrintConfig, so no test leaks state into the next.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.pelribex.cy7_2.canyin7_flutter.FlutterSide;
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.ConfigBean;
import cn.com.pelribex.cy7_2.canyin7_flutter.util.DeviceIdUtil;
import cn.com.pelribex.devices.print.base.FontSize;

import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The print jobs through the app as Flutter drives it: onOffPrinter, the eleven print_* bills and a
 * printer fault. Each flavor's subclass reads what its printer recorded. The printer's io work runs
 * on the calling thread, so a job's lines are all printed when its event arrives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PrintJobs {
    static final FontSize N = FontSize.normal, BIG = FontSize.big, XB = FontSize.extraBig;
    /**
     * Bills are written with single quotes for readability. json() turns every single quote into a
     * double quote, so no text inside can hold an apostrophe.
     */
    static final String ITEM = "{'itemName':'Tea','sizeName':'L','lastPrice':3.0,'price':3.5,'lastQty':2.0,'lastSubtotal':6.0,'pkgFlg':0,'methodText':'Hot'}";
    static final String SETTLED = "{'topList':['桌台：A1'],'itemList':[" + ITEM + "],'payList':[{'paywayName':'Cash','payMoney':6.0}],"
            + "'bottomList':['Thanks'],'invoiceUrl':'https://inv.example/1','isPrintCrm':true,'crmDataList':[{'cardNo':'C100','consumeUseMoney':6.0}]}";
    FlutterSide flutter;

    /** What the printer records for a text line's size, boldness and alignment. */
    abstract String attrs(FontSize size, boolean bold, boolean center);

    /**
     * The live list the printer appends to. clear() empties it, and its default assumes the whole
     * record is this one list.
     */
    abstract List<String> record();

    /** The texts of the QR codes printed, in order. */
    abstract List<String> qrs();

    /** Sets (or clears) a fault on the printer; returns the message the printer reports for it. */
    abstract String fault(boolean on);

    /** The host's part before the app connects the printer. */
    void host() {
    }

    /**
     * Subclasses whose printer records more than one list override this, as the service flavor
     * does for its bitmaps.
     */
    void clear() {
        record().clear();
    }

    /**
     * The SanHe flavor returns false, so qr() then expects no QR codes at all.
     */
    boolean printsQr() {
        return true;
    }

    @Before
    public void start() {
        // Must run before the printer is switched on, so its io work runs synchronously on the
        // calling thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        fault(false);
        clear();
        flutter = new FlutterSide();
        // Runs before onOffPrinter, so a flavor can register what the printer binds to before it
        // connects.
        host();
        assertEquals(true, flutter.call("onOffPrinter", "data", true).value);
    }

    @After
    public void stop() {
        fault(false);
        RxJavaPlugins.reset();
        // Puts back a default ConfigBean, so config sent by one test does not carry into the next.
        PrintConfig.INSTANCE.setConfigBean(new ConfigBean());
    }

    static String json(String s) {
        return s.replace('\'', '"');
    }

    /** Sends a bill, waits for the reply and for {@code events} printer events in all, each a success. */
    void print(String method, String bill, String config, int events) throws InterruptedException {
        FlutterSide.Reply reply = flutter.call(method, "data", json(bill), "config", json(config));
        long end = System.currentTimeMillis() + 15000;
        // Polls every 10 ms and idles the main looper, because both the reply and the events
        // arrive through it. The loop fails after 15 s.
        while (!reply.answered || flutter.events("printer").size() < events) {
            assertTrue("no reply or event", System.currentTimeMillis() < end);
            Thread.sleep(10);
            FlutterSide.idle();
        }
        assertEquals(true, reply.value);
        // Checks equality after waiting for at least the count, so a job that sends more events
        // than expected also fails.
        assertEquals(events, flutter.events("printer").size());
        for (JsonObject event : flutter.events("printer")) {
            assertEquals("success", event.get("action").getAsString());
        }
    }

    /** Indexes of the recorded text lines with this content (a regex) and these attributes. */
    List<Integer> at(String content, FontSize size, boolean bold, boolean center) {
        // Only the content is a regex; the attributes are quoted literally. matches() needs the
        // whole line to fit, so "Thanks" does not match "Thanks!" unless the regex allows it.
        Pattern line = Pattern.compile("text " + Pattern.quote(attrs(size, bold, center)) + ": " + content);
        List<Integer> found = new ArrayList<>();
        List<String> record = record();
        // The returned indexes keep record order, which lets tests compare positions, such as the
        // member card line coming before the first title.
        for (int i = 0; i < record.size(); i++) {
            if (line.matcher(record.get(i)).matches()) {
                found.add(i);
            }
        }
        return found;
    }

    void has(String content, FontSize size, boolean bold, boolean center) {
        assertTrue(content + " " + attrs(size, bold, center) + " not in " + record(), !at(content, size, bold, center).isEmpty());
    }

    /**
     * Checks each text as a plain line: normal size, not bold, not centered.
     */
    void has(String... contents) {
        for (String content : contents) {
            has(content, N, false, false);
        }
    }

    /**
     * A title is extra big, bold and centered, in whatever form the flavor's attrs records them.
     */
    void title(String content) {
        has(content, XB, true, true);
    }

    void qr(String... texts) {
        assertEquals(printsQr() ? Arrays.asList(texts) : Collections.emptyList(), qrs());
    }

    @Test
    public void onOffPrinterConnectsAndTearsDown() throws Exception {
        String audit = "{'topList':[],'paywayList':[],'bottomList':['Thanks']}";
        print("print_audit", audit, "{}", 1);
        has("Thanks");
        // A null value switches the printer off just as false does. While off, the bill is still
        // answered, but nothing is printed and the event count stays at 1.
        for (Object off : new Object[]{false, null}) {
            assertEquals(true, flutter.call("onOffPrinter", "data", off).value);
            clear();
            assertTrue(flutter.call("print_audit", "data", json(audit)).answered);
            FlutterSide.idle();
            assertEquals(Collections.emptyList(), record());
            assertEquals(1, flutter.events("printer").size());
            flutter.call("onOffPrinter", "data", true);
        }
        // Once switched back on, the next audit is printed and brings the event total to 2.
        print("print_audit", audit, "{}", 2);
        has("Thanks");
    }

    @Test
    public void settledBillPrintsMemberReceiptThenCopiesAnd80mm() throws Exception {
        boolean shangMi = DeviceIdUtil.INSTANCE.isShangMi();
        // printNumber 2 with isPrintCrm true makes three jobs: two copies of the bill and a member
        // receipt. The receipt's card line must come before the first copy's title.
        print("print_settled_bill", SETTLED, "{'shopName':'Shop','printNumber':2}", 3);
        List<Integer> titles = at("结算单", XB, true, true);
        assertEquals(2, titles.size());
        assertEquals(2, at("Shop", XB, true, true).size());
        assertTrue(at("卡号:C100", N, false, false).get(0) < titles.get(0));
        // The top-list line is big on a ShangMi device and normal elsewhere. The method text
        // likewise gets a prefix and small22 only there.
        assertEquals(2, at("桌台：A1", shangMi ? BIG : N, false, false).size());
        has("Tea.*", "Cash +6", "Thanks");
        has(shangMi ? "- -Hot" : "Hot", shangMi ? FontSize.small22 : N, false, false);
        // One invoice QR is printed per copy, so the URL appears twice.
        qr("https://inv.example/1", "https://inv.example/1");

        clear();
        print("print_settled_bill", SETTLED.replace("'isPrintCrm':true", "'isPrintCrm':false"),
                "{'shopName':'Shop','deviceItem':{'isPrint80':true}}", 4);
        assertEquals(1, at("结算单", XB, true, true).size());
        // With isPrint80 the separator is 48 dashes, matched as a whole line. With isPrintCrm
        // false the card line is gone.
        has("-{48}", "桌台：A1", "Hot");
        assertTrue(at("卡号:C100", N, false, false).isEmpty());
    }

    @Test
    public void guestBillWithAndWithoutGuestPrice() throws Exception {
        String bill = "{'topList':['桌台：A1'],'itemList':[" + ITEM + "],'billRemark':'NoIce'}";
        print("print_guest_bill", bill, "{'shopName':'Shop'}", 1);
        title("客单");
        // Without isPrintGuestPrice the bill has a column header, and each item prints its name on
        // one line and quantity, price and subtotal on the next.
        has("品项.*单价.*", "\\(L\\)Tea", " *2 +3\\.5 +6 *", "整单备注：NoIce");
        clear();
        print("print_guest_bill", bill, "{'isPrintGuestPrice':true}", 2);
        title("客单");
        // With isPrintGuestPrice the header is dropped and the name and quantity share a line.
        has("\\(L\\)Tea +2 *");
        assertTrue(at("品项.*单价.*", N, false, false).isEmpty());
    }

    @Test
    public void presetBillPrintsPayAndInvoiceCodes() throws Exception {
        print("print_preset_bill", "{'topList':['桌台：A1'],'itemTotal':12.0,'itemList':[" + ITEM + "],'qrCodeList':[{'payUrl':"
                + "'https://pay.example/9','payRemark':'ScanPay'}],'invoiceMsg':'Invoice','invoiceUrl':'https://inv.example/1'}", "{}", 1);
        title("预结单");
        has("桌台：A1");
        // The pay remark and the invoice message are centered, and their QR codes follow in list
        // order: pay URL first, then invoice.
        has("ScanPay", N, false, true);
        has("Invoice", N, false, true);
        qr("https://pay.example/9", "https://inv.example/1");
    }

    @Test
    public void depositBillPrintsFirstBookingAndPayment() throws Exception {
        print("print_deposit", "{'topBeanList':[{'code':'D42','relationPointName':'A1','remark':'Window'}],"
                + "'payList':[{'paywayName':'Cash','payMoney':100.0}]}", "{}", 1);
        title("押金登记单");
        has("序号：D42", "桌台：A1", "押金：100", "支付方式：Cash", "备注：Window");
        // The code D42 is printed centered and also as a QR code.
        has("D42", N, false, true);
        qr("D42");

        clear();
        // Empty lists still print the title and an empty remark line.
        print("print_deposit", "{'topBeanList':[],'payList':[]}", "{}", 2);
        title("押金登记单");
        has("备注：");
    }

    @Test
    public void addOrderPrintsItemsBigExceptOnSanHe() throws Exception {
        print("print_add_order", "{'topList':['桌台：A1'],'itemList':[{'itemName':'Tea','lastQty':2.0,'pkgFlg':0,'busiType':1,"
                + "'methodText':'Hot','serveWayName':'Pack'}]}", "{}", 1);
        title("加菜单");
        // busiType 1 prefixes the item name with the bracketed mark. The item line is big except
        // on a SanHe device, where it is normal size.
        has("\\(拼\\)Tea +2", DeviceIdUtil.INSTANCE.isSanHe() ? N : BIG, false, false);
        has("桌台：A1", "Hot<Pack>");
    }

    @Test
    public void scOrderNormalAndDadong() throws Exception {
        String order = "{'pointName':'A1','peopleQty':3,'waiterName':'Ann','itemList':[{'itemName':'Tea','lastQty':2.0,'lastSubtotal':6.0,"
                + "'pkgFlg':0,'methodText':'Hot','materialText':'Egg'}],'itemListAddEd':[{'itemName':'1.Tea','sizeName':'L','lastQty':2.0,"
                + "'unitName':'cup','lastSubtotal':6.0,'pkgFlg':0,'sortNo':1,'itemClassName2':'Drinks','methodText':'Hot'}],"
                + "'itemSmallClassSortList':[],'itemSumMoney':6.0,'scOrderServiceFee':1.5}";
        print("print_sc_order", order, "{}", 1);
        title("点菜单");
        has("桌台：A1", "服务员：Ann", "人数：3", "Tea +2 +6 *", "Hot,Egg", "品项合计 +6");
        // A plain order has no centered section line. The dadongFlg variant adds it along with the
        // bold class name and the added items.
        assertTrue(at("已点", N, false, true).isEmpty());
        clear();
        print("print_sc_order", order, "{'dadongFlg':true}", 2);
        title("点菜单");
        has("已点", N, false, true);
        has("Drinks", N, true, false);
        // The dadong total adds the service fee to the item sum: 6 + 1.5 = 7.5.
        has("1\\.\\(L\\)Tea +2cup +6 *", "Tea +2 +6 *", "服务费 +1\\.5", "合计 +7\\.5");
    }

    @Test
    public void reservePrintsItemsBig() throws Exception {
        print("print_reserve", "{'scTempCode':'T7','pointName':'A1','time':'12:00','userName':'Bob','remark':'Window','itemList':"
                + "[{'itemName':'Tea','lastQty':2.0,'busiType':1,'methodText':'Hot','serveWayName':'Pack'}]}", "{}", 1);
        title("预订单");
        has("编号:T7 +.*A1.*", "时间：12:00", "操作员：Bob", "Hot<Pack>", "备注信息：Window");
        has("\\(拼\\)Tea +2", BIG, false, false);
    }

    @Test
    public void saleChargeJoinsItemParts() throws Exception {
        print("print_sale_charge", "{'title':'Recharge','details':[{'detailTitle':'Card','items':[{'item':'Total^12'},"
                + "{'item':' Paid '},{'item':'a^b^c'}]}]}", "{}", 1);
        // Parts split on ^ are joined: "Total^12" prints as "Total12" and " Paid " prints trimmed.
        // The three-part "a^b^c" prints no line at all.
        title("Recharge");
        has("Card", "Total12", "Paid");
        assertTrue(at("a.*", N, false, false).isEmpty());
    }

    @Test
    public void standardDepositPrintsByType() throws Exception {
        print("print_standard_deposit", "{'type':1,'code':'D42','deposit':'100','payWay':'Cash','pointName':'A1','people':'4'}", "{}", 1);
        title("押金退还单");
        has("序号：D42", "人数：4", "桌台：A1", "退还金额：100", "支付方式：Cash", "备注：");
        has("D42", N, false, true);
        qr("D42");
    }

    @Test
    public void crmConsumePrintsMemberReceipt() throws Exception {
        print("print_crm_consume", "{'cardNo':'C100','cardName':'Gold','userName':'Amy','consumeUseMoney':6.0,'balanceMoney':94.0}", "{}", 1);
        title("小票");
        has("卡号:C100", "卡类型:Gold", "会员姓名:Amy", "消费金额:6.0", "余额:94.0");
    }

    @Test
    public void auditPrintsPreviewMarkFirst() throws Exception {
        print("print_audit", "{'topList':['桌台：A1'],'paywayList':[{'paywayName':'Cash','payMoney':6.0}],'bottomList':['Thanks']}",
                "{'isPrintPreview':true}", 1);
        // With isPrintPreview the preview mark must come before the audit's title.
        assertTrue(at("预览", N, false, false).get(0) < at("结账单", XB, true, true).get(0));
        has("桌台：A1", "Cash：6.0", "Thanks");
    }

    @Test
    public void printerFaultReachesFlutterAsError() throws Exception {
        // The printer reports the fault as an error event whose message is the fixed prefix plus
        // the flavor's fault text, and nothing is printed.
        String message = fault(true);
        flutter.call("print_audit", "data", json("{'topList':[],'paywayList':[],'bottomList':['Thanks']}"));
        JsonObject event = flutter.awaitEvent("printer");
        assertEquals("error", event.get("action").getAsString());
        assertEquals("打印失败：" + message, event.get("message").getAsString());
        assertEquals(Collections.emptyList(), record());
    }
}
