/*
 * Drives sharing against the test server and the stubbed WeChat and QQ SDK classes. The test taps
 * each target in the grid that the grab dialog's share button opens. It then checks the request
 * the SDK stub got, the share the server recorded, toasts, the first-share dialog, and the login
 * or Weibo screen that gets started. The WeChat tests build a ShareToSNSAction directly on a bare
 * GridView to check how the title and description are cut and which share types are reported.
 * WXAPIFactory and Tencent keep static stub state between tests.
 */
package com.dormevio.zhiyue.android.utils.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleGrabDialog;
import com.dormevio.zhiyue.android.model.meta.article.ArticleGrabDialogTest;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.apiserver.ShareEndpoints;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareToSNSActionTest {

    Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The stub flags are static, so they are reset here to keep one test's installed flag or
        // QQ answer from leaking into the next test.
        WXAPIFactory.setWXAppInstalled(false);
        Tencent.answer = null;
    }

    /** Taps the target at this position in the share dialog the grab dialog's share button opens. */
    static void tap(Dialog grab, int position) {
        // Each tap clicks btn_share again, so the grid is always taken from the newest dialog. The
        // item view is built from the adapter and clicked, rather than found on screen.
        grab.findViewById(R.id.btn_share).performClick();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    /** Shares info to WeChat (position 0) or Moments (1) and returns the message WeChat got. */
    WXMediaMessage sendToWeChat(ShareInfo info, int position) {
        GridView grid = new GridView(activity);
        new ShareToSNSAction(activity, TestSupport.app(), info).initButton(grid,
                new ShareTargetList(activity).getArticleSahreList(), null);
        grid.getAdapter().getView(position, null, grid).performClick();
        // lastReq is not cleared before the click. If the click sends nothing to WeChat, this
        // returns whatever was sent last.
        return ((SendMessageToWX.Req) WXAPIFactory.lastReq).message;
    }

    static List<ShareEndpoints.Share> sharesOf(User user) {
        List<ShareEndpoints.Share> list = new ArrayList<ShareEndpoints.Share>();
        for (ShareEndpoints.Share share : ShareEndpoints.shares) {
            // Keeps the server's recording order for this user's shares; the index checks in the
            // tests rely on that order.
            if (share.userId.equals(user.getId())) {
                list.add(share);
            }
        }
        return list;
    }

    @Test
    public void sharesAnArticleToEachTarget() throws Exception {
        ZhiyueApplication app = TestSupport.app();
        User user = TestSupport.signIn();
        // An 8x8 bitmap is stored as a real upload, so the article has an image URL the share code
        // can fetch.
        String imageId = TestSupport.server().getState().putUpload(
                ImageWorker.bmpToByteArray(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), true));
        String imageUrl = app.getArticleContentTransform().getImageUrl(imageId, null);
        Article article = ArticleGrabDialogTest.article("标题", "好文", imageId);
        new ArticleGrabDialog(activity).show("小明 8楼", "奖励", article);
        Dialog grab = ShadowDialog.getLatestDialog();

        // With WeChat reported as not installed, the first tap only shows a toast. The flag is set
        // before the second tap.
        tap(grab, 0);
        assertEquals(activity.getString(R.string.text_notice_share_wx), ShadowToast.getTextOfLatestToast());
        WXAPIFactory.setWXAppInstalled(true);
        tap(grab, 0);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        // The chat session gets the text followed by the title ("好文" + "标题"), while Moments later
        // gets the title alone.
        assertEquals("好文标题", req.message.title);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(activity.getString(R.string.text_share_succeed), ShadowToast.getTextOfLatestToast());
        // Shares reach the server asynchronously, hence the wait. Here the server records target
        // "3" for position 0, "4" for position 1 and "5" for position 3.
        TestSupport.waitFor(() -> sharesOf(user).size() == 1);
        assertEquals("3", sharesOf(user).get(0).target);
        assertEquals(article.getId(), sharesOf(user).get(0).id);
        AlertDialog firstShare = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(firstShare.isShowing());
        firstShare.dismiss();
        tap(grab, 1);
        assertEquals("标题", ((SendMessageToWX.Req) WXAPIFactory.lastReq).message.title);
        TestSupport.waitFor(() -> sharesOf(user).size() == 2);
        assertEquals("4", sharesOf(user).get(1).target);
        // The first-share dialog came from the first successful share. A second successful share
        // leaves the same AlertDialog as the latest one.
        assertSame(firstShare, ShadowAlertDialog.getLatestAlertDialog());

        tap(grab, 2);
        // With no Tencent answer set, the QQ tap ends in a "未安装QQ" toast that arrives
        // asynchronously. By then the article image has been saved as ImageWorker's local file,
        // which the next lines check.
        TestSupport.waitFor(() -> "未安装QQ".equals(ShadowToast.getTextOfLatestToast()));
        String localImage = ImageWorker.localFile(imageUrl).getAbsolutePath();
        assertTrue(new java.io.File(localImage).exists());
        Bundle[] sent = new Bundle[1];
        // This answer records the bundle and completes at once, so the completion path runs and
        // the share is reported.
        Tencent.answer = (bundle, listener) -> {
            sent[0] = bundle;
            listener.onComplete(new JSONObject());
        };
        tap(grab, 3);
        assertEquals(localImage, sent[0].getString("imageUrl"));
        TestSupport.waitFor(() -> sharesOf(user).size() == 3);
        assertEquals("5", sharesOf(user).get(2).target);
        // This answer only records the bundle and never completes, so the next QQ tap reports
        // nothing.
        Tencent.answer = (bundle, listener) -> sent[0] = bundle;
        new ArticleGrabDialog(activity).show("小明 8楼", "奖励", ArticleGrabDialogTest.article("无图", "好文", null));
        tap(ShadowDialog.getLatestDialog(), 2);
        String icon = sent[0].getString("imageUrl");
        // For an article without an image, the QQ bundle points at a copied launcher icon file
        // instead of a picture.
        assertTrue(icon.endsWith("copy-ic_launcher") && new java.io.File(icon).exists());
        Field qqSession = ZhiyueApplication.class.getDeclaredField("qqSession");
        qqSession.setAccessible(true);
        // Setting the private qqSession to null by reflection puts the app into the state where
        // position 2 only toasts that QQ sharing is unsupported.
        qqSession.set(app, null);
        tap(grab, 2);
        assertEquals("暂不支持QQ分享", ShadowToast.getTextOfLatestToast());

        ShadowActivity shadow = shadowOf(activity);
        // While the signed-in account has no Sina Weibo vendor, position 4 starts VipLoginActivity
        // for a result with request code 1.
        tap(grab, 4);
        TestSupport.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(VipLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);
        shadow.clearNextStartedActivities();
        // Once the server account has a Weibo binding, the same tap starts ShareActivity with the
        // image URL, and that screen shows the article text.
        TestSupport.server().getState().accounts.get(TestSupport.signIn().getId()).vendors
                .put(Vender.SINA_WEIBO_TAG, "w1");
        tap(grab, 4);
        TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(imageUrl, intent.getStringExtra("imageUrl"));
        ShareActivity shown = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        assertEquals("好文", ((TextView) shown.findViewById(R.id.share_text)).getText().toString());
    }

    @Test
    public void cutsWeChatTitleAndDescriptionToTheirByteLimits() {
        WXAPIFactory.setWXAppInstalled(true);
        String title = "t".repeat(510);
        // The fourth argument is put in front of both title and description: "ss" + "d" gives the
        // description "ssd". "ss" plus 510 't' is 512 characters, which the chat title cuts to
        // 170.
        ShareInfo info = new ShareInfo("d", title, "a1", "ss", 1, "http://localhost/a", null, null, "app");
        WXMediaMessage chat = sendToWeChat(info, 0);
        assertEquals(("ss" + title).substring(0, 170), chat.title);
        assertEquals("ssd", chat.description);
        // Moments gets the 510-character title unchanged, without the "ss" prefix or the cut.
        assertEquals(title, sendToWeChat(info, 1).title);

        // With null text, the 512-character title is still cut to 170 characters and the
        // description is empty.
        WXMediaMessage noText = sendToWeChat(
                new ShareInfo("d", "t".repeat(512), "a1", null, 1, null, null, null, "app"), 0);
        assertEquals(170, noText.title.length());
        assertEquals("", noText.description);

        // 400 Chinese characters take several bytes each under getBytes. The results must stay
        // below 512 bytes for the title and 1024 bytes for the description, while still being
        // prefixes of the text plus title or description.
        String text = "文".repeat(400);
        WXMediaMessage longText = sendToWeChat(new ShareInfo("细", "题", "a1", text, 1, null, null, null, "app"), 0);
        assertTrue(longText.title.getBytes().length < 512 && (text + "题").startsWith(longText.title));
        assertTrue(longText.description.getBytes().length < 1024 && (text + "细").startsWith(longText.description));
    }

    @Test
    public void reportsEachShareTypeAndShowsTheFirstShareDialogOncePerType() throws Exception {
        WXAPIFactory.setWXAppInstalled(true);
        // A successful share made while signed out opens no dialog. It is also left out of the
        // five reports counted later.
        sendToWeChat(new ShareInfo("", "题", "a1", "文", 1, null, null, null, "app"), 0);
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        User user = TestSupport.signIn();
        // Six shares are made. Type 7 is not reported, type 0 is reported as type 1 with its own
        // id, and type -1 is reported with no id.
        for (int type : new int[] {-1, 0, 1, 2, 3, 7}) {
            sendToWeChat(new ShareInfo("", "题", "a" + type, "文", type, null, null, null, "app"), 0);
        }
        TestSupport.waitFor(() -> sharesOf(user).size() == 5);
        List<String> reported = new ArrayList<String>();
        for (ShareEndpoints.Share share : sharesOf(user)) {
            reported.add(share.type + ":" + share.id);
        }
        // Sorting removes any dependence on the order in which the asynchronous reports arrive.
        reported.sort(null);
        assertEquals("[-1:null, 1:a0, 1:a1, 2:a2, 3:a3]", reported.toString());
        // Four dialogs match the four distinct reported types (-1, 1, 2, 3). The type 0 share,
        // reported as type 1, does not open a second one.
        assertEquals(4, ShadowDialog.getShownDialogs().size());
    }
}
