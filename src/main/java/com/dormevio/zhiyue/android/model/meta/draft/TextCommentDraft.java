/*
 * Adds a share flag to a text draft; DraftUploadService passes isShare() to commentArticle when
 * posting.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * A text comment, possibly shared on.
 */
public class TextCommentDraft extends CommentDraft {

    final boolean share;

    public TextCommentDraft(long time, String articleId, String commentId, String text, boolean share,
            UploadStat uploadStat) {
        // Without a given type, the draft is an article comment, with COMMENT_TYPE_ARTICLE as its
        // type.
        this(time, articleId, commentId, text, share, uploadStat, COMMENT_TYPE_ARTICLE);
    }

    public TextCommentDraft(long time, String articleId, String commentId, String text, boolean share,
            UploadStat uploadStat, String commentType) {
        super(articleId, commentId, text, uploadStat, commentType);
        this.share = share;
    }

    public boolean isShare() {
        return share;
    }
}
