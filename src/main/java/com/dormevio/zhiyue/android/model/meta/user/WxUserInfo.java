package com.dormevio.zhiyue.android.model.meta.user;

/**
 * WeChat's user-info answer (errcode and errmsg when refused).
 */
public class WxUserInfo {
    String openid;
    String nickname;
    int sex;
    String headimgurl;
    /**
     * An int, so an answer without errcode reads as 0.
     */
    int errcode;
    String errmsg;
}
