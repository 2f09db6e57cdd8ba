package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * An article's comments as the server sends them.
 */
public class CommentBvos implements Serializable {
}
