package com.dormevio.zhiyue.android.model.meta.user;

/**
 * A user's contact details: name, address and mobile.
 */
public class Contact {
    /**
     * No constructor or accessors, so the fields are reached only from this package.
     */
    String cnName;
    String address;
    String mobile;
}
