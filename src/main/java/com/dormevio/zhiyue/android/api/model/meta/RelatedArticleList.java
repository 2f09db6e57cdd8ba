package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * Articles related to an article.
 */
public class RelatedArticleList implements Serializable {
}
