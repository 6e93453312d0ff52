// Stand-in for the Sunmi P1's card reader: on a P1 (Build.MODEL) it reads the card that the example or a test puts on it.
package cn.com.pelribex.devices.readcard;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class ReaderShangMiP1 extends TcslReader {

    private static ReaderShangMiP1 sReading;
    private String mKind;

    public ReaderShangMiP1(Context context) {
        super(context);
    }

    @Override
    public void readM1() {
        read("M1");
    }

    @Override
    public void readMSG() {
        read("MSG");
    }

    private void read(String kind) {
        if (Build.MODEL == null || !Build.MODEL.contains("P1")) {
            notSupport();
            return;
        }
        mKind = kind;
        sReading = this;
        Log.i("Device", TAG + " waits for a " + kind + " card");
    }

    @Override
    public void cancel() {
        if (sReading == this) {
            sReading = null;
        }
    }

    /**
     * Hook: a card of kind "M1" (laid on) or "MSG" (swiped) holding data, or data null for a card
     * that can't be read. Only a read of that kind that is waiting sees it.
     */
    public static void putCard(String kind, String data) {
        Log.i("Device", "card " + kind + ": " + data);
        ReaderShangMiP1 reader = sReading;
        if (reader == null || !kind.equals(reader.mKind)) {
            return;
        }
        if (data == null) {
            reader.readError(kind + " card unreadable");
        } else {
            reader.readOk(data);
        }
    }
}
