/*
 * Connects the user to the messaging client with a token and the user's id. The client's connected
 * and error events are passed on to the caller's success and failure callbacks.
 */
package com.dormevio.zhiyue.android.utils.im;

import com.dormevio.zhiyue.android.model.meta.user.User;

import im.client.ImClient;

/**
 * Signs the user in to the messaging service.
 */
public class RongCloudWrapper {

    public interface ConnectCallback {
        void onSuccess();

        void onFailed();
    }

    public static void connect(String imToken, User user, final ConnectCallback callback) {
        // The callback is not null-checked. It runs on whatever thread the client uses for its
        // listener.
        ImClient.connect(imToken, user.getId(), new ImClient.Listener() {
            @Override
            public void onConnected() {
                callback.onSuccess();
            }

            @Override
            public void onError() {
                callback.onFailed();
            }
        });
    }
}
