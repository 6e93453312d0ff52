// Stand-in for the Sunmi printer service (woyou.aidlservice.jiuiv5): Stub is the service the host binds; it prints to the log (tag "Device") and to the print record.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface IWoyouService extends IInterface {
    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    void printTextWithFont(String text, String typeface, float fontSize, ICallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

    void lineWrap(int n, ICallback callback) throws RemoteException;

    void printBarCode(String data, int symbology, int height, int width, int textPosition, ICallback callback) throws RemoteException;

    /** The printer service: what it prints goes to {@link #printed} (and printed bitmaps to {@link #bitmaps}). */
    class Stub extends Binder implements IWoyouService {
        public static final List<String> printed = Collections.synchronizedList(new ArrayList<>());
        public static final List<Bitmap> bitmaps = Collections.synchronizedList(new ArrayList<>());
        private static volatile boolean paperOut;
        private int alignment;

        /** Physical input: the paper state. Without paper nothing is printed and each callback hears a failed run. */
        public static void setPaperOut(boolean out) {
            paperOut = out;
        }

        /**
         * Unlike the asInterface that AIDL generates, which wraps a binder from another process in
         * a proxy, this casts the binder directly, so any binder that is not a Stub throws
         * ClassCastException.
         */
        public static IWoyouService asInterface(IBinder binder) {
            return (IWoyouService) binder;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private void print(String line, ICallback callback) throws RemoteException {
            if (paperOut) {
                Log.i("Device", "sunmi printer: out of paper, not printed: " + line);
            } else if (line != null) {
                printed.add(line);
                Log.i("Device", "sunmi printer: " + line);
            }
            if (callback != null) {
                callback.onRunResult(!paperOut);
            }
        }

        @Override
        public void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
            StringBuilder hex = new StringBuilder();
            for (byte b : data) {
                hex.append(String.format("%02x", b));
            }
            print(data.length == 0 ? null : "raw " + hex, callback);
        }

        @Override
        public void setAlignment(int alignment, ICallback callback) throws RemoteException {
            this.alignment = alignment;
            print(null, callback);
        }

        @Override
        public void printTextWithFont(String text, String typeface, float fontSize, ICallback callback) throws RemoteException {
            String line = text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
            print("text size=" + fontSize + " align=" + alignment + ": " + line, callback);
        }

        @Override
        public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
            if (!paperOut) {
                bitmaps.add(bitmap);
            }
            print("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " align=" + alignment, callback);
        }

        @Override
        public void lineWrap(int n, ICallback callback) throws RemoteException {
            print("feed " + n, callback);
        }

        @Override
        public void printBarCode(String data, int symbology, int height, int width, int textPosition, ICallback callback) throws RemoteException {
            print("bar symbology=" + symbology + " align=" + alignment + ": " + data, callback);
        }
    }
}
