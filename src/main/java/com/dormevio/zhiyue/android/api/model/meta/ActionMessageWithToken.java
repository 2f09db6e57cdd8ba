package com.dormevio.zhiyue.android.api.model.meta;

/**
 * An action's answer that also signs the user in: the new session token and the user.
 */
public class ActionMessageWithToken extends ActionMessage {
    /**
     * A blank token leaves the current session token in place; see ZhiyueModel.signedIn.
     */
    String token;
    VoUserMe me;

    public String getToken() {
        return token;
    }

    public VoUserMe getMe() {
        return me;
    }
}
