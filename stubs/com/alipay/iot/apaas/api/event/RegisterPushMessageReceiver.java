// Stand-in for the APaaS SDK's receiver of push events: hands the event's message to the callback.
package com.alipay.iot.apaas.api.event;

import com.alipay.iot.apaas.api.model.RegisterPushRequest;

public class RegisterPushMessageReceiver implements MessageReceiver {
    private final RegisterPushRequest.PushMessageCallback mCallback;

    public RegisterPushMessageReceiver(RegisterPushRequest.PushMessageCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceive(EventMessage message) {
        mCallback.onMeessageCome(message.data.getString("message"));
    }
}
