package com.jallelin.printerlibrary;

/**
 * Bill print job for ESC.billPrinter: onInput sends the bill's commands and returns its id;
 * onPrintStatus gets the result (0 printed, -1 nothing to print, -2 failed or timed out, -3 paper
 * out, -4 unknown reply).
 */
public interface IPrinterCall {
    int onInput();

    void onPrintStatus(int code, int id, String message);
}
