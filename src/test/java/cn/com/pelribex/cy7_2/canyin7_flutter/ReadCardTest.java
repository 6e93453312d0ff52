/*
 * Drives the card-reading flow end to end under Robolectric. Each test asks FlutterSide to call
 * readCard, checks which screen the started intent targets, and opens that screen from the intent.
 * It then feeds the screen a card or an NFC intent and hands the screen's result back, to check
 * the events Flutter receives. The started request is kept in a shared field, because returnResult
 * must be given the same request that opened the screen. Reader tests put cards on ReaderShangMiP1
 * and idle the main looper so the screen reacts before the asserts run. NFC tests build a tag
 * whose transport is a dynamic proxy that answers only two command shapes.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import kotlinx.coroutines.CoroutineScopeKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelribex.cy7_2.canyin7_flutter.base.EmptyViewModel;
import cn.com.pelribex.cy7_2.canyin7_flutter.base.ReaderActivity;
import cn.com.pelribex.devices.readcard.ReaderShangMiP1;

/** readCard: the reader screen (Sunmi P1 reader) and the NFC screens, with the result back in Flutter. */
@RunWith(RobolectricTestRunner.class)
public class ReadCardTest {
    /**
     * Config with readCardType 1 and both M1 and MSG reading turned on in deviceItem. With it the
     * screen shows its type switch, as the first test checks.
     */
    private static final String BOTH = "{\"readCardType\":1,\"deviceItem\":{\"isSupportReadM1\":true,\"isSupportReadMSG\":true}}";
    /**
     * The only key the fake tag from tag() accepts. Any other six bytes make its authentication
     * reply a failure.
     */
    private static final byte[] KEY_B = {-1, -1, -1, -1, -1, -1};
    /**
     * Sixteen bytes the fake tag returns for its block-2 read. The NFC tests expect the card
     * number the screen builds from them.
     */
    private static final byte[] BLOCK_2 = {0x12, 0x34, 0x56, 0x78, (byte) 0x90, 0x12, 0x34, 0x56, 9, 9, 9, 9, 9, 9, 9, 9};

    private FlutterSide flutter;
    /**
     * Overwritten by every open call. Tests that open a second screen therefore return results
     * against the latest request only.
     */
    private ShadowActivity.IntentForResult started;

    /**
     * Asserts that the readCard call started exactly the expected screen class before opening it.
     * A config that routes to another screen fails here rather than later.
     */
    private <A extends Activity> ActivityController<A> open(String config, Class<A> screen) {
        flutter.call("readCard", "config", config);
        started = flutter.nextStarted();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return flutter.open(screen, started);
    }

    /**
     * Idling after putCard lets the screen handle the card on the main looper, so isFinishing and
     * toast checks see the result.
     */
    private static void card(String kind, String data) {
        ReaderShangMiP1.putCard(kind, data);
        FlutterSide.idle();
    }

    @Test
    public void readerReadsStoredTypeAndReportsASwitch() {
        // The device model is set before FlutterSide and the screen are created, so the screen
        // starts with this model in place.
        ShadowBuild.setModel("P1");
        flutter = new FlutterSide();
        ReaderActivity screen = open(BOTH, ReaderActivity.class).get();
        RadioGroup rg = screen.findViewById(R.id.rg);
        assertEquals(View.VISIBLE, rg.getVisibility());
        // The mag option starts checked. An M1 card is then not taken and the screen stays open,
        // while the MSG card that follows finishes it.
        assertEquals(R.id.tv_mag, rg.getCheckedRadioButtonId());
        card("M1", "1111");
        assertFalse(screen.isFinishing());
        card("MSG", "6222021234");
        assertTrue(screen.isFinishing());
        flutter.returnResult(screen, started);
        assertEquals("6222021234", flutter.awaitEvent("reader").get("data").getAsString());
        // Nothing was switched, so only the reader event arrives and no save-type event is sent.
        assertTrue(flutter.events("reader_save_type").isEmpty());

        screen = open(BOTH, ReaderActivity.class).get();
        ((RadioGroup) screen.findViewById(R.id.rg)).check(R.id.tv_rf);
        card("M1", "12345678");
        flutter.returnResult(screen, started);
        assertEquals("0", flutter.awaitEvent("reader_save_type").get("data").getAsString());
        assertEquals("12345678", flutter.awaitEvent("reader").get("data").getAsString());
    }

