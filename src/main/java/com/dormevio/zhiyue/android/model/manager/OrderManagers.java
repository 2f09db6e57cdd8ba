/*
 * Owns one pay-result store, created with this object, and hands out that same instance each time.
 */
package com.dormevio.zhiyue.android.model.manager;

/**
 * The order managers.
 */
public class OrderManagers {

    final OrderWxPayResultManager orderWxPayResultManager = new OrderWxPayResultManager();

    public OrderWxPayResultManager getOrderWxPayResultManager() {
        return orderWxPayResultManager;
    }
}
