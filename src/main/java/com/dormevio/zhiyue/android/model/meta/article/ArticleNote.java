package com.dormevio.zhiyue.android.model.meta.article;

import java.io.Serializable;

/**
 * A note attached to an article.
 */
public class ArticleNote implements Serializable {
}
