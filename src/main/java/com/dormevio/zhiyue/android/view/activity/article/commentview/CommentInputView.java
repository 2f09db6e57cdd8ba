/*
 * Wires a comment bar: a text box with an emoticon panel and a post button. When recording and
 * cancel overlays are supplied, it also adds a hold-to-record voice mode that toggles against the
 * keyboard layout. The constructor looks up child views under root and installs click, focus and
 * touch listeners; finished text or audio goes to the single OnCommentPostListener set by the
 * host. Touching the record button starts a per-listener AudioRecorderImpl, a one-second Handler
 * loop updates the seconds labels, a large vertical move shows the cancel overlay, and lifting
 * either posts or discards. Several branches lay out differently for ArticleForumNewActivity and
 * OrderCommentsActivity contexts.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderCommentsActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCommentInfoActivity;

import java.io.File;

/**
 * 评论输入插件
 */
public class CommentInputView {

    /**
     * Receives finished input. The text form is called by the post button. The audio form is
     * called when the record button is released or when the recorder reaches its length limit, and
     * it passes the current edit text along.
     */
    public interface OnCommentPostListener {
        /**
         * 发送一般评论
         */
        public void onPost(String text);

        /**
         * 发送音频评论
         */
        public void onPost(String audioFileName, long duration, String text);
    }

    final InputMethodManager imm;
    final Context context;
    final RelativeLayout audioRecordingView;
    final RelativeLayout audioRecordingCancelView;
    final View root;
    View recordBg;
    /**
     * Stays null unless both overlay views are given and root contains comment_voice; while null,
     * the voice toggle branches do nothing.
     */
    LinearLayout layoutCommentWithVoice = null;
    final LinearLayout layoutCommentWithKeyboard;

    protected final EmoticonTextEdit commentEdit;
    final LinearLayout emoticonPanel;
    EmoticonTextEdit.ArticleKeyDownBack callback;

    Button postButton;
    Button recordButton;
    TextView recordText;

    /**
     * Touch Y of the last ACTION_DOWN on the record button, compared against later move and up
     * positions.
     */
    float yLastDown;
    /**
     * Vertical distance, in MotionEvent pixel coordinates, past which a held recording counts as
     * cancelled. For example, down at 400 and move to 230 gives 170, which is over 150, so the
     * cancel overlay appears.
     */
    float yDistanceLimit = 150;

    OnCommentPostListener commentPostListener;
    View.OnTouchListener audioOnRecordListener;

    /**
     * When true, Switch refuses to open voice mode and shows a notice instead.
     */
    boolean isGrab = false;

