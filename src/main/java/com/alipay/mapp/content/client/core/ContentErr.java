/*
 * Lists the error results the client reports, each a numeric code with a short message. toString
 * renders both, and the initializer and API pass that string as the error text. For example,
 * INVALID_PARAM.toString() gives "(1001, invalid param)". Codes in the 1000s cover init, service
 * and display errors; 2001 is speech download and 3001 is speech session.
 */
package com.alipay.mapp.content.client.core;

public enum ContentErr {
    SDK_NOT_INIT(1000, "sdk not initialized"),
    INVALID_PARAM(1001, "invalid param"),
    BIND_CONTENTSERVICE_FAIL(1002, "bind content service fail"),
    INVOKE_CONTENTSERVICE_FAIL(1003, "invoke content service fail"),

    NETWORK_RPC_INIT_FAIL(1004, "network rpc init fail"),
    NETWORK_MQTT_INIT_FAIL(1005, "network mqtt init fail"),
    NETWORK_LOGGER_INIT_FAIL(1006, "network logger init fail"),

    IOTSDK_INIT_FAIL(1007, "alipay unisdk init fail"),

    INCOMPATIBLE_SERVICE(1008, "incompatible client and service"),
    INVOKE_MODE_ERROR(1009, "invoke mode error"),
    CONTENT_NOT_AVAILABLE(1010, "content not available"),
    DISPLAY_FAIL(1011, "display fail"),

    SPEECH_PLAY_DOWNLOAD_FAIL(2001, "speech download fail"),

    SPEECH_SESSION_FAIL(3001, "start speech session fail");

    public int errCode;
    public String errMsg;

    ContentErr(int code, String msg) {
        errCode = code;
        errMsg = msg;
    }

    public int getCode() {
        return errCode;
    }

    public String getMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        return String.format("(%d, %s)", this.errCode, this.errMsg);
    }
}
