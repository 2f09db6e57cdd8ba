package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * An item on sale in an article.
 */
public class SellItem implements Serializable {
}
