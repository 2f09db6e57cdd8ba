package com.dormevio.zhiyue.android.model.meta.user;

/**
 * WeChat's OAuth access token answer (errcode and errmsg when refused).
 */
public class WxAccessToken {
    String access_token;
    /**
     * Field names follow WeChat's answer keys as they stand, snake case included.
     */
    int expires_in;
    String refresh_token;
    String openid;
    String scope;
    int errcode;
    String errmsg;
}