    @Test
    public void leavingTheReaderReturnsOnlyASwitchedType() {
        ShadowBuild.setModel("P1");
        flutter = new FlutterSide();
        ReaderActivity screen = open(BOTH, ReaderActivity.class).get();
        // A back press with the type unchanged finishes the screen without any save-type event.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
        flutter.returnResult(screen, started);
        assertTrue(flutter.events("reader_save_type").isEmpty());

        screen = open(BOTH, ReaderActivity.class).get();
        ((RadioGroup) screen.findViewById(R.id.rg)).check(R.id.tv_rf);
        // Clicking fl_pic after a switch closes the screen with the save-type event but no card
        // data.
        screen.findViewById(R.id.fl_pic).performClick();
        flutter.returnResult(screen, started);
        assertEquals("0", flutter.awaitEvent("reader_save_type").get("data").getAsString());
        assertTrue(flutter.events("reader").isEmpty());
    }

    @Test
    public void readerKeepsItsViewModelOverARotationAndEndsItsPoolOnClose() {
        ShadowBuild.setModel("P1");
        flutter = new FlutterSide();
        ActivityController<ReaderActivity> controller = open(BOTH, ReaderActivity.class);
        EmptyViewModel model = controller.get().getMModel();
        // recreate imitates a configuration change. The same EmptyViewModel instance must come
        // back with its main scope still active.
        controller.recreate();
        assertSame(model, controller.get().getMModel());
        assertTrue(CoroutineScopeKt.isActive(model.getMainScope()));
        // finish() before destroy marks the screen as finishing. The model is then cleared rather
        // than kept for a new instance, and its fixed pool's executor must end up shut down.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertTrue(((ExecutorService) model.getFixedPool().getExecutor()).isShutdown());
    }

    @Test
    public void readerWithOneKindReadsItAtOnce() {
        ShadowBuild.setModel("P1");
        flutter = new FlutterSide();
        // Only MSG is supported and no readCardType is given, so the switch is hidden and a card
        // is read at once.
        ReaderActivity screen = open("{\"deviceItem\":{\"isSupportReadMSG\":true}}", ReaderActivity.class).get();
        assertEquals(View.GONE, screen.findViewById(R.id.rg).getVisibility());
        card("MSG", "88");
        flutter.returnResult(screen, started);
        assertEquals("88", flutter.awaitEvent("reader").get("data").getAsString());
    }

    @Test
    public void readerShowsReadErrorsAndADeviceThatCannotRead() {
        ShadowBuild.setModel("P1");
        flutter = new FlutterSide();
        ReaderActivity screen = open(BOTH, ReaderActivity.class).get();
        // A null card value makes the screen show a toast beginning with the expected prefix, and
        // the screen stays open for another try.
        card("MSG", null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("读卡失败："));
        assertFalse(screen.isFinishing());

        // With model T2 the same config opens the reader, but after idling it only toasts the
        // message asserted below. The earlier screen is simply left open.
        ShadowBuild.setModel("T2");
        open(BOTH, ReaderActivity.class).get();
        FlutterSide.idle();
        assertEquals("设备不支持读卡", ShadowToast.getTextOfLatestToast());
    }

