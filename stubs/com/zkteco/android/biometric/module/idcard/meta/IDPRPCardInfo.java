// Stand-in for the ZKTeco ID-card SDK's data of a permanent residence card: name and number.
package com.zkteco.android.biometric.module.idcard.meta;

public class IDPRPCardInfo {
    private final String name;
    private final String id;

    public IDPRPCardInfo(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
