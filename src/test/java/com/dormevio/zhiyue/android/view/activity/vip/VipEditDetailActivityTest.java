/*
 * Exercises the member sign-up details screen against the test API server. Each test builds the
 * screen with a phone number and SMS code, or with an upstream-message code, passed as intent
 * extras. The tests then drive the avatar picker, the form and the create button. The helpers send
 * the SMS through the app's own model, so the server records a real code for a fresh phone.
 * Results are checked in three places: the server state (uploads, accounts), the signed-in user on
 * the app model, and the toasts the screen raises.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.apiserver.ApiServer;
import com.dormevio.zhiyue.apiserver.MemberEndpoints;
import com.dormevio.zhiyue.apiserver.ServerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VipEditDetailActivityTest {

    /** A new phone and the SMS code the server sent it, through the app's own call. */
    private static String[] sms() throws Exception {
        // The server must be up before memberSendSms, because the request goes through the app's
        // model to it; lastSms then reads back the code the server stored for this phone.
        TestSupport.server();
        String phone = TestSupport.newPhone();
        TestSupport.app().getZhiyueModel().memberSendSms(0, phone, "", "");
        return new String[] {phone, MemberEndpoints.lastSms(phone)};
    }

    /**
     * Puts all three extras even when a value is null; setup() carries the activity through
     * create, start and resume, so the screen is on show when this returns.
     */
    private static VipEditDetailActivity start(String phone, String code, String upCode) {
        Intent intent = new Intent(TestSupport.app(), VipEditDetailActivity.class).putExtra("PHONE_NUM", phone)
                .putExtra("VERIFY_CODE", code).putExtra(VipStepsActivity.UPLOAD_MESSAGE_CODE, upCode);
        return Robolectric.buildActivity(VipEditDetailActivity.class, intent).setup().get();
    }

    /**
     * The screen reacts to these edits: the button-twin assertions below change after each fill
     * without any click.
     */
    private static void fill(Activity a, String name, String password, String confirm) {
        ((EditText) a.findViewById(R.id.input_create_name)).setText(name);
        ((EditText) a.findViewById(R.id.input_create_password)).setText(password);
        ((EditText) a.findViewById(R.id.input_create_password_confirm)).setText(confirm);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Picks from the avatar dialog's choice and returns the camera or album request it started. */
    private static ShadowActivity.IntentForResult choose(Activity a, int choice) {
        // Index 0 of the dialog's items starts the camera (ACTION_IMAGE_CAPTURE) and index 1 the
        // album (ACTION_PICK), as the tests assert; taking the next started activity removes it
        // from the shadow's queue.
        a.findViewById(R.id.avatar_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * Traces the album path end to end: picked file, copied into the app image dir, cropped,
     * uploaded, then sent as the new account's avatar.
     */
    @Test
    public void signUpWithAlbumAvatar() throws Exception {
        ApiServer server = TestSupport.server();
        String[] sms = sms();
        VipEditDetailActivity a = start(sms[0], sms[1], null);
        ShadowActivity.IntentForResult pick = choose(a, 1);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Three bytes of content let the length check on the copy prove the bytes were copied, not
        // just the name.
        File picked = new File(a.getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(picked);
        out.write(new byte[] {1, 2, 3});
        out.close();
        // Delivering the pick result makes the screen start a crop on a copy of the file rather
        // than on the picked file itself.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        File copy = new File(crop.intent.getData().getPath());
        assertEquals(TestSupport.app().getSystemManager().getAppImageDir(), copy.getParentFile());
        assertEquals(3, Files.readAllBytes(copy.toPath()).length);
        // No toast yet shows the pick and copy raised no failure notice.
        assertNull(ShadowToast.getLatestToast());

        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // The crop's bitmap comes back in the "data" extra; the upload then runs off the main
        // thread, hence the wait.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        TestSupport.waitFor(() -> a.avatar.size() == 1);
        // The avatar entry's path holds the server's upload id, which must match the account's
        // avatar after sign-up.
        String imageId = a.avatar.get(0).getPath();
        assertNotNull(server.getState().getUpload(imageId));
        assertSame(photo, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.avatar_image)).getDrawable()).getBitmap());

        fill(a, "新会员", "secret1", "secret1");
        a.findViewById(R.id.btn_create_detail).performClick();
        // Creation is asynchronous; the screen finishes with RESULT_OK once the server accepts it.
        TestSupport.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        User user = TestSupport.app().getZhiyueModel().getUser();
        // The account is looked up by the id of the user the app signed in as, tying the server
        // record to the app state.
        ServerState.Account account = server.getState().accounts.get(user.getId());
        assertEquals("新会员", account.name);
        assertEquals(sms[0], account.phone);
        assertEquals(imageId, account.avatar);
    }

    @Test
    public void buttonTwinAndFormNotices() throws Exception {
        // No server call happens here, so a fixed phone and code are enough for the form checks.
        VipEditDetailActivity a = start("13800000000", "000000", null);
        assertEquals(a.getString(R.string.register), ((TextView) a.findViewById(R.id.header_title)).getText());
        // Two buttons share the spot: only the unclickable one shows until all three fields are
        // filled and the passwords match.
        assertTrue(shown(a, R.id.btn_create_detail_unclickable));
        fill(a, "名字", "pw", "");
        assertFalse(shown(a, R.id.btn_create_detail));
        fill(a, "名字", "pw", "pw");
        assertTrue(shown(a, R.id.btn_create_detail));
        assertFalse(shown(a, R.id.btn_create_detail_unclickable));
        // A name of only a space counts as empty and brings back the unclickable twin.
        fill(a, " ", "pw", "pw");
        assertTrue(shown(a, R.id.btn_create_detail_unclickable));

        // Paired by index with notices: blank name, a 21-character name, blank passwords,
        // mismatched confirmation. performClick reaches the hidden real button, so each case hits
        // the click-time checks.
        String[][] cases = {{" ", "pw", "pw"}, {"一二三四五六七八九十一二三四五六七八九十一", "pw", "pw"}, {"名字", " ", " "},
                {"名字", "pw", "pw2"}};
        int[] notices = {R.string.hint_error_username, R.string.hint_error_usernamelength, R.string.error_password_null,
                R.string.error_password_not_same};
        for (int i = 0; i < cases.length; i++) {
            fill(a, cases[i][0], cases[i][1], cases[i][2]);
            a.findViewById(R.id.btn_create_detail).performClick();
            assertEquals(a.getString(notices[i]), ShadowToast.getTextOfLatestToast());
        }
        a.findViewById(R.id.btn_header_left).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusalShowsMessageAndFreesButton() throws Exception {
        String[] sms = sms();
        // The real phone with a wrong code makes the server refuse the creation.
        VipEditDetailActivity a = start(sms[0], "wrong", null);
        fill(a, "名字", "pw", "pw");
        View button = a.findViewById(R.id.btn_create_detail);
        button.performClick();
        // The button is disabled while the request runs and made clickable again once the refusal
        // arrives, so the user can retry.
        assertFalse(button.isClickable());
        TestSupport.waitFor(button::isClickable);
        // The toast carries the server's own refusal message, and the screen stays open.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void cameraAvatar() throws Exception {
        VipEditDetailActivity a = start("13800000000", "000000", null);
        ShadowActivity.IntentForResult take = choose(a, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
        // A cancelled capture starts nothing and shows nothing.
        shadowOf(a).receiveResult(take.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertNull(ShadowToast.getLatestToast());

        take = choose(a, 0);
        // RESULT_OK with no file written at the output location gives the failure toast.
        shadowOf(a).receiveResult(take.intent, Activity.RESULT_OK, null);
        assertEquals("选择图片失败", ShadowToast.getTextOfLatestToast());
        take = choose(a, 0);
        // The camera is told to write into the app image dir; one byte written there makes the
        // next OK result lead to a crop.
        Uri output = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(TestSupport.app().getSystemManager().getAppImageDir(), new File(output.getPath()).getParentFile());
        Files.write(new File(output.getPath()).toPath(), new byte[] {1});
        shadowOf(a).receiveResult(take.intent, Activity.RESULT_OK, null);
        // The crop works on the same Uri the camera wrote to, with no copy in between.
        assertEquals(output, shadowOf(a).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void checkedUpstreamCodeConfirms() throws Exception {
        String[] sms = sms();
        // With no phone or code, the screen checks the upstream code by itself on start and
        // records the outcome in uploadMessageState.
        VipEditDetailActivity a = start(null, null, sms[1]);
        TestSupport.waitFor(() -> a.uploadMessageState == VipStepsActivity.UploadMessageState.SUCCESS);
        fill(a, "上行", "pw", "pw");
        a.findViewById(R.id.btn_create_detail).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The phone is not passed in, yet the account gets the phone the code was sent to, taken
        // from the server's check.
        assertEquals(sms[0], TestSupport.server().getState().accounts
                .get(TestSupport.app().getZhiyueModel().getUser().getId()).phone);

        // A code the server never sent leaves the state at FAILED.
        VipEditDetailActivity b = start(null, null, "unsent");
        TestSupport.waitFor(() -> b.uploadMessageState == VipStepsActivity.UploadMessageState.FAILED);
    }
}
