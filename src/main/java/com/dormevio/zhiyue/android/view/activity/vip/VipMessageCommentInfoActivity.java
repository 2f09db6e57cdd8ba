/*
 * Builds the comment input from the layout's views and a controller that posts replies to the id
 * from the ARTICLE_ID extra. Each posted comment's message becomes a notice. Unlike the article
 * forum screen, the controller gets no Activity, no picture request codes and no back-key
 * callback.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputView;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;

/**
 * A message's comment screen: comments on it with text and voice.
 */
public class VipMessageCommentInfoActivity extends ZhiyueActivity {

    /**
     * Same key string as the article forum screen's extra, so the same id extra can start either
     * screen.
     */
    public static final String ARTICLE_ID = "articleId";
    static final int LOGIN_FOR_COMMENT = 1;

    CommentInputView commentInputView;
    CommentInputViewController commentInputViewController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_message_comment_info);
        commentInputView = new CommentInputView(findViewById(R.id.comment_input), null,
                (RelativeLayout) findViewById(R.id.audio_recording),
                (RelativeLayout) findViewById(R.id.audio_recording_cancel), findViewById(R.id.record_bg), null);
        commentInputViewController = new CommentInputViewController(commentInputView, LOGIN_FOR_COMMENT, false,
                new CommentInputViewController.ReplyMeta(null, getIntent().getStringExtra(ARTICLE_ID), null));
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
        // Only the sign-in result is handled, by turning off the SNS bind prompt; no result is
        // passed on to the controller.
        if (requestCode == LOGIN_FOR_COMMENT) {
            commentInputViewController.setSnsBindShow(false);
        }
    }

    public void onEmoticonClick(View view) {
        // The view must be a TextView; its text becomes the emoticon handed to the controller.
        commentInputViewController.onEmojiconClicked(new Emoticon(((TextView) view).getText().toString()));
    }

    public void onEmoticonBackspace(View view) {
        commentInputViewController.onEmoticonBackspaceClicked(view);
    }
}
