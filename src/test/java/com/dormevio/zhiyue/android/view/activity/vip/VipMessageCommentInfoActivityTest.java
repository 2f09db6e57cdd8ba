/*
 * Drives the comment screen for one article against the test server. Each test instance gets a
 * fresh article id, so counts of kept comments see only this test's posts. The covered paths are:
 * text posting after a forced login, keyboard send and done actions routed through
 * DraftUploadService, voice comments recorded by holding the record button, the emoticon panel,
 * replies, and a blocked user. The static helpers simulate touches and time on the main looper,
 * and put bytes into each new recording file. The server's comment list is the final check.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController.ReplyMeta;
import com.dormevio.zhiyue.apiserver.CommentEndpoints;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VipMessageCommentInfoActivityTest {

    /**
     * nanoTime keeps the id distinct across tests that share the server's comment store.
     */
    final String articleId = "msg" + System.nanoTime();

    VipMessageCommentInfoActivity start() throws Exception {
        TestSupport.server();
        return Robolectric.buildActivity(VipMessageCommentInfoActivity.class,
                new Intent().putExtra(VipMessageCommentInfoActivity.ARTICLE_ID, articleId)).setup().get();
    }

    /** The comments the server keeps for the article, once there are count. */
    public static List<ObjectNode> kept(String articleId, int count) {
        // Posting is asynchronous, so this waits for the exact count before reading; a count that
        // is never reached fails inside waitFor.
        TestSupport.waitFor(() -> CommentEndpoints.comments(articleId).size() == count);
        return CommentEndpoints.comments(articleId);
    }

    public static void touch(View view, int action, float y) {
        // Each event uses down time 0 and x 10; only the action and y vary, since y decides
        // whether a drag counts.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    /** Presses the record button; a recording file stands in for the microphone. */
    public static void press(View button) throws Exception {
        // ACTION_DOWN starts a recording; the new, still-empty file in the audio dir is the one
        // being recorded.
        touch(button, MotionEvent.ACTION_DOWN, 400);
        for (File recording : TestSupport.app().getSystemManager().getAppAudioDir().listFiles(f -> f.length() == 0)) {
            // Writing "voice" gives the recording bytes that later come back from the server
            // upload.
            try (FileOutputStream out = new FileOutputStream(recording)) {
                out.write("voice".getBytes());
            }
        }
    }

    /** Holds the record button for some seconds and lets go at upY. */
    public static void holdToTalk(View button, int seconds, float upY) throws Exception {
        press(button);
        for (int i = 0; i < seconds; i++) {
            // Advancing one second at a time lets the recording's timer see each second pass.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // A MOVE before the UP puts the finger at upY, so the release is judged at that height.
        touch(button, MotionEvent.ACTION_MOVE, upY);
        touch(button, MotionEvent.ACTION_UP, upY);
    }

    @Test
    public void postsTextImeAndVoiceComments() throws Exception {
        VipMessageCommentInfoActivity activity = start();
        EditText text = activity.findViewById(R.id.text);
        text.setText("你好");
        activity.findViewById(R.id.post_comment).performClick();
        assertEquals("必须先登录才能评论", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipLoginActivity.class.getName(), login.getComponent().getClassName());
        // After signing in, delivering the login result brings the screen back to a state where
        // posting works.
        TestSupport.signIn();
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        text.setText("你好");
        activity.findViewById(R.id.post_comment).performClick();
        assertEquals("你好", kept(articleId, 1).get(0).get("text").asText());
        TestSupport.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

        // Both SEND and DONE post; each queues DraftUploadService, which Robolectric only records,
        // so the test builds and runs it by hand.
        for (int action : new int[] {EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_DONE}) {
            text.setText("键盘" + action);
            text.onEditorAction(action);
            Robolectric.buildService(DraftUploadService.class, shadowOf(activity).getNextStartedService()).create()
                    .startCommand(0, 1);
        }
        // The third kept comment is the DONE one, so posts keep their order.
        assertEquals("键盘" + EditorInfo.IME_ACTION_DONE, kept(articleId, 3).get(2).get("text").asText());

        // Switching to voice hides the keyboard row.
        activity.findViewById(R.id.btn_switch_to_voice).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.comment_keyboard).getVisibility());
        text.setText("语音附言");
        // Held 2 seconds and released at y 300, 100px above the press: far enough to count as a
        // finger move, not far enough to cancel.
        holdToTalk(activity.findViewById(R.id.btn_record), 2, 300);
        ObjectNode voice = kept(articleId, 4).get(3);
        // Expected: type 1, 2 seconds, the typed text sent along as a note, and floor "4" as the
        // article's fourth comment.
        assertEquals(Arrays.asList(1, 2, "语音附言", "4"), Arrays.asList(voice.get("type").asInt(),
                voice.get("second").asInt(), voice.get("text").asText(), voice.get("floor").asText()));
        assertEquals("voice", new String(TestSupport.server().getState().getUpload(voice.get("audioId").asText())));
    }

    @Test
    public void voiceNeedsTwoSecondsAndNoDragAndStopsAtSixty() throws Exception {
        VipMessageCommentInfoActivity activity = start();
        TestSupport.signIn();
        activity.findViewById(R.id.btn_switch_to_voice).performClick();
        View record = activity.findViewById(R.id.btn_record);
        // One second is too short, so nothing is posted.
        holdToTalk(record, 1, 400);
        touch(record, MotionEvent.ACTION_DOWN, 400);
        // Dragging up to y 230 (170px above the press) shows the cancel notice.
        touch(record, MotionEvent.ACTION_MOVE, 230);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.audio_recording_cancel).getVisibility());
        touch(record, MotionEvent.ACTION_UP, 400);
        // Three seconds is long enough, but letting go at y 230 cancels it; the count of zero
        // covers all three attempts.
        holdToTalk(record, 3, 230);
        assertEquals(0, CommentEndpoints.comments(articleId).size());

        press(record);
        // Still held after 60 seconds, the recording stops by itself and posts with 60 as its
        // length.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(60, kept(articleId, 1).get(0).get("second").asInt());
    }

    @Test
    public void blockedUserEmoticonsAndReply() throws Exception {
        VipMessageCommentInfoActivity activity = start();
        EditText text = activity.findViewById(R.id.text);
        ViewGroup panel = activity.findViewById(R.id.comment_emoticon_input_panel);
        activity.findViewById(R.id.btn_open_emoticon).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        text.setText("ab");
        // With the cursor after "a", the first emoticon goes in at the cursor: "a😀b".
        text.setSelection(1);
        panel.getChildAt(0).performClick();
        assertEquals("a😀b", text.getText().toString());
        // One backspace removes the whole emoji, both of its UTF-16 chars, leaving "ab" with the
        // cursor after "a"; the second leaves "b".
        panel.findViewById(R.id.btn_emoticon_backspace).performClick();
        panel.findViewById(R.id.btn_emoticon_backspace).performClick();
        assertEquals("b", text.getText().toString());
        activity.findViewById(R.id.btn_open_emoticon).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        TestSupport.signIn();
        ReplyMeta reply = new ReplyMeta("回复 2楼", articleId, "c2");
        // Starting a reply sets the hint to the reply label and keeps the typed text.
        activity.commentInputViewController.beginReplyMeta(reply);
        assertEquals(Arrays.asList("回复 2楼", "b"), Arrays.asList(text.getHint().toString(), text.getText().toString()));
        activity.findViewById(R.id.post_comment).performClick();
        // The kept comment carries the replied-to comment id, and the controller then falls back
        // to its default reply target.
        assertEquals("c2", kept(articleId, 1).get(0).get("replyTo").asText());
        assertEquals(true, activity.commentInputViewController.isDefaultReplayMeta());

        VoUserMe vo = new VoUserMe();
        vo.blocked = true;
        TestSupport.app().getZhiyueModel().getUserManager().setUser(new User(vo));
        // For a blocked user, beginReplyMeta refuses and returns false.
        assertEquals(false, activity.commentInputViewController.beginReplyMeta(reply));
        text.setText("禁言中");
        activity.findViewById(R.id.post_comment).performClick();
        assertEquals("你已被禁言", ShadowToast.getTextOfLatestToast());
        // A second of looper time gives any post a chance to run; the count stays at 1, so the
        // blocked post never reached the server.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, CommentEndpoints.comments(articleId).size());
    }
}
