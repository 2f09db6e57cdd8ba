package com.dormevio.zhiyue.android.model.meta.clip;

import java.io.Serializable;

/**
 * One clip (a section of the app) as the server sends it: its id and the name its menu item shows.
 */
public class ClipMeta implements Serializable {
    /**
     * No setters; both fields are read-only from outside the package.
     */
    String id;
    String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
