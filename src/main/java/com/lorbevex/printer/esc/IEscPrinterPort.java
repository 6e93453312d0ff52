/*
 * Byte-level open, close, read, write and buffer-clearing contract that EscPosPrinter uses for all
 * printer I/O.
 */
package com.lorbevex.printer.esc;

public interface IEscPrinterPort {
    boolean open();
    void close();
    boolean isConnected();
    int write(byte[] data, int length);
    int read(byte[] out, int maxLen);
    int read(byte[] out, int maxLen, int timeoutMs);
    void clearInputBuffer();
    void clearOutputBuffer();
}
