package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

import java.util.List;

/**
 * The server's answer to a pay-parameter request: code 0 with the channel's parameters, or a
 * code and message.
 */
public class OrderPayParams extends ActionMessage {

    /**
     * May be null; the getter does not replace it with an empty list.
     */
    List<OrderPayParam> queryParams;

    public List<OrderPayParam> getQueryParams() {
        return queryParams;
    }
}
