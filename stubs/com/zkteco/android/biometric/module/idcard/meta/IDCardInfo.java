// Stand-in for the ZKTeco ID-card SDK's data of a resident identity card: name and number.
package com.zkteco.android.biometric.module.idcard.meta;

public class IDCardInfo {
    private final String name;
    private final String id;

    public IDCardInfo(String name, String id) {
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
