/*
 * Fixes a comment's target, text and type when the draft is built. Only the upload state can
 * change later, and DraftManager.update reads that state to decide whether the draft is kept.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import java.io.Serializable;

/**
 * A comment waiting to be posted: its target article (and comment, for a reply), its text, type
 * and upload state.
 */
public class CommentDraft implements Serializable {

    /**
     * The default type used by the shorter TextCommentDraft constructor.
     */
    public static final String COMMENT_TYPE_ARTICLE = "article";

    final String articleId;
    final String commentId;
    final String postText;
    final String commentType;
    /**
     * Not final, so setUploadStat can move a draft between UN_PROCESS, SUCCEED and FAILED;
     * DraftManager.update lets a draft go once it reads SUCCEED.
     */
    UploadStat uploadStat;

    public CommentDraft(String articleId, String commentId, String postText, UploadStat uploadStat, String commentType) {
        this.articleId = articleId;
        this.commentId = commentId;
        this.postText = postText;
        this.uploadStat = uploadStat;
        this.commentType = commentType;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getPostText() {
        return postText;
    }

    public String getCommentType() {
        return commentType;
    }

    public UploadStat getUploadStat() {
        return uploadStat;
    }

    public void setUploadStat(UploadStat uploadStat) {
        this.uploadStat = uploadStat;
    }
}
