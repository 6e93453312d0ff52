// Stand-in for the SanHe board API: GPIO and serial handle calls go to the log.
package android.zyapi;

import android.util.Log;

public class CommonApi {
    public void setGpioDir(int pin, int dir) {
        Log.i("Device", "gpio " + pin + " dir " + dir);
    }

    public void setGpioOut(int pin, int value) {
        Log.i("Device", "gpio " + pin + " out " + value);
    }

    public void closeCom(int fd) {
        Log.i("Device", "close com " + fd);
    }
}
