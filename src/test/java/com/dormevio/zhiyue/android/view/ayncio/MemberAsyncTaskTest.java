/*
 * Calls each member method of MemberAsyncTask against the test server and checks the server's
 * answer codes and messages. Covered in order: SMS send, verify, create, set and change password,
 * the upstream check-and-confirm path, and third-party phone binding. Every call goes through run
 * with a fresh Answer, which waits until the callback fires. The steps share one phone per path
 * and the app model's signed-in user, so their order matters: for example, pw2 only exists after
 * the password is set.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import static com.dormevio.zhiyue.android.TestSupport.app;
import static com.dormevio.zhiyue.android.TestSupport.newPhone;
import static com.dormevio.zhiyue.android.TestSupport.server;
import static com.dormevio.zhiyue.android.TestSupport.waitFor;
import static com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST;
import static com.dormevio.zhiyue.apiserver.MemberEndpoints.lastSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class MemberAsyncTaskTest {

    /** Takes every callback kind the member calls use and keeps what reaches it. */
    static class Answer implements MemberAsyncTask.Callback, GenericAsyncTask.Callback<Object>,
            ActionTask.ActionCallback {
        boolean begun;
        boolean done;
        Object value;

        public void onBegin() {
            begun = true;
        }

        public void handle(Exception e, ActionMessage vo) {
            handle(e, vo, 1);
        }

        public void handle(Exception e, AppStartup resp) {
            handle(e, resp, 1);
        }

        public void handle(Exception e, Object result, int count) {
            // Any exception fails the test here; refusals from the server arrive as normal values
            // carrying a code and message.
            assertNull(e);
            value = result;
            done = true;
        }
    }

    /**
     * Gives the call a fresh Answer, blocks until its callback has fired, and checks that onBegin
     * ran as well. The value is cast unchecked to whatever type the caller assigns it to.
     */
    static <T> T run(Consumer<Answer> call) {
        Answer answer = new Answer();
        call.accept(answer);
        waitFor(() -> answer.done);
        assertTrue(answer.begun);
        return (T) answer.value;
    }

    static void assertCode(int code, String message, ActionMessage answer) {
        assertEquals(message, answer.getMessage());
        assertEquals(code, answer.getCode());
    }

    @Test
    public void eachMemberCallReachesItsCallbackWithTheServersAnswer() throws Exception {
        server();
        ZhiyueModel model = app().getZhiyueModel();
        MemberAsyncTask task = new MemberAsyncTask(model);
        String phone = newPhone();

        // "123" fails the format check before any code is sent.
        assertCode(1, "手机号格式不正确", run(a -> task.memberSendSms(0, "123", "", "", a)));
        assertCode(0, "验证码已发送", run(a -> task.memberSendSms(0, phone, "", "", a)));
        String code = lastSms(phone);
        assertCode(1, "验证码错误", run(a -> task.memberVerify(phone, "x" + code, a)));
        assertCode(0, "验证成功", run(a -> task.memberVerify(phone, code, a)));

        // Prefixing "x" makes the code wrong; a refused creation leaves the model with no user.
        AppStartup wrong = run(a -> task.memberCreate(phone, "小明", "pw1", "x" + code, "", true, false, a));
        assertEquals(1, wrong.getResult());
        assertEquals("验证码错误", wrong.getMessage());
        assertNull(model.getUser());
        AppStartup created = run(a -> task.memberCreate(phone, "小明", "pw1", code, "", true, false, a));
        assertEquals(0, created.getResult());
        assertEquals(created.getMe().id, model.getUser().getId());

        // A second code for the same phone; creating again is then refused because the phone is
        // taken.
        run(a -> task.memberSendSms(0, phone, "", "", a));
        AppStartup used = run(a -> task.memberCreate(phone, "小红", "pw", lastSms(phone), "", true, false, a));
        assertEquals("该手机号已被使用", used.getMessage());
        assertCode(1, "验证码错误", run(a -> task.memberSetPwd(phone, "x", "pw2", a)));
        assertCode(0, "密码已设置", run(a -> task.memberSetPwd(phone, lastSms(phone), "pw2", a)));
        // The old password is now pw2, not pw1, because memberSetPwd replaced it, so pw1 is
        // refused.
        assertCode(1, "原密码错误", run(a -> task.memberChgPwd("pw1", "pw3", a)));
        assertCode(0, "密码已修改", run(a -> task.memberChgPwd("pw2", "pw3", a)));

        // Upstream-SMS path: the code is checked, then the member is confirmed with it.
        String phone2 = newPhone();
        run(a -> task.memberSendSms(0, phone2, "", "", a));
        assertCode(1, "验证码无效", run(a -> task.memberCheck("x", a)));
        assertCode(0, "验证成功", run(a -> task.memberCheck(lastSms(phone2), a)));
        // The checked code is read after the check; the same code is then reused by memberConfirm.
        String checked = lastSms(phone2);
        AppStartup confirmed = run(a -> task.memberConfirm("小刚", "pw", checked, "", true, false, a));
        assertEquals(0, confirmed.getResult());
        assertEquals(confirmed.getMe().id, model.getUser().getId());
        // Confirming twice with one code succeeds only once: the second attempt gets result 1.
        assertEquals(1, ((AppStartup) run(a -> task.memberConfirm("小刚", "pw", checked, "", true, false, a)))
                .getResult());

        // A third-party account without a phone binds one and becomes the signed-in user.
        model.getApi().setNewToken(null);
        String targetId = model.getApi().userBind("qq", "open" + phone2, "Q友", "").getMe().id;
        String phone3 = newPhone();
        run(a -> task.memberSendSms(0, phone3, "", "", a));
        assertCode(1, "验证码错误", run(a -> task.memberBind(phone3, "Q友", "pw", "x", targetId, true, false, a)));
        assertCode(0, "绑定成功", run(a -> task.memberBind(phone3, "Q友", "pw", lastSms(phone3), targetId,
                true, false, a)));
        // After binding, the signed-in user keeps the third-party account's id; the remote-first
        // query confirms the server agrees.
        assertEquals(targetId, model.getUser().getId());
        assertEquals(targetId, model.getUserManager().queryUser(REMOTE_FIRST, true, false).getId());
    }
}
