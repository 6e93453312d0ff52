// Stand-in for the xMedia engine's ErrorInfo: a result code (0 is success) and its message.
package com.ant.phone.xmedia.params;

public class ErrorInfo {
    public int mCode;
    public String mMsg;

    public ErrorInfo(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }
}
