package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * The comment a comment quotes.
 */
public class CommentQuoteBvo implements Serializable {
}
