/*
 * Holds one like count that starts at zero and is only read here.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import java.io.Serializable;

/**
 * An article's counts.
 */
public class ArticleStat implements Serializable {
    int likeCount;

    public int getLikeCount() {
        return likeCount;
    }
}
