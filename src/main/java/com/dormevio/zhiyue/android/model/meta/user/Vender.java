package com.dormevio.zhiyue.android.model.meta.user;

/**
 * A third-party account provider, named by its tag.
 */
public class Vender {
    /**
     * The key Vendors.isBound checks for a bound Sina Weibo account.
     */
    public static final String SINA_WEIBO_TAG = "sina";
}
