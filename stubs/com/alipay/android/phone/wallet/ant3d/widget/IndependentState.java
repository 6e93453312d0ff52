// Stand-in for the Ant3D SDK's IndependentState: whether the SDK runs on its own rather than inside the wallet's framework; this app hosts it on its own.
package com.alipay.android.phone.wallet.ant3d.widget;

public class IndependentState {
    public static volatile boolean sIndependent = true;

    public static boolean independent() {
        return sIndependent;
    }
}
