// Stand-in for the JPush SDK: a custom (pass-through) message.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;

    public CustomMessage(String message) {
        this.message = message;
    }
}
