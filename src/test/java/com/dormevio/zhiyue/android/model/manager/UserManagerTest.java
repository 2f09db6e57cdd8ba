package com.dormevio.zhiyue.android.model.manager;

import static com.dormevio.zhiyue.android.TestSupport.answerWithout;
import static com.dormevio.zhiyue.android.TestSupport.app;
import static com.dormevio.zhiyue.android.TestSupport.server;
import static com.dormevio.zhiyue.android.TestSupport.signIn;
import static com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST;
import static com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.apiserver.ApiServer;
import com.dormevio.zhiyue.apiserver.ServerState;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import im.client.ImClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /**
     * Writes the value with the app's JsonWriter and reads it back as a tree, so fields can be
     * checked by their JSON names.
     */
    static JsonNode json(Object value) throws Exception {
        return ZhiyueApi.MAPPER.readTree(JsonWriter.writeValue(value));
    }

    @Test
    public void eachCallReturnsTheServersAnswer() throws Exception {
        ServerState state = server().getState();
        UserManager users = app().getZhiyueModel().getUserManager();
        ZhiyueApi api = users.api;
        // Signs in me, keeps its token, then signs in a second user. Putting my token back means
        // queryUser has to find me on the server from the token alone.
        User me = signIn();
        String myToken = state.accounts.get(me.getId()).token;
        signIn();
        api.setNewToken(myToken);
        assertEquals(me.getId(), users.queryUser(REMOTE_FIRST, true, false).getId());
        // The IM client is also connected as me after the query.
        assertEquals(me.getId(), ImClient.getConnectedUserId());

        // The clips are replaced only when the answer carries them.
        ObjectNode seed = (ObjectNode) state.seed;
        // The clips are put back in finally, so later calls and tests still get them.
        JsonNode clips = seed.remove("clips");
        try {
            // Clearing the clips first means a null after the query shows the answer did not set
            // them.
            users.appClipManager.setAppClips(null);
            users.queryUser(REMOTE_FIRST, true, false);
            assertNull(users.appClipManager.getAppClips());
        } finally {
            seed.set("clips", clips);
        }
        users.queryUser(REMOTE_FIRST, true, false);
        assertNotNull(users.appClipManager.getAppClips());

        // LOCAL_FIRST answers from the kept copy; a fetch replaces it.
        assertFalse(users.getUser(me.getId(), LOCAL_FIRST).isBlocked());
        // The server now says blocked. LOCAL_FIRST still gives the kept copy, REMOTE_FIRST fetches
        // and replaces it, and after that LOCAL_FIRST gives the new value too.
        state.accounts.get(me.getId()).blocked = true;
        assertFalse(users.getUser(me.getId(), LOCAL_FIRST).isBlocked());
        assertTrue(users.getUser(me.getId(), REMOTE_FIRST).isBlocked());
        assertTrue(users.getUser(me.getId(), LOCAL_FIRST).isBlocked());
        // LOCAL_FIRST on an id the server does not know gives null.
        assertNull(users.getUser("no-such-user", LOCAL_FIRST));

        // Binding a vendor to the signed-in account swaps the token.
        BindUser bound = users.userBind("sina", "微博号", "weibo" + me.getId(), "tok", "3600");
        assertFalse(bound.isNeedBindPhone());
        assertTrue(users.getUser().getVendors().isBound("sina"));
        // The swapped token still identifies me.
        assertEquals(me.getId(), users.queryUser(REMOTE_FIRST, true, false).getId());
        // With no token, the next binds run signed out.
        api.setNewToken(null);
        // A vendor that was never bound asks for a phone, and the cached user stays me.
        assertTrue(users.userBind("qq", "qq" + me.getId(), "Q友", "").isNeedBindPhone());
        assertEquals(me.getId(), users.getUser().getId());
        // Binding sina again answers with me, and the query after it runs as me.
        BindUser again = users.userBind("sina", "weibo" + me.getId(), "微博号", "");
        assertEquals(me.getId(), again.getMe().id);
        assertEquals(me.getId(), users.queryUser(REMOTE_FIRST, true, false).getId());

        // Code c1 gives openid oc1, and its access token gets the matching user info. An empty
        // code gives errcode 40029 and a bad token gives 40001.
        JsonNode token = json(users.getWxAccessToken("wx1", "secret", "c1", "authorization_code"));
        assertEquals("oc1", token.get("openid").asText());
        JsonNode info = json(users.getWxUserInfo(token.get("access_token").asText(), "oc1"));
        assertEquals("微信用户c1", info.get("nickname").asText());
        assertEquals(40029, json(users.getWxAccessToken("wx1", "secret", "", "authorization_code"))
                .get("errcode").asInt());
        assertEquals(40001, json(users.getWxUserInfo("bad", "oc1")).get("errcode").asInt());

        // A new account has no contact.
        assertNull(users.contactGet());
        Contact contact = users.contactUpdate("张三", "北京路1号", "13800000000");
        assertEquals("北京路1号", json(contact).get("address").asText());
        // After the server's contact is cleared, contactGet still returns the same object, so it
        // comes from the kept copy.
        state.accounts.get(me.getId()).contact = null;
        assertSame(contact, users.contactGet());

        // Shop and score are written to the server's account.
        users.updateUserShop(3);
        users.updateUserScore(ZhiyueApi.MAPPER.readValue("{\"score\":7}", VoScore.class));
        assertEquals(3, state.accounts.get(me.getId()).shop);
        assertEquals(7, state.accounts.get(me.getId()).score);
        // The first sign-in of the day gives code 0, and a second one is refused with a message.
        assertEquals(0, users.userSign().getCode());
        assertEquals("今天已经签到过了", users.userSign().getMessage());
    }

    @Test
    public void bindAnswerWithoutUserBeforeAnyUserIsCached() throws Exception {
        // The server now leaves out "me" in bind answers. The real endpoint is restored in finally
        // so that other tests are unaffected.
        ApiServer.Endpoint real = answerWithout("user/bind", "me");
        try {
            UserManager users = app().getZhiyueModel().getUserManager();
            User me = signIn();
            // Clearing the cached user checks the case where a bind arrives before any user is
            // kept.
            users.user = null;
            BindUser bound = users.userBind("sina", "微博号", "weibo" + me.getId(), "tok", "3600");
            assertFalse(bound.isNeedBindPhone());
            // With no user in the answer, nothing is cached. The next query still finds me,
            // because the token stayed set.
            assertNull(users.getUser());
            assertEquals(me.getId(), users.queryUser(REMOTE_FIRST, true, false).getId());
        } finally {
            server().on("user/bind", real);
        }
    }
}
