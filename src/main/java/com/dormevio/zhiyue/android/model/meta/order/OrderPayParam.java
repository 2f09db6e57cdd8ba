package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * One signed pay parameter: key k, value v.
 */
public class OrderPayParam implements Serializable {

    /**
     * Kept as the strings given; neither is checked here.
     */
    String k;
    String v;

    public String getK() {
        return k;
    }

    public String getV() {
        return v;
    }
}
