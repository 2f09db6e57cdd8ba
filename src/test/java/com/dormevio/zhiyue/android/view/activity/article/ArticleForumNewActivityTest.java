/*
 * Exercises the comment screen of an article against the test server. It covers posting text and
 * pictures, the nine-picture limit, switching between the emoticon, more and voice panels, and
 * reply hints under the back key. It also covers refusal for a signed-out user, for a user the
 * server blocks, and for a user the app itself knows is blocked. The touch, holdToTalk and kept
 * helpers are borrowed from VipMessageCommentInfoActivityTest. start must run first in each test,
 * since it sets activity and text.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import static com.dormevio.zhiyue.android.view.activity.vip.VipMessageCommentInfoActivityTest.holdToTalk;
import static com.dormevio.zhiyue.android.view.activity.vip.VipMessageCommentInfoActivityTest.kept;
import static com.dormevio.zhiyue.android.view.activity.vip.VipMessageCommentInfoActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController.ReplyMeta;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.apiserver.CommentEndpoints;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ArticleForumNewActivityTest {

    /**
     * The nanoTime suffix gives each test instance its own article id, so server comments from
     * other tests don't count here.
     */
    final String articleId = "afn" + System.nanoTime();
    ArticleForumNewActivity activity;
    EditText text;

    void start() throws Exception {
        // The test server is started before the activity is built, so the screen's first requests
        // find it.
        TestSupport.server();
        activity = Robolectric.buildActivity(ArticleForumNewActivity.class,
                new Intent().putExtra(ArticleForumNewActivity.ARTICLE_ID, articleId)).setup().get();
        text = activity.findViewById(R.id.text);
    }

    int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Answers the picture screen the button starts, with a picture in the file named. */
    void picture(int button, File file, Intent data) throws Exception {
        click(button);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Answers only when the click started a screen. The camera path writes to the EXTRA_OUTPUT
        // path the activity chose, while the album path writes the named file and hands its URI
        // back as data. The three bytes written are checked later as the upload length.
        if (started != null) {
            Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            File target = file != null ? file : new File(output.getPath());
            try (FileOutputStream out = new FileOutputStream(target)) {
                out.write(new byte[] {1, 2, 3});
            }
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        }
    }

    @Test
    public void postsTextAndPictures() throws Exception {
        start();
        TestSupport.signIn();
        text.setText("楼主好");
        click(R.id.post_comment);
        assertEquals("楼主好", kept(articleId, 1).get(0).get("text").asText());
        TestSupport.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful post the input is cleared and tv_afn_toast is invisible.
        assertEquals(Arrays.asList("", View.INVISIBLE), Arrays.asList(text.getText().toString(), shown(R.id.tv_afn_toast)));

        click(R.id.btn_open_more);
        assertEquals(View.VISIBLE, shown(R.id.comment_more_input_panel));
        Button badge = activity.findViewById(R.id.cue_number);
        ViewGroup holder = activity.findViewById(R.id.post_img_holder);
        picture(R.id.btn_take_photo, null, null);
        File album = new File(activity.getCacheDir(), "album.jpg");
        picture(R.id.btn_select_photo, album, new Intent().setData(Uri.fromFile(album)));
        assertEquals(Arrays.asList("1", View.VISIBLE, 1), Arrays.asList(badge.getText().toString(),
                badge.getVisibility(), holder.getChildCount()));
        // With the badge showing, the post button must still end within the width of
        // comment_keyboard.
        assertEquals(true, activity.findViewById(R.id.post_comment).getRight()
                <= activity.findViewById(R.id.comment_keyboard).getWidth());
        // Nine more camera shots push past the limit. The badge stops at "9", the holder keeps
        // nine pictures, and the limit toast appears.
        for (int i = 0; i < 9; i++) {
            picture(R.id.btn_take_photo, null, null);
        }
        assertEquals(Arrays.asList("9", 9), Arrays.asList(badge.getText().toString(), holder.getChildCount()));
        assertEquals("最多只能添加9张图片", ShadowToast.getTextOfLatestToast());

        click(R.id.post_comment);
        // The second kept comment carries nine image ids, and the last one resolves on the server
        // to the three-byte upload.
        JsonNode images = kept(articleId, 2).get(1).get("images");
        assertEquals(9, images.size());
        assertEquals(3, TestSupport.server().getState().getUpload(images.get(8).asText()).length);
        TestSupport.waitFor(() -> badge.getVisibility() == View.GONE);
        assertEquals(0, holder.getChildCount());
        // With text and pictures cleared, posting again only toasts that the content is empty.
        // Idling for a second shows no third comment reaches the server.
        click(R.id.post_comment);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, CommentEndpoints.comments(articleId).size());
    }

    @Test
    public void gatesPanelsVoiceReplyAndRefusals() throws Exception {
        start();
        // A touch on the input while signed out toasts and starts VipLoginActivity. Signing in and
        // returning RESULT_OK lets the rest of the test run as that user.
        touch(text, MotionEvent.ACTION_DOWN, 10);
        assertEquals("必须先登录才能评论", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipLoginActivity.class.getName(), login.getComponent().getClassName());
        User user = TestSupport.signIn();
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);

        // The emoticon and more panels never show together; the emoticon button inside the more
        // panel switches straight across.
        click(R.id.btn_open_emoticon);
        assertEquals(View.VISIBLE, shown(R.id.comment_emoticon_input_panel));
        click(R.id.btn_open_more);
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE),
                Arrays.asList(shown(R.id.comment_more_input_panel), shown(R.id.comment_emoticon_input_panel)));
        activity.findViewById(R.id.comment_more_input_panel).findViewById(R.id.btn_open_emoticon).performClick();
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE),
                Arrays.asList(shown(R.id.comment_more_input_panel), shown(R.id.comment_emoticon_input_panel)));

        // Voice mode shows comment_voice and keeps the keyboard row, but hides the emoticon panel.
        click(R.id.btn_switch_to_voice);
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE), Arrays.asList(shown(R.id.comment_voice),
                shown(R.id.comment_keyboard), shown(R.id.comment_emoticon_input_panel)));
        View voice = activity.findViewById(R.id.comment_voice);
        holdToTalk(voice.findViewById(R.id.btn_record), 2, 400);
        // The voice comment is kept with type 1.
        assertEquals(1, kept(articleId, 1).get(0).get("type").asInt());
        assertEquals("2'", ((TextView) voice.findViewById(R.id.record_start_seconds)).getText().toString());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.commentInputViewController.beginReplyMeta(new ReplyMeta("回复 3楼", articleId, "c3"));
        assertEquals("回复 3楼", text.getHint().toString());
        // Back with an empty input drops the reply target back to the default "回复楼主".
        text.onKeyPreIme(KeyEvent.KEYCODE_BACK, back);
        assertEquals("回复楼主", text.getHint().toString());
        assertEquals(true, activity.commentInputViewController.isDefaultReplayMeta());
        activity.commentInputViewController.beginReplyMeta(new ReplyMeta("回复 3楼", articleId, "c3"));
        text.setText("未完");
        // Back with draft text hides the input but keeps both the text and the reply target "c3".
        text.onKeyPreIme(KeyEvent.KEYCODE_BACK, back);
        assertEquals(Arrays.asList(View.GONE, "未完", "c3"), Arrays.asList(text.getVisibility(),
                text.getText().toString(), activity.commentInputViewController.getReplyMeta().commentId));

        // A block known only to the server makes the post fail there. The button comes back
        // enabled, the draft stays, and the server still holds one comment.
        TestSupport.server().getState().accounts.get(user.getId()).blocked = true;
        click(R.id.post_comment);
        TestSupport.waitFor(() -> activity.findViewById(R.id.post_comment).isEnabled());
        assertEquals(Arrays.asList("未完", 1), Arrays.asList(text.getText().toString(),
                CommentEndpoints.comments(articleId).size()));

        // A blocked flag on the local user stops the post before sending. The screen shows a toast
        // and disables the button.
        VoUserMe vo = new VoUserMe();
        vo.blocked = true;
        TestSupport.app().getZhiyueModel().getUserManager().setUser(new User(vo));
        click(R.id.post_comment);
        assertEquals("你已被禁言，评论发送失败", ShadowToast.getTextOfLatestToast());
        assertEquals(false, activity.findViewById(R.id.post_comment).isEnabled());
    }
}
