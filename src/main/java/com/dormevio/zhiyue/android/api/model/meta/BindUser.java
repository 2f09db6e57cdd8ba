package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The answer to binding a third-party account: whether a phone must be bound first, else the
 * session token and the user.
 */
public class BindUser {
    /**
     * Stays false when the answer leaves it out, as the primitive default.
     */
    boolean needBindPhone;
    String token;
    VoUserMe me;

    public boolean isNeedBindPhone() {
        return needBindPhone;
    }

    public VoUserMe getMe() {
        return me;
    }

    public String getToken() {
        return token;
    }
}
