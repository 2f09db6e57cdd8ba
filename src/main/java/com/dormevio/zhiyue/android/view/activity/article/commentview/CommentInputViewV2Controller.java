/*
 * Adds image attachments and posting to the base comment input controller. An
 * ImageUploadController is wired to the view's take/peek image buttons and image list and reports
 * the image count to a badge. The post button turns the text and images into a
 * TextImageCommentDraft and runs a DraftUploaderTask, which uploads the images before it submits
 * the comment. The host activity must forward its onActivityResult here, or picked and taken
 * images never reach the upload controller. Posting, cancelling and clearing share replyMeta and
 * reset it to defaultReplyMeta.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.TextImageCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftImageUploadHelper;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.ImageUploadController;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import java.util.List;

import org.apache.http.HttpException;

/**
 * 评论输入框视图控制器
 */
public class CommentInputViewV2Controller extends CommentInputViewController {

    String grabCmtWords = null;
    boolean isGrab = false;
    /**
     * Request code for taking a photo, matched against requestCode in onActivityResult.
     */
    int TAKE_PICTURE_FLAG;
    /**
     * Request code for picking images, matched in onActivityResult; a successful pick replaces the
     * current images rather than adding to them.
     */
    int PEEK_PICTURE_FLAG;
    ImageUploadController imageUploadController;

    public CommentInputViewV2Controller(final ZhiyueActivity activity, final CommentInputViewV2 commentInputView,
            int LOGIN_FOR_COMMENT_FLAG, boolean needHide, ReplyMeta _defaultReplyMeta, int TAKE_PICTURE_FLAG,
            int PEEK_PICTURE_FLAG) {
        // Defaults the comment type to an article comment.
        this(activity, commentInputView, LOGIN_FOR_COMMENT_FLAG, needHide, _defaultReplyMeta, TAKE_PICTURE_FLAG,
                PEEK_PICTURE_FLAG, CommentDraft.COMMENT_TYPE_ARTICLE);
    }

    public CommentInputViewV2Controller(final ZhiyueActivity activity, final CommentInputViewV2 commentInputView,
            int LOGIN_FOR_COMMENT_FLAG, boolean needHide, ReplyMeta _defaultReplyMeta, int TAKE_PICTURE_FLAG,
            int PEEK_PICTURE_FLAG, String commentType) {
        super(commentInputView, LOGIN_FOR_COMMENT_FLAG, needHide, _defaultReplyMeta, commentType);
        this.TAKE_PICTURE_FLAG = TAKE_PICTURE_FLAG;
        this.PEEK_PICTURE_FLAG = PEEK_PICTURE_FLAG;
        ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
        // The thumbnail size is 85dp converted to pixels for this activity's screen density.
        imageUploadController = new ImageUploadController(activity, application.getSystemManager(),
                application.createScopedImageFetcher(), commentInputView.takeImageButton,
                commentInputView.peekImageButton, commentInputView.imageUploadList,
                DensityUtil.dp2px(activity, 85.0F), 9, false, TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG,
                new ImageUploadControllerBase.ImageChangeCallback() {
                    @Override
                    public void onNewCount(int max, int count) {
                        // Updates the count badge on every image change, e.g. count 3 shows "3"
                        // and count 0 hides the badge.
                        if (count > 0) {
                            commentInputView.numberView.setText("" + count);
                            commentInputView.numberView.setVisibility(View.VISIBLE);
                        } else
                            commentInputView.numberView.setVisibility(View.GONE);
                    }
                });

        commentInputView.setOnPostListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {

                final String text = commentInputView.getCommentText();
                final List<ImageDraftImpl> imageDraftList = imageUploadController.getImageInfos();
                // Text that is blank and no images returns before the button is disabled, so
                // nothing changes; whitespace text with one image still passes and is posted.
                if (StringUtils.isBlank(text) && (imageDraftList == null || imageDraftList.size() == 0)) {
                    Notice.notice(context, "评论内容不能为空");
                    return;
                }

                // Blocks repeated taps while the upload runs; onPostExecute turns the button back
                // on.
                commentInputView.enablePostButton(false);

                // The draft takes the current time and the article and comment ids from replyMeta,
                // so a reply goes to the comment chosen before replyMeta is reset at the end of
                // this click.
                TextImageCommentDraft draft = new TextImageCommentDraft(System.currentTimeMillis(), replyMeta.articleId,
                        replyMeta.commentId, text, imageDraftList, UploadStat.UN_PROCESS, commentType);

                // A blocked user only gets a notice; no task is started.
                if (VenderLoader.checkBlocked(zhiyueModel.getUser(), context)) {
                    Notice.notice(context, R.string.forum_comment_blocked_post_failed);
                } else {

                    final ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context.getApplicationContext();
                    // The toast view exists only in some layouts, so every use of it checks for
                    // null.
                    final View toastView = context.findViewById(R.id.tv_afn_toast);
                    if (null != toastView) {
                        toastView.setVisibility(View.VISIBLE);
                    }
                    DraftUploaderTask uploaderTask = new DraftUploaderTask(zhiyueModel, draft, context,
                            zhiyueApplication.getDraftManager(),
                            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)), false,
                            zhiyueApplication.getSystemManager(), new DraftUploaderTask.Callback() {

                                @Override
                                public void onPostExecute(boolean result, ActionMessage resp) {
                                    // Runs whether or not the post succeeded: the button comes
                                    // back and the toast hides. Only on success are the text and
                                    // images cleared and the callback told about the new comment.
                                    commentInputView.enablePostButton(true);
                                    if (null != toastView) {
                                        toastView.setVisibility(View.INVISIBLE);
                                    }
                                    if (result) {
                                        commentInputView.clear();
                                        imageUploadController.clearImages(false);
                                        if (callback != null)
                                            callback.onNewComment(resp);
                                    }
                                }

                                @Override
                                public ActionMessage upload() throws HttpException, DataParserException {
                                    // A new helper per upload; its imageText is filled while
                                    // images upload and is then passed to commentArticle, so image
                                    // upload must come first.
                                    DraftImageUploadHelper up = new DraftImageUploadHelper();
                                    ActionMessage rst = up.uploadAndGenSimpleText(zhiyueModel, draft.getImages());
                                    if (rst != null) {
                                        // 图片上传阶段已返回结果，直接返回
                                        return rst;
                                    } else {
                                        // 图片上传完成，提交评论本身
                                        rst = zhiyueModel.commentArticle(draft.getArticleId(), draft.getCommentId(),
                                                draft.getPostText(), false, up.imageText, draft.getCommentType());
                                        return rst;
                                    }
                                }
                            });
                    // Runs asynchronously; the lines below run at once, before the upload ends.
                    uploaderTask.execute();
                }

