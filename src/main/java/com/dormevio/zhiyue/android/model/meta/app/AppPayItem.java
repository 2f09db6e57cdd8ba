package com.dormevio.zhiyue.android.model.meta.app;

import java.io.Serializable;

/**
 * One pay channel the server offers: its id ("101" Alipay, "102" WeChat) and name.
 */
public class AppPayItem implements Serializable {

    /**
     * No setters, so both fields are read-only from outside the package.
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
