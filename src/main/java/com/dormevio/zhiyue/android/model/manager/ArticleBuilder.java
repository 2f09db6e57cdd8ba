package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;

/**
 * Builds Articles from what the server returns.
 */
public class ArticleBuilder {

    /** The Article of a grab, with its content, the user's stat and read count. */
    public static Article make(ArticleMeta grab, ArticleContent content, UserStat userStat, int read) {
        // Only the grab's id, title, share text, image id, share URL, amount and fee, and the
        // given read count, go in; every other argument is null, zero or false.
        Article article = new Article(grab.getId(), null, grab.getTitle(), 0, 0, null, grab.getShareText(), null,
                grab.getImageId(), 0, grab.getShareUrl(), 0, 0, 0, 0, 0, 0, 0, null, 0, null, null, 0, null, null,
                null, 0, null, null, null, null, null, 0, 0, 0, 0, grab.getAmount(), grab.getFee(), 0, null, 0, null,
                read, 0, 0, null, false, 0, 0);
        article.setContent(content);
        article.setUserStat(userStat);
        return article;
    }
}
