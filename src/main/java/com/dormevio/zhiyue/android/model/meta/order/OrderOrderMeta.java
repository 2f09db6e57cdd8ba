package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * A placed order.
 */
public class OrderOrderMeta implements Serializable {
}
