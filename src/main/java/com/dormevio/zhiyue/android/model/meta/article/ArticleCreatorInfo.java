package com.dormevio.zhiyue.android.model.meta.article;

import java.io.Serializable;

/**
 * How to reach an article's creator.
 */
public class ArticleCreatorInfo implements Serializable {
}
