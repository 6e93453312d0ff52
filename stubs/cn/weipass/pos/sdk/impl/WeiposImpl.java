// Stand-in for the WangPOS SDK entry point: hands out the one lattice printer.
package cn.weipass.pos.sdk.impl;

import cn.weipass.pos.sdk.LatticePrinter;

public class WeiposImpl {
    private static final WeiposImpl INSTANCE = new WeiposImpl();
    private final LatticePrinter printer = new LatticePrinter();

    public static WeiposImpl as() {
        return INSTANCE;
    }

    public LatticePrinter openLatticePrinter() {
        return printer;
    }
}
