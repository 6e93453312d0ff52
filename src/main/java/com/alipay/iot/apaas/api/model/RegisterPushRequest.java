/*
 * Asks for push messages to be turned on or off, optionally for one appId. It carries appId and
 * open in the Bundle and names RegisterPushResponse as its reply type. When opened with a callback
 * set, it supplies a receiver whose event name includes the appId.
 */
package com.alipay.iot.apaas.api.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.iot.apaas.api.annotation.RequestType;
import com.alipay.iot.apaas.api.event.MessageReceiver;
import com.alipay.iot.apaas.api.event.Messageable;
import com.alipay.iot.apaas.api.event.RegisterPushMessageReceiver;

/**
 * RegisterPushRequest
 */
@RequestType(method = "push")
public class RegisterPushRequest extends BaseAPaaSRequest implements Messageable {

    public String appId;

    public boolean open;

    private PushMessageCallback onPushMessageCallback;

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putString("appId", appId);
        bundle.putBoolean("open", open);
        return bundle;
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        // Missing keys read as an empty appId and open = false.
        appId = bundle.getString("appId", "");
        open = bundle.getBoolean("open", false);
    }

    @Override
    public String getRespClazz() {
        return RegisterPushResponse.class.getName();
    }

    public void setOnPushMessageCallback(PushMessageCallback onPushMessageCallback) {
        this.onPushMessageCallback = onPushMessageCallback;
    }

    @Override
    public MessageReceiver getMessageReceiver() {
        // A receiver is made only when the request opens pushes and a callback is set. A closing
        // request returns null, and each call makes a new receiver.
        if (open && onPushMessageCallback != null) {
            return new RegisterPushMessageReceiver(onPushMessageCallback);
        }
        return null;
    }

    @Override
    public String getName() {
        // For example, appId "a1" gives "apaas_event_type_push_message" followed by "a1"; a null
        // or empty appId gives the bare prefix.
        return "apaas_event_type_push_message" + (TextUtils.isEmpty(appId) ? "" : appId);
    }

    @Override
    public boolean checkArgs() {
        // Any state passes, including a null appId.
        return true;
    }

    public interface PushMessageCallback {
        void onMeessageCome(String message);
    }
}
