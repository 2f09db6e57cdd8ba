package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * An advertisement shown with an article.
 */
public class Ad implements Serializable {
}
