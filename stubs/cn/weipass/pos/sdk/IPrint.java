// Stand-in for the WangPOS (weipass) SDK's print interface: gravity and the print event listener.
package cn.weipass.pos.sdk;

public interface IPrint {
    enum Gravity { LEFT, CENTER, RIGHT }

    interface OnEventListener {
        void onEvent(int eventType, String result);
    }
}
