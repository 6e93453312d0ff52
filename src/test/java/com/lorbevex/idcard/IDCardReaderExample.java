/*
 * Reads two cards with IDCardReader's loop under Robolectric, with the serial root in a temporary
 * directory and the board model set first. The SAM id and the cards are set on the same-named SDK
 * class in the biometric package. The running loop reads each card put there, and putCard(null)
 * removes the card before the loop is stopped. Calls records every callback, and the final
 * assertion requires all of them to have run on the main looper.
 */
package com.lorbevex.idcard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zkteco.android.biometric.module.idcard.meta.IDCardInfo;
import com.zkteco.android.biometric.module.idcard.meta.IDPRPCardInfo;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * Example of the ID-card library: IDCardReader on an 800E (2290) board, whose reader (the ZKTeco
 * SDK stand-in) is on serial/ttyHS0; the example lays the cards on it.
 */
@RunWith(RobolectricTestRunner.class)
public class IDCardReaderExample {
    /**
     * IDCardReaderTest expects this same SAM id in its onSamId calls.
     */
    public static final String SAM = "05.01-20240605-0000000056";

    /** Records the reader's callbacks, marking any that did not come on the main thread. */
    public static class Calls implements IDCardReader.IDCardReadCallback {
        /**
         * The list is read by the test thread while callbacks may add to it, and
         * CopyOnWriteArrayList lets those happen together.
         */
        public final List<String> list = new CopyOnWriteArrayList<>();

        private void add(String call) {
            // On a thread without a looper, myLooper() returns null, which never equals the main
            // looper, so such calls are marked too.
            list.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "OFF MAIN ") + call);
            System.out.println("  " + call);
        }

        public void onSuccess(IDCardInfo info, int type) {
            add("onSuccess " + type + " " + info.getName() + " " + info.getId());
        }

        public void onSuccessPRP(IDPRPCardInfo info, int type) {
            add("onSuccessPRP " + type + " " + info.getName() + " " + info.getId());
        }

        public void onError(String error) {
            add("onError " + error);
        }

        public void onSamId(String samId) {
            add("onSamId " + samId);
        }

        /** Runs the main looper until a call starting with prefix arrives (10 s at most). */
        public void await(String prefix) throws InterruptedException {
            // The deadline is checked before each sleep, and the looper is idled after it so
            // callbacks posted meanwhile are delivered before the next check.
            long end = System.currentTimeMillis() + 10000;
            while (list.stream().noneMatch(c -> c.startsWith(prefix))) {
                assertTrue("no " + prefix + " in " + list, System.currentTimeMillis() < end);
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void readsTheCardsLaidOnTheReader() throws Exception {
        System.setProperty("serial.root", Files.createTempDirectory("serial").toString());
        ShadowBuild.setSystemOnChipModel("SM2290");
        com.zkteco.android.biometric.module.idcard.IDCardReader.setSamId(SAM);
        // The card is present before the loop starts, so the first pass can read it.
        com.zkteco.android.biometric.module.idcard.IDCardReader.putCard(new IDCardInfo("张三", "110101199003071234"));
        IDCardReader reader = IDCardReader.getInstance();
        Calls calls = new Calls();
        System.out.println("startReadCard (loop):");
        reader.startReadCard(calls);
        calls.await("onSuccess 1 张三");
        // The card is swapped while the loop runs; the passport-style card reports as type 2.
        com.zkteco.android.biometric.module.idcard.IDCardReader.putCard(new IDPRPCardInfo("ZHANG SAN", "931156199003070012"));
        calls.await("onSuccessPRP 2 ZHANG SAN");
        // The card is removed before stopping so no further read succeeds.
        com.zkteco.android.biometric.module.idcard.IDCardReader.putCard(null);
        System.out.println("stopReadCard:");
        reader.stopReadCard();
        // The sleep gives the reader thread time to finish, and idling delivers any callbacks it
        // posted before the main-thread check.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("activated on this board: " + reader.getActivationStatus());
        System.clearProperty("serial.root");
        assertTrue(calls.list.stream().noneMatch(c -> c.startsWith("OFF MAIN")));
    }
}