    /**
     * 构造一个文章评论输入控件
     */
    public CommentInputView(View root, String savedTextComment, RelativeLayout recordingView, RelativeLayout cancelView,
                            View recordBg, EmoticonTextEdit.ArticleKeyDownBack callback) {
        this.context = root.getContext();
        this.root = root;
        this.recordBg = recordBg;
        this.callback = callback;
        this.audioRecordingView = recordingView;
        this.audioRecordingCancelView = cancelView;
        layoutCommentWithKeyboard = (LinearLayout) root.findViewById(R.id.comment_keyboard);
        // Voice mode is wired only when both overlays exist; otherwise the switch and record
        // buttons get no listeners from this class.
        if (null != cancelView && null != recordingView) {
            if (null != root.findViewById(R.id.comment_voice)) {
                layoutCommentWithVoice = (LinearLayout) root.findViewById(R.id.comment_voice);
            }
            // Starts in keyboard mode with the voice layout hidden.
            layoutCommentWithKeyboard.setVisibility(View.VISIBLE);
            if (null != layoutCommentWithVoice) {
                layoutCommentWithVoice.setVisibility(View.GONE);
            }
            // One Switch instance serves both buttons; it picks the direction from the voice
            // layout's current visibility.
            Switch s = new Switch();
            root.findViewById(R.id.btn_switch_to_voice).setOnClickListener(s);
            if (null != layoutCommentWithVoice) {
                root.findViewById(R.id.btn_switch_to_keyboard).setOnClickListener(s);
            }
            initAudioCommentRecorder();
        } else {
            layoutCommentWithVoice = null;
        }
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        commentEdit = (EmoticonTextEdit) root.findViewById(R.id.text);
        // The caller's key-down callback is forwarded to the edit box.
        commentEdit.setCallBack(callback);
        if (StringUtils.isNotBlank(savedTextComment)) {
            commentEdit.setText(savedTextComment);
        }
        emoticonPanel = (LinearLayout) root.findViewById(R.id.comment_emoticon_input_panel);
        layoutCommentWithKeyboard.findViewById(R.id.btn_open_emoticon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the panel. Opening it also calls hideSoftInputMode with true on the edit
                // box; closing it also closes subclass panels through hiddenOthers.
                if (emoticonPanel.getVisibility() == View.GONE) {
                    emoticonPanel.setVisibility(View.VISIBLE);
                    ViewUtils.hideSoftInputMode(commentEdit, context, true);
                } else {
                    emoticonPanel.setVisibility(View.GONE);
                    hiddenOthers();
                }
            }
        });

        // Any focus change, whether gained or lost, closes the emoticon panel and subclass panels.
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                emoticonPanel.setVisibility(View.GONE);
                hiddenOthers();
            }
        });

        postButton = (Button) root.findViewById(R.id.post_comment);
        postButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String comment = commentEdit.getText().toString();
                // Only zero-length text is refused, so whitespace-only text still posts. The box
                // is cleared only after a listener receives the text; with no listener set, the
                // text stays.
                if (comment.length() > 0) {
                    ViewUtils.hideSoftInputMode(commentEdit, context, true);
                    if (commentPostListener != null) {
                        commentPostListener.onPost(comment);
                        commentEdit.setText("");
                    }
                } else {
                    Notice.notice(context, "评论内容不能为空");
                }
            }
        });
    }

    /**
     * 隐藏可能的其他面板
     */
    protected void hiddenOthers() {

    }

    public void setIsGrab(boolean isGrab) {
        this.isGrab = isGrab;
    }

    /**
     * 隐藏表情面板
     */
    public void hiddenAll() {
        emoticonPanel.setVisibility(View.GONE);
    }

    /**
     * 设置输入插件可见(包括输入框或者按钮等)
     */
    public void setVisible(boolean isVisible) {
        root.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setTextVisible(boolean isVisible) {
        commentEdit.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取评论输入控件所处的视图上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * 用户点击某个评论中的回复, 当前评论插件需要对应也有所响应，包括显示输入框,
     * 并且提示用户当前界面执行了回复操作。
     */
    public void beginReply(String tip) {
        // The tip becomes a hint in VipMessageCommentInfoActivity. Elsewhere it replaces the text
        // with the cursor at its end, so a 6-character tip leaves the selection at 6.
        if (StringUtils.isNotBlank(tip)) {
            if (context instanceof VipMessageCommentInfoActivity) {
                commentEdit.setHint(tip);
            } else {
                commentEdit.setText(tip);
                commentEdit.setSelection(tip.length());
            }
        }
        // Focus is requested both before and after the box is made focusable in touch mode.
        // hideSoftInputMode is then called with false, unlike the true passed when posting or
        // opening the emoticon panel.
        commentEdit.requestFocus();
        commentEdit.setFocusable(true);
        postButton.setEnabled(true);
        commentEdit.setFocusableInTouchMode(true);
        commentEdit.requestFocus();
        commentEdit.findFocus();
        ViewUtils.hideSoftInputMode(commentEdit, context, false);
    }

    /**
     * content must be non-null, since its length sets the cursor position.
     */
    public void setCommentContent(String content) {
        commentEdit.setText(content);
        commentEdit.setSelection(content.length());
    }

    public void setOnCommentPostListener(OnCommentPostListener onCommentPostListener) {
        this.commentPostListener = onCommentPostListener;
    }

    public void setEditOnTouchListener(final View.OnTouchListener editOnTouchListener) {
        // Wraps the caller's listener, which runs first. Then the emoticon panel, subclass panels
        // and voice layout are closed and focus returns to the box. Returning false leaves the
        // event to the edit box's own handling.
        commentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (null != editOnTouchListener) {
                    editOnTouchListener.onTouch(view, motionEvent);
                }
                emoticonPanel.setVisibility(View.GONE);
                hiddenOthers();
                if (null != layoutCommentWithVoice) {
                    layoutCommentWithVoice.setVisibility(View.GONE);
                }
                commentEdit.requestFocus();
                return false;
            }
        });
    }

    public void setFocus() {
        commentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) commentEdit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
        // shown may hide it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setAudioOnRecordListener(View.OnTouchListener audioOnRecordListener) {
        this.audioOnRecordListener = audioOnRecordListener;
    }

    public void setEditorActionListener(TextView.OnEditorActionListener l) {
        commentEdit.setOnEditorActionListener(l);
    }

    public void onEmojiconClicked(Emoticon emojicon) {
        // Inserts the chosen emoticon into the box; the backspace method below deletes through the
        // same helper.
        EmotionInputFragment.input(commentEdit, emojicon);
    }

    public void onEmoticonBackspaceClicked(View v) {
        EmotionInputFragment.backspace(commentEdit);
    }

    private void initAudioCommentRecorder() {
        // In these two activities the record button sits inside the voice layout; elsewhere it is
        // looked up anywhere under root.
        if (context instanceof ArticleForumNewActivity || context instanceof OrderCommentsActivity) {
            if (null != layoutCommentWithVoice) {
                recordButton = (Button) layoutCommentWithVoice.findViewById(R.id.btn_record);
            }
        } else {
            if (null != root.findViewById(R.id.btn_record)) {
                recordButton = (Button) root.findViewById(R.id.btn_record);
            }
        }

        if (null != root.findViewById(R.id.text_record_notice)) {
            recordText = (TextView) root.findViewById(R.id.text_record_notice);
        }

        final Animation anim_show = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        final SystemManagers systemManager = ((ZhiyueApplication) context.getApplicationContext()).getSystemManager();

        if (null != recordButton) {
            recordButton.setOnTouchListener(new View.OnTouchListener() {

                // One recorder per installed listener. Its file path is the app audio directory
                // plus the current millis at the time the listener was created.
                AudioRecorderImpl audioRecorder = new AudioRecorderImpl(systemManager.getAppAudioDir());

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A host record listener acts as a gate: the recording logic runs only when
                    // that listener is absent or returns true. This method always returns false,
                    // so the button's own touch handling still runs.
                    if (audioOnRecordListener == null || audioOnRecordListener.onTouch(v, event)) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                if (recordText != null) {
                                    recordText.setVisibility(View.GONE);
                                }

                                if (recordBg != null) {
                                    recordBg.setVisibility(View.VISIBLE);
                                }

                                audioRecordingView.setVisibility(View.VISIBLE);
                                audioRecordingView.startAnimation(anim_show);
                                audioRecorder.startRecording();
                                // Starts the seconds counter at 0; it keeps ticking while the
                                // recorder is running.
                                updateSeconds(0, audioRecorder);
                                yLastDown = event.getY();
                                break;
                            }

                            case MotionEvent.ACTION_MOVE: {
                                // Once the recorder has stopped, for example after an error or the
                                // length limit, moves no longer switch overlays.
                                if (!audioRecorder.isStop()) {
                                    float y;
                                    try {
                                        y = event.getY();
                                    } catch (Exception e) {
                                        y = 0;
                                    }
                                    if (Math.abs(y - yLastDown) > yDistanceLimit) {
                                        audioRecordingView.setVisibility(View.INVISIBLE);
                                        audioRecordingCancelView.setVisibility(View.VISIBLE);
                                    } else {
                                        audioRecordingView.setVisibility(View.VISIBLE);
                                        audioRecordingCancelView.setVisibility(View.INVISIBLE);
                                    }
                                }
                                break;
                            }

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL: {
                                if (recordText != null) {
                                    recordText.setVisibility(View.VISIBLE);
                                }

                                if (recordBg != null) {
                                    recordBg.setVisibility(View.GONE);
                                }

                                audioRecordingView.setVisibility(View.INVISIBLE);
                                audioRecordingCancelView.setVisibility(View.INVISIBLE);
                                // Re-running setup installs a new touch listener on the record
                                // button, with a fresh recorder and file name, for the next press.
                                // This listener still holds the current recorder for the rest of
                                // this event.
                                initAudioCommentRecorder();

                                if (!audioRecorder.isStop()) {
                                    // Duration is read before the recorder is stopped.
                                    long duration = audioRecorder.getDuration();
                                    audioRecorder.stopRecording();
                                    float y;
                                    try {
                                        y = event.getY();
                                    } catch (Exception e) {
                                        y = 0;
                                    }
                                    // A release beyond the distance limit discards the recording:
                                    // nothing is posted and the text stays in the box.
                                    if (Math.abs(y - yLastDown) > yDistanceLimit) {

                                    } else {
                                        if (commentPostListener != null) {
                                            String comment = commentEdit.getText().toString();
                                            // Short recordings are dropped. A duration of 1 posts
                                            // nothing; a duration of 2 or more sends the file
                                            // name, duration and text to the listener and clears
                                            // the box.
                                            if (duration >= 2) {
                                                commentPostListener.onPost(audioRecorder.getCurFileName(), duration,
                                                        comment);
                                                commentEdit.setText("");
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Toggles between keyboard and voice layouts: a hidden voice layout means switch to voice, a
     * visible one means return to keyboard.
     */
    private class Switch implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (null != layoutCommentWithVoice) {
                if (layoutCommentWithVoice.getVisibility() == View.GONE) {
                    if (isGrab) {
                        Notice.notice(context, "有密令的抢楼不支持语音回复");
                    } else {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        // In these two activities the keyboard layout stays visible beside the
                        // voice layout; elsewhere the voice layout replaces it.
                        if (context instanceof ArticleForumNewActivity || context instanceof OrderCommentsActivity) {
                            layoutCommentWithKeyboard.setVisibility(View.VISIBLE);
                        } else {
                            layoutCommentWithKeyboard.setVisibility(View.GONE);
                        }
                        emoticonPanel.setVisibility(View.GONE);
                        hiddenOthers();
                        layoutCommentWithVoice.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Returning to the keyboard re-enables the box and post button and toggles the
                    // soft keyboard.
                    commentEdit.setEnabled(true);
                    postButton.setEnabled(true);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    if (context instanceof ArticleForumNewActivity || context instanceof OrderCommentsActivity) {
                        layoutCommentWithKeyboard.setVisibility(View.VISIBLE);
                    } else {
                        layoutCommentWithKeyboard.setVisibility(View.VISIBLE);
                    }
                    layoutCommentWithVoice.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Recorder whose output path is fixed at construction from the directory and current millis.
     * Its listener reports errors and handles the length limit.
     */
    private class AudioRecorderImpl extends AudioRecorder {

        public AudioRecorderImpl(File dir) {
            super(dir + File.separator + System.currentTimeMillis());
            setListener(new Listener() {

                @Override
                public void onError(String error_msg) {
                    recordErrorHandle(AudioRecorderImpl.this, error_msg);
                }

                @Override
                public void onDurationReached() {
                    // Reaching the limit posts at once, without the duration check used on
                    // release, then stops the recorder. With no listener set, nothing is posted
                    // but the recorder still stops.
                    Notice.notice(context, "达到最大录音长度60s");
                    if (!(context instanceof ArticleForumNewActivity || context instanceof OrderCommentsActivity)) {
                        // The record button's label is reset only outside the two voice-layout
                        // activities.
                        Button btn = (Button) root.findViewById(R.id.btn_record);
                        btn.setText(R.string.hold_to_talk);
                    }
                    audioRecordingView.setVisibility(View.INVISIBLE);
                    audioRecordingCancelView.setVisibility(View.INVISIBLE);
                    if (!isStop()) {
                        long duration = getDuration();
                        if (commentPostListener != null) {
                            String comment = commentEdit.getText().toString();
                            commentPostListener.onPost(mFileName, duration, comment);
                            commentEdit.setText("");
                        }
                        stopRecording();
                    }
                }
            });
        }
    }

    /**
     * Writes the count with an apostrophe suffix, so 3 shows as 3', to both the start and cancel
     * labels. It then schedules itself one second later with duration + 1 while the recorder runs;
     * a stopped recorder ends the chain.
     */
    private void updateSeconds(final int duration, final AudioRecorderImpl audioRecorderImpl) {
        if (context instanceof ArticleForumNewActivity || context instanceof OrderCommentsActivity) {
            ((TextView) layoutCommentWithVoice.findViewById(R.id.record_start_seconds)).setText("" + duration + "'");
            ((TextView) layoutCommentWithVoice.findViewById(R.id.record_cancel_seconds)).setText("" + duration + "'");
        } else {
            ((TextView) audioRecordingView.findViewById(R.id.record_start_seconds)).setText("" + duration + "'");
            ((TextView) audioRecordingCancelView.findViewById(R.id.record_cancel_seconds)).setText("" + duration
                    + "'");
        }
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!audioRecorderImpl.isStop()) {
                    updateSeconds(duration + 1, audioRecorderImpl);
                }
            }
        }, 1000);
    }

    /**
     * Stops the recorder and hides the recording overlay before showing the error text.
     */
    private void recordErrorHandle(AudioRecorder audioRecorder, String error_msg) {
        audioRecorder.stopRecording();
        audioRecordingView.setVisibility(View.INVISIBLE);
        Notice.notice(context, error_msg);
    }

    public void setInputLimit(int count) {
        // Replaces any existing filters on the box with a single length cap; with count 140, input
        // beyond 140 characters is cut off.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(count)};
        commentEdit.setFilters(filters);
    }
}
