package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * A user as shown beside content: id, name and avatar.
 */
public class UserInfo implements Serializable {
    String id;
    String name;
    String avatar;
}
