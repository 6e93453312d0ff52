package com.lorbevex.rskdevices;

public final class R {
    private R() {
    }
}
