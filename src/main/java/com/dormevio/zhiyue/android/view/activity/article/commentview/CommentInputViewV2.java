/*
 * Adds to CommentInputView a "more" panel with take-photo and select-photo buttons and an image
 * list, plus a post button and a counter button. The constructor wires the open-more button, and
 * the emoticon button inside that panel, so that opening one panel hides the others and the soft
 * keyboard. The overrides of hiddenAll, hiddenOthers and beginReply add the more panel and hint
 * handling on top of the base behaviour. clear resets the text, hint and attached images, then
 * hides every panel.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderCommentsActivity;

public class CommentInputViewV2 extends CommentInputView {

    public interface Callback {
        void onPostClick(String text);
    }

    final View moreViewPanel;

    public LinearLayout imageUploadList;
    public final View takeImageButton;
    public final View peekImageButton;

    public Button numberView;

    public CommentInputViewV2(View root, String resevedString, RelativeLayout layoutCommentWithAudio, RelativeLayout audioRecordingCancelView, View recordBg, EmoticonTextEdit.ArticleKeyDownBack articleKeyDownBack) {
        super(root, resevedString, layoutCommentWithAudio, audioRecordingCancelView, recordBg, articleKeyDownBack);

        moreViewPanel = root.findViewById(R.id.comment_more_input_panel);
        numberView = (Button) root.findViewById(R.id.cue_number);
        // When opened, the more panel hides the emoticon panel, the voice layout (if one exists)
        // and the soft keyboard. When closed, a layout that has a false_comment_keyboard
        // placeholder shows it in place of the edit box.
        layoutCommentWithKeyboard.findViewById(R.id.btn_open_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreViewPanel.getVisibility() == View.GONE) {
                    moreViewPanel.setVisibility(View.VISIBLE);
                    emoticonPanel.setVisibility(View.GONE);
                    if (null != layoutCommentWithVoice)
                        layoutCommentWithVoice.setVisibility(View.GONE);
                    ViewUtils.hideSoftInputMode(commentEdit, context, true);
                } else {
                    moreViewPanel.setVisibility(View.GONE);
                    if (root.findViewById(R.id.false_comment_keyboard) != null) {
                        root.findViewById(R.id.false_comment_keyboard).setVisibility(View.VISIBLE);
                        commentEdit.setVisibility(View.GONE);
                    }
                }
            }
        });

        moreViewPanel.findViewById(R.id.btn_open_emoticon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening emoticons closes the more panel and the keyboard. Closing them hides
                // only the emoticon panel.
                if (emoticonPanel.getVisibility() == View.GONE) {
                    emoticonPanel.setVisibility(View.VISIBLE);
                    moreViewPanel.setVisibility(View.GONE);
                    ViewUtils.hideSoftInputMode(commentEdit, context, true);
                } else {
                    emoticonPanel.setVisibility(View.GONE);
                }
            }
        });

        takeImageButton = moreViewPanel.findViewById(R.id.btn_take_photo);
        peekImageButton = moreViewPanel.findViewById(R.id.btn_select_photo);
        imageUploadList = (LinearLayout) moreViewPanel.findViewById(R.id.post_img_holder);


    }

    public void setOnPostListener(View.OnClickListener listener) {
        // The post button is looked up by id from root on every call, so the layout must contain
        // post_comment.
        Button postButton = (Button) root.findViewById(R.id.post_comment);
        postButton.setOnClickListener(listener);
    }

    public void enablePostButton(boolean isEnabled) {
        Button postButton = (Button) root.findViewById(R.id.post_comment);
        if (isEnabled) {

            postButton.setEnabled(true);
        } else {
            postButton.setEnabled(false);
        }
    }

    public String getCommentText() {
        return commentEdit.getText().toString();
    }

    @Override
    public void hiddenAll() {
        super.hiddenAll();
        moreViewPanel.setVisibility(View.GONE);

        // The voice layout is hidden only in these two activities; in others it keeps the state
        // the base class left.
        if (null != layoutCommentWithVoice) {
            if (context instanceof ArticleForumNewActivity
                    || context instanceof OrderCommentsActivity) {
                layoutCommentWithVoice.setVisibility(View.GONE);
            }
        }
    }

    public void clear() {
        this.commentEdit.setText("");
        this.commentEdit.setEnabled(true);

        // The empty hint depends on the activity: ArticleForumNewActivity gets the owner-reply
        // hint, and every other activity gets the post-reply hint.
        if (this.context instanceof ArticleForumNewActivity) {
            commentEdit.setHint(context.getString(R.string.hint_reply_owner));
        } else {
            commentEdit.setHint(context.getString(R.string.hint_reply_post));
        }

        // Removes the attached image views so that the next comment starts with none.
        imageUploadList.removeAllViews();

        this.hiddenAll();
    }

    @Override
    protected void hiddenOthers() {
        super.hiddenOthers();
        moreViewPanel.setVisibility(View.GONE);
    }

    @Override
    public void beginReply(String resevedString) {
        super.beginReply(resevedString);

        // A blank reserved string keeps the current hint and text. Otherwise the hint shows it,
        // and the text is emptied with the cursor at position 0.
        if (StringUtils.isNotBlank(resevedString)) {
            commentEdit.setHint(resevedString);
            commentEdit.setText("");
            commentEdit.setSelection(0);
        }
    }

    public void setMoreViewPanelVisible(boolean visible) {
        if (visible) {
            moreViewPanel.setVisibility(View.VISIBLE);
        } else {
            moreViewPanel.setVisibility(View.GONE);

        }
    }
}