    /** A MIFARE Classic 1K tag whose sector 0 opens with keyB and whose block 2 holds BLOCK_2. */
    private static Intent tag(byte[] keyB) {
        // NfcA extras the Tag constructor reads for the tech at index 0. The second tech gets an
        // empty bundle.
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[] {4, 0});
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] {INfcTag.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("transceive")) {
                        byte[] cmd = (byte[]) args[1];
                        // An empty success reply is returned when the command starts 0x61, 0 and
                        // bytes 6 to 11 equal keyB. A command starting 0x30, 2 gets BLOCK_2.
                        // Anything else gets a null reply marked as failure.
                        byte[] reply = cmd[0] == 0x61 && cmd[1] == 0 && Arrays.equals(Arrays.copyOfRange(cmd, 6, 12), keyB)
                                ? new byte[0] : cmd[0] == 0x30 && cmd[1] == 2 ? BLOCK_2 : null;
                        return new TransceiveResult(reply == null ? TransceiveResult.RESULT_FAILURE : TransceiveResult.RESULT_SUCCESS, reply);
                    }
                    return method.getReturnType() == boolean.class ? true : method.getReturnType() == int.class ? 0 : null;
                });
        Tag tag = new Tag(new byte[] {1, 2, 3, 4}, new int[] {1, 8}, new Bundle[] {nfcA, new Bundle()}, 1, 1L, service);
        // Marks the tag as already connected to the tech with id 8, so a reader can transceive
        // without a separate connect.
        tag.setConnectedTechnology(8);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /**
     * Needs flutter to be created first, since it reads the host activity's package manager.
     * Hardware, the NFC feature and the adapter's enabled state all have to be set for a screen to
     * see a working or switched-off adapter.
     */
    private NfcAdapter nfc(boolean enabled) {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(flutter.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(flutter.activity);
        shadowOf(adapter).setEnabled(enabled);
        return adapter;
    }

    @Test
    public void nfcReaderReturnsSector0Block2AsTheCardNumber() {
        flutter = new FlutterSide();
        NfcAdapter adapter = nfc(true);
        ActivityController<NfcReaderActivity> controller = open("{\"deviceItem\":{\"isSupportReadNFC\":true}}", NfcReaderActivity.class);
        NfcReaderActivity screen = controller.get();
        // The screen must have turned on foreground dispatch on the adapter while opening.
        assertEquals(screen, shadowOf(adapter).getEnabledActivity());
        // A tag with the wrong key shows the auth toast and keeps the screen open. The right key
        // then finishes it with the card number.
        controller.newIntent(tag(new byte[] {1, 1, 1, 1, 1, 1}));
        assertEquals("Auth error", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        controller.newIntent(tag(KEY_B));
        assertTrue(screen.isFinishing());
        flutter.returnResult(screen, started);
        assertEquals("1234567890123456", flutter.awaitEvent("reader").get("data").getAsString());
    }

    @Test
    public void nfcReaderAsksToSwitchNfcOnAndTellsWhenThereIsNone() {
        flutter = new FlutterSide();
        // Hardware exists but the adapter is off, so the screen asks in a dialog rather than
        // reading.
        nfc(false);
        open("{\"deviceItem\":{\"isSupportReadNFC\":true}}", NfcReaderActivity.class).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("手机NFC开关未打开，是否现在去打开？", shadowOf(dialog).getMessage().toString());

        // With no hardware, NfcReaderActivity toasts one message. NfcReader1Activity, started
        // directly through its companion, toasts another.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        open("{\"deviceItem\":{\"isSupportReadNFC\":true}}", NfcReaderActivity.class).get();
        assertEquals("设备不支持NFC功能", ShadowToast.getTextOfLatestToast());
        NfcReader1Activity.Companion.startPageForResult(flutter.activity, flutter.activity.getREQUEST_READ_CARD());
        flutter.open(NfcReader1Activity.class, flutter.nextStarted());
        assertEquals("手机NFC功能没有打开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nfcReader1ReadsThroughNfcReadersLifecycleObserver() {
        flutter = new FlutterSide();
        NfcAdapter adapter = nfc(true);
        NfcReader1Activity.Companion.startPageForResult(flutter.activity, flutter.activity.getREQUEST_READ_CARD());
        started = flutter.nextStarted();
        ActivityController<NfcReader1Activity> controller = flutter.open(NfcReader1Activity.class, started);
        // Foreground dispatch follows the screen's lifecycle: it is turned on when the screen
        // resumes and off when it pauses, and back on for the tag sent after resume.
        assertEquals(controller.get(), shadowOf(adapter).getEnabledActivity());
        controller.pause();
        assertEquals(controller.get(), shadowOf(adapter).getDisabledActivity());
        controller.resume().newIntent(tag(KEY_B));
        flutter.returnResult(controller.get(), started);
        assertEquals("1234567890123456", flutter.awaitEvent("reader").get("data").getAsString());
        // Unlike the reader screen, this result carries no type extra.
        assertNull(shadowOf(controller.get()).getResultIntent().getExtras().get("type"));
    }
}
