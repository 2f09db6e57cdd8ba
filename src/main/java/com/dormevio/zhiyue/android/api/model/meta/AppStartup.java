package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The answer that starts a signed-in session: result 0 on success, else a message; the session
 * token and the user.
 */
public class AppStartup {
    /**
     * Unlike ActionMessage, success is read from result, not code. 0 means success, and it is also
     * the value when the field is missing.
     */
    int result;
    String message;
    String token;
    VoUserMe me;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public VoUserMe getMe() {
        return me;
    }
}
