package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the WeChat pay answers, by order or grab id, until the pay screen takes them.
 */
public class OrderWxPayResultManager {

    /**
     * A later setItem for the same id replaces the earlier answer; getItem gives null once cleared
     * or never set.
     */
    final Map<String, ActionMessage> items = new HashMap<String, ActionMessage>();

    public void setItem(String id, ActionMessage result) {
        items.put(id, result);
    }

    public ActionMessage getItem(String id) {
        return items.get(id);
    }

    public void clear(String id) {
        items.remove(id);
    }
}
