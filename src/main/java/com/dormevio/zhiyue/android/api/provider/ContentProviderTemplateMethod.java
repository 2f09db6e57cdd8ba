package com.dormevio.zhiyue.android.api.provider;

/**
 * How a request is answered: LOCAL_FIRST from the kept local copy of that request when there is
 * one, else fetched and kept; REMOTE_FIRST always fetched (and kept).
 */
public class ContentProviderTemplateMethod {

    /**
     * Only LOCAL_FIRST changes behaviour in ZhiyueApi.sendKept; a null type acts like
     * REMOTE_FIRST.
     */
    public enum ExcuteType {
        LOCAL_FIRST, REMOTE_FIRST
    }
}
