package com.dormevio.zhiyue.android.model.meta.user;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The third-party accounts bound to a user: vendor tag to open id.
 */
public class Vendors implements Serializable {
    final HashMap<String, String> bound = new HashMap<String, String>();

    public Vendors(Map<String, String> bound) {
        // A null map leaves no accounts bound. The entries are copied, so the caller's map may
        // change afterwards.
        if (bound != null) {
            this.bound.putAll(bound);
        }
    }

    public boolean isBound(String vendorTag) {
        return bound.containsKey(vendorTag);
    }
}
