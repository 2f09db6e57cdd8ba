/*
 * Connects a CommentInputView to sign-in, block checks and comment uploads. The constructor wires
 * the view's touch, editor-action and post listeners. Each listener calls isNotAnonymous, which
 * starts login when there is no signed-in user, and then VenderLoader.checkBlocked, before it
 * builds a draft. Drafts take their article and comment ids from replyMeta, which beginReplyMeta
 * points at a reply target and each post-listener call resets to defaultReplyMeta. Posts from the
 * post listener upload through a DraftUploaderTask that reports to the optional Callback, while
 * the keyboard send action hands its draft to DraftUploadService instead.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderCommentsActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import org.apache.http.HttpException;

public class CommentInputViewController {
    /**
     * Target of a comment: the hint text shown in the input, and the article and comment ids
     * copied into each draft. All fields are final, and the getters return the same values as the
     * public fields.
     */
    public static class ReplyMeta {
        public final String resevedText;
        public final String articleId;
        public final String commentId;

        public ReplyMeta(String resevedText, String articleId, String commentId) {
            this.resevedText = resevedText;
            this.articleId = articleId;
            this.commentId = commentId;
        }

        public String getCommentId() {
            return commentId;
        }

        public String getResevedText() {
            return resevedText;
        }

        public String getArticleId() {
            return articleId;
        }

    }

    /**
     * Set to true by isNotAnonymous when it sends the user to login, and also through
     * setSnsBindShow. While it is true the touch listener returns false; in this class only
     * setSnsBindShow can set it back to false.
     */
    boolean snsBindShow = false;
    final Activity context;
    final CommentInputView commentInputView;
    final int LOGIN_FOR_COMMENT_FLAG;
    final boolean needHide;
    final ZhiyueModel zhiyueModel;
    /**
     * Read when an event fires, not when a listener is created. It becomes defaultReplyMeta again
     * after every post-listener call and after a refused beginReplyMeta.
     */
    ReplyMeta replyMeta = null;
    final ReplyMeta defaultReplyMeta;
    Callback callback = null;
    /**
     * Passed into the audio draft and the post-listener text draft; the keyboard-send draft is
     * built without it.
     */
    String commentType = CommentDraft.COMMENT_TYPE_ARTICLE;

    public interface Callback {
        public void onNewComment(ActionMessage actionMessage);
    }

    public CommentInputViewController(CommentInputView commentInputView, int LOGIN_FOR_COMMENT_FLAG, boolean needHide,
                                      ReplyMeta defaultReplyMeta) {
        // The cast needs the view to sit in an Activity, which VipLoginActivity.startForResult and
        // the notices use.
        this.context = (Activity) commentInputView.getContext();
        this.commentInputView = commentInputView;
        this.LOGIN_FOR_COMMENT_FLAG = LOGIN_FOR_COMMENT_FLAG;
        this.needHide = needHide;
        ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
        zhiyueModel = application.getZhiyueModel();
        this.defaultReplyMeta = defaultReplyMeta;
        // The edit box ignores the return value; the recorder records only when it is true, so
        // only a signed-in, unblocked user records, and not while the bind prompt is showing.
        // isNotAnonymous also opens login and sets snsBindShow as a side effect.
        View.OnTouchListener editOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Because of short-circuit order, while snsBindShow is true neither the login
                // launch nor the block check runs again on each touch.
                if (snsBindShow || !isNotAnonymous() || VenderLoader.checkBlocked(zhiyueModel.getUser(), context)) {
                    return false;
                }

                return true;
            }
        };

        commentInputView.setEditOnTouchListener(editOnTouchListener);
        commentInputView.setAudioOnRecordListener(editOnTouchListener);
        commentInputView.setEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning true consumes the IME action. A blocked user's action is consumed
                // without a draft; an anonymous user, any other action, or blank text returns
                // false.
                if (isNotAnonymous()) {
                    if (VenderLoader.checkBlocked(zhiyueModel.getUser(), context))
                        return true;

                    // Keyboards that show either a Send or a Done key both submit the comment.
                    boolean send = actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE;
                    if (send) {
                        String commentText = v.getText().toString();
                        if (StringUtils.isNotBlank(commentText)) {
                            // This path does not hide the view, reset replyMeta or notify the
                            // Callback, because the draft goes to DraftUploadService rather than
                            // to a DraftUploaderTask.
                            TextCommentDraft draft = new TextCommentDraft(System.currentTimeMillis(),
                                    replyMeta.articleId, replyMeta.commentId,
                                    commentText, false, UploadStat.UN_PROCESS);

                            DraftUploadService.start(context, draft, false);
                            return true;

                        } else {
                            Notice.notice(context, "评论内容不能为空");
                        }
                    }

                }
                return false;
            }
        });

        commentInputView.setOnCommentPostListener(new CommentInputView.OnCommentPostListener() {
            @Override
            public void onPost(String audioFile, long duration, String text) {
                // Whatever happens in this method (anonymous user, blocked user, invalid file or
                // upload started), the view is hidden and replyMeta is reset at the end.
                if (isNotAnonymous()) {
                    if (!VenderLoader.checkBlocked(zhiyueModel.getUser(), context)) {

                        // The duration is sent as a decimal string, so 5300 becomes "5300", and
                        // the format is always "m4a".
                        final AudioCommentDraft audioCommentDraft = new AudioCommentDraft(System.currentTimeMillis(),
                                replyMeta.articleId, replyMeta.commentId, text, "m4a", audioFile, duration + "",
                                UploadStat.UN_PROCESS, commentType);

                        // An invalid audio file only shows a notice. No task starts and the
                        // Callback is not called.
                        if (audioCommentDraft.isFileValid()) {
                            ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
                            new DraftUploaderTask(zhiyueModel, audioCommentDraft, context,
                                    application.getDraftManager(),
                                    (NotificationManager) application
                                            .getSystemService(Context.NOTIFICATION_SERVICE),
                                    false, application.getSystemManager(), new DraftUploaderTask.Callback() {

                                @Override
                                public ActionMessage upload() throws HttpException, DataParserException {

                                    // Runs inside the DraftUploaderTask. A null comment maps to
                                    // code -1; otherwise the code is 0 and the comment is
                                    // serialized to JSON in extra. If serialization throws, extra
                                    // stays unset but the code is still 0.
                                    ArticleComment articleComment = zhiyueModel.uploadAudio(
                                            audioCommentDraft.getAudioFile(), audioCommentDraft.getCommentType(),
                                            audioCommentDraft.getDuration(), audioCommentDraft.getArticleId(),
                                            audioCommentDraft.getCommentId(), audioCommentDraft.getPostText());

                                    ActionMessage actionMessage = null;
                                    if (articleComment == null) {
                                        actionMessage = new ActionMessage(-1, "上传失败");
                                    } else {
                                        actionMessage = new ActionMessage(0, "上传成功");
                                        try {
                                            String extra = JsonWriter.writeValue(articleComment);
                                            actionMessage.setExtra(extra);
                                        } catch (Exception e) {
                                        }
                                    }
                                    return actionMessage;
                                }

                                @Override
                                public void onPostExecute(boolean isOk, ActionMessage result) {
                                    // The result is passed on unchanged whether isOk is true or
                                    // false, and is skipped only when no Callback is set.
                                    if (callback != null) {
                                        callback.onNewComment(result);
                                    }
                                }

                            }).execute();
                        } else {
                            if (context != null) {

                                // These two activities show the notice centred; every other
                                // activity uses the default notice.
                                if (context instanceof ArticleForumNewActivity
                                        || context instanceof OrderCommentsActivity) {
                                    Notice.noticeCustom(context,
                                            context.getString(R.string.audio_file_invalid), Gravity.CENTER, 0, 0);
                                } else {
                                    Notice.notice(context,
                                            context.getString(R.string.audio_file_invalid));
                                }
                            }
                        }
                    }
                }

                // Hides the view only when needHide is set; otherwise setVisible keeps it shown.
                setVisible(false);
                replyMeta = defaultReplyMeta;
            }

            @Override
            public void onPost(String text) {
                if (isNotAnonymous()) {
                    if (!VenderLoader.checkBlocked(zhiyueModel.getUser(), context)) {
                        // Unlike the keyboard path, this one does not check for blank text before
                        // building the draft.
                        final TextCommentDraft draft = new TextCommentDraft(System.currentTimeMillis(), replyMeta.articleId,
                                replyMeta.commentId, text, false, UploadStat.UN_PROCESS, commentType);

                        ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
                        new DraftUploaderTask(zhiyueModel, draft, context, application.getDraftManager(),
                                (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE),
                                false, application.getSystemManager(), new DraftUploaderTask.Callback() {

                            @Override
                            public ActionMessage upload() throws HttpException,
                                    DataParserException {
                                ActionMessage actionMessage = zhiyueModel.commentArticle(
                                        draft.getArticleId(), draft.getCommentId(), draft.getPostText(),
                                        draft.isShare(), "", draft.getCommentType());
                                return actionMessage;
                            }

                            @Override
                            public void onPostExecute(boolean isOk, ActionMessage result) {
                                if (callback != null) {
                                    callback.onNewComment(result);
                                }
                            }

                        }).execute();
                    }
                }

                setVisible(false);
                replyMeta = defaultReplyMeta;

            }
        });

        // Assigned last, but the listeners read replyMeta only when an event fires, so they always
        // see this value.
        replyMeta = defaultReplyMeta;
    }

    public CommentInputViewController(CommentInputView commentInputView, int LOGIN_FOR_COMMENT_FLAG, boolean needHide,
                                      ReplyMeta defaultReplyMeta, String commentType) {
        this(commentInputView, LOGIN_FOR_COMMENT_FLAG, needHide, defaultReplyMeta);
        // Works after the delegated constructor because the post listeners read commentType only
        // at post time.
        this.commentType = commentType;
    }


    public void setSnsBindShow(boolean snsBindShow) {
        this.snsBindShow = snsBindShow;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns false and resets to the default target for an anonymous or blocked user. Login
     * starts at most once per call, since the second isNotAnonymous call only runs after the first
     * has returned true.
     */
    public boolean beginReplyMeta(ReplyMeta replyMeta) {
        boolean result;
        if (!isNotAnonymous() || (isNotAnonymous() && VenderLoader.checkBlocked(zhiyueModel.getUser(), context))) {
            this.replyMeta = defaultReplyMeta;
            result = false;
        } else {
            // Only ArticleForumNewActivity forces the text input to show before the reply begins.
            if (context instanceof ArticleForumNewActivity) {
                commentInputView.setTextVisible(true);
            }
            this.replyMeta = replyMeta;
            commentInputView.beginReply(replyMeta.resevedText);
            result = true;
        }
        return result;
    }

    /**
     * Hides the view only when both needHide and visible are false. For example, needHide false
     * with setVisible(false) still shows it.
     */
    public void setVisible(boolean visible) {
        if (needHide && !visible) {
            commentInputView.setVisible(visible);
        } else {
            commentInputView.setVisible(true);
        }
    }

    public void setTextVisible(boolean isVisible) {
        commentInputView.setTextVisible(isVisible);
    }


    public void onEmojiconClicked(Emoticon emojicon) {
        this.commentInputView.onEmojiconClicked(emojicon);
    }


    public void onEmoticonBackspaceClicked(View v) {
        this.commentInputView.onEmoticonBackspaceClicked(v);
    }


    /**
     * Has side effects on failure: it sets snsBindShow, shows a notice and starts login for result
     * with LOGIN_FOR_COMMENT_FLAG, so the caller's activity result can recognise the login.
     */
    protected boolean isNotAnonymous() {
        User user = zhiyueModel.getUser();
        if (user == null || user.isAnonymous()) {
            snsBindShow = true;
            Notice.notice(context, "必须先登录才能评论");
            VipLoginActivity.startForResult(context, LOGIN_FOR_COMMENT_FLAG);
            return false;
        }

        return true;
    }

    public ReplyMeta getReplyMeta() {
        return this.replyMeta;
    }

    /**
     * Compares references, so a different ReplyMeta with the same field values counts as not the
     * default.
     */
    public boolean isDefaultReplayMeta() {
        return this.replyMeta == defaultReplyMeta;
    }

    public ReplyMeta getDefaultReplayMeta() {
        return this.defaultReplyMeta;
    }

    public void setInputLimit(int limit) {
        commentInputView.setInputLimit(limit);
    }
}