                // 清空回复对象
                replyMeta = defaultReplyMeta;

                // Hides the keyboard after every post attempt, whether blocked or not.
                ViewUtils.hideSoftInputMode(commentInputView.commentEdit, context, true);
            }
        });

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results for request codes this controller did not start.
        if (requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) {
            // A successful pick clears the old images first, so the new selection replaces them; a
            // taken photo is added to the existing ones.
            if (requestCode == PEEK_PICTURE_FLAG && resultCode == Activity.RESULT_OK)
                imageUploadController.clearImages(false);
            // The controller reads the picked or taken images from the result intent.
            imageUploadController.onActivityResult(requestCode, resultCode, data);
            List<ImageDraftImpl> imageDraftImplsList = imageUploadController.getImageInfos();
            // Opens the extra panel so newly attached images are visible; with no images the panel
            // is left as it is.
            if (imageDraftImplsList != null && imageDraftImplsList.size() > 0
                    && commentInputView instanceof CommentInputViewV2)
                ((CommentInputViewV2) commentInputView).setMoreViewPanelVisible(true);
        }
    }

    public List<ImageDraftImpl> getImageInfos() {
        // Gives callers the attached images, for example to save a draft.
        return imageUploadController.getImageInfos();
    }

    /**
     * 设置图片列表
     */
    public void setImageList(List<ImageDraftImpl> list) {
        // Restores attachments, e.g. from a saved draft; the count callback updates the badge.
        imageUploadController.setImageInfos(list);
    }

    public void setCommentContent(String text) {
        commentInputView.setCommentContent(text);
    }

    public void setIsGrab(boolean isGrab) {
        commentInputView.setIsGrab(isGrab);
    }

    public void setMoreViewPanelVisible(boolean show) {
        if (commentInputView instanceof CommentInputViewV2)
            ((CommentInputViewV2) commentInputView).setMoreViewPanelVisible(show);
    }

    /**
     * 如果评论框空白 则清空 其他情况隐藏输入区域
     */
    public void onCancelReplyComment() {// 根据输入内容和辅助内容，区分清除还是隐藏

        // Views that are not CommentInputViewV2 are left unchanged.
        if (commentInputView instanceof CommentInputViewV2) {
            final CommentInputViewV2 cIV2 = (CommentInputViewV2) commentInputView;
            final String text = cIV2.getCommentText();
            final List<ImageDraftImpl> imageDraftList = imageUploadController.getImageInfos();
            // An empty input is fully reset and the reply target goes back to the default;
            // otherwise the input is only hidden, so text, images and reply target stay for later.
            if (StringUtils.isBlank(text) && (imageDraftList == null || imageDraftList.size() == 0)) {
                cIV2.clear();
                replyMeta = defaultReplyMeta;
            } else {
                cIV2.hiddenAll();
                // ArticleForumNewActivity also hides the text line.
                if (context instanceof ArticleForumNewActivity)
                    commentInputView.setTextVisible(false);
            }
        }
    }

    /**
     * 清空输入内容、图片及回复对象
     */
    public void clearReplyComment() {
        // Text is cleared only on a V2 view, but images and the reply target below are cleared for
        // any view.
        if (commentInputView instanceof CommentInputViewV2) {
            CommentInputViewV2 cIV2 = (CommentInputViewV2) commentInputView;
            cIV2.clear();
        }
        // Clears the images; the count callback then hides the badge.
        imageUploadController.clearImages(false);
        // Later posts go back to the default reply target.
        replyMeta = defaultReplyMeta;
    }
}
