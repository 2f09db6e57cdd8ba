package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * A user as shown beside content.
 */
public class UserInfo implements Serializable {
}
