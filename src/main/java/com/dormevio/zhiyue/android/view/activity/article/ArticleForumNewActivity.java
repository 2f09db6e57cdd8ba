/*
 * Builds the comment input from the layout's views and hands it to a controller, along with the
 * article id from the launching intent and three request codes. Each posted comment's message
 * becomes a notice. Results of screens started for those codes come back through onActivityResult
 * and all go to the controller, and the emoticon handlers pass taps to it too.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;

/**
 * An article's forum screen: comments on the article with text, pictures and voice.
 */
public class ArticleForumNewActivity extends ZhiyueActivity {

    /**
     * Extra key read in onCreate; a missing extra leaves the article id in the ReplyMeta null.
     */
    public static final String ARTICLE_ID = "articleId";
    /**
     * onActivityResult tells results apart by these codes, so they must stay distinct, or a
     * picture result would also turn off the bind prompt.
     */
    static final int LOGIN_FOR_COMMENT = 1;
    static final int TAKE_PICTURE = 2;
    static final int PEEK_PICTURE = 3;

    CommentInputViewV2 commentInputView;
    CommentInputViewV2Controller commentInputViewController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_forum_new);
        // The back-key callback reads commentInputViewController, which is assigned only on the
        // next statement; that works because a key press is handled only after onCreate returns.
        commentInputView = new CommentInputViewV2(findViewById(R.id.comment_input), null,
                (RelativeLayout) findViewById(R.id.audio_recording),
                (RelativeLayout) findViewById(R.id.audio_recording_cancel), findViewById(R.id.record_bg),
                new EmoticonTextEdit.ArticleKeyDownBack() {
                    @Override
                    public void onKeyDownBack() {
                        commentInputViewController.onCancelReplyComment();
                    }
                });
        commentInputViewController = new CommentInputViewV2Controller(this, commentInputView, LOGIN_FOR_COMMENT,
                false, new CommentInputViewController.ReplyMeta(null, getIntent().getStringExtra(ARTICLE_ID), null),
                TAKE_PICTURE, PEEK_PICTURE);
        commentInputViewController.setCallback(new CommentInputViewController.Callback() {
            @Override
            public void onNewComment(ActionMessage actionMessage) {
                notice(actionMessage.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a sign-in started for commenting, the SNS bind prompt is turned off before the
        // controller sees the result.
        if (requestCode == LOGIN_FOR_COMMENT) {
            commentInputViewController.setSnsBindShow(false);
        }
        // Every result, the sign-in one included, is passed on.
        commentInputViewController.onActivityResult(requestCode, resultCode, data);
    }

    public void onEmoticonClick(View view) {
        // The view must be a TextView; its text becomes the emoticon that is inserted.
        commentInputViewController.onEmojiconClicked(new Emoticon(((TextView) view).getText().toString()));
    }

    public void onEmoticonBackspace(View view) {
        commentInputViewController.onEmoticonBackspaceClicked(view);
    }
}
