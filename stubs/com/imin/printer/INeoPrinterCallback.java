// Stand-in for the iMin printer SDK's callback: PrinterHelper reports a committed job's result through it.
package com.imin.printer;

import android.os.RemoteException;

public interface INeoPrinterCallback {
    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String value) throws RemoteException;

    void onRaiseException(int code, String msg) throws RemoteException;

    void onPrintResult(int code, String msg) throws RemoteException;
}
