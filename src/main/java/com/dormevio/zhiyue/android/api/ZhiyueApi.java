/*
 * Carries the app's remote calls. Each call method names a path and packs its arguments with
 * params, a post overload turns the map into JSON with MAPPER, send pushes it through transfer,
 * and parse maps the answer text onto the requested class or TypeReference. The session token set
 * by setNewToken goes on every request made after it. It is also part of the key under which
 * localCopies keeps answers, so a new token starts a fresh set of kept copies. postWx targets the
 * second base URL, upload sends raw bytes, and download fetches a URL as given, with no base
 * prefix.
 */
package com.dormevio.zhiyue.android.api;

import android.util.Base64;

import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.fasterxml.jackson.databind.JsonNode;

import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.model.meta.grab.GrabActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParams;
import java.util.List;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessageWithToken;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.WxAccessToken;
import com.dormevio.zhiyue.android.model.meta.user.WxUserInfo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpException;

/**
 * The app's API client: JSON over HTTP to the api_base_url setting. Every call is a POST of a JSON
 * object to base + path, with the session token in the "token" header. A transport failure or a
 * non-2xx answer is an HttpException, an answer that is not the expected JSON a
 * DataParserException.
 */
public class ZhiyueApi {

    /**
     * Shared by every serialisation and parse. Unknown answer fields are ignored instead of
     * failing, and fields are read and written directly whatever their visibility, which is how
     * answer classes with package-private fields and no setters still get filled in.
     */
    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    final String baseUrl;
    final String wxBaseUrl;
    /**
     * Volatile so a token set on one thread is seen by requests running on others; while it is
     * null no token header is sent.
     */
    volatile String token;
    /**
     * Holds the answers kept by sendKept, keyed by path, token and request JSON. It is a
     * concurrent map so requests on several threads can use it at once; entries are only added or
     * replaced, never removed.
     */
    final Map<String, String> localCopies = new ConcurrentHashMap<String, String>();

    public ZhiyueApi(String baseUrl, String wxBaseUrl) {
        this.baseUrl = baseUrl;
        this.wxBaseUrl = wxBaseUrl;
    }

    public void setNewToken(String token) {
        this.token = token;
    }

    /** Builds a request body from name, value pairs. */
    public static Map<String, Object> params(Object... nameValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // Walks the arguments in pairs: params("a", 1, "b") yields {a=1}, because the trailing
        // name with no value fails the i + 1 bound and is dropped. params() yields an empty map.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            // Each even position must be a String or this cast throws ClassCastException. A
            // repeated name overwrites the earlier value but keeps its first position in the
            // LinkedHashMap.
            map.put((String) nameValues[i], nameValues[i + 1]);
        }
        return map;
    }

    public <T> T post(String path, Map<String, Object> body, Class<T> type)
            throws HttpException, DataParserException {
        // The overloads differ only in how the target type is built: directly from a Class, or
        // from a TypeReference for generic answers such as lists and maps.
        return parse(send(baseUrl + path, toJson(body)), MAPPER.constructType(type));
    }

    public <T> T post(String path, Map<String, Object> body, TypeReference<T> type)
            throws HttpException, DataParserException {
        return parse(send(baseUrl + path, toJson(body)), MAPPER.getTypeFactory().constructType(type));
    }

    /** Posts to the WeChat API setting instead of the app's own server. */
    public <T> T postWx(String path, Map<String, Object> body, Class<T> type)
            throws HttpException, DataParserException {
        return parse(send(wxBaseUrl + path, toJson(body)), MAPPER.constructType(type));
    }

    /**
     * LOCAL_FIRST answers from the kept copy of the same request when there is one; otherwise,
     * and for every other type, the request is fetched and its answer kept.
     */
    public <T> T post(String path, Map<String, Object> body, ContentProviderTemplateMethod.ExcuteType excuteType,
            TypeReference<T> type) throws HttpException, DataParserException {
        return parse(sendKept(path, body, excuteType), MAPPER.getTypeFactory().constructType(type));
    }

    public <T> T post(String path, Map<String, Object> body, ContentProviderTemplateMethod.ExcuteType excuteType,
            Class<T> type) throws HttpException, DataParserException {
        return parse(sendKept(path, body, excuteType), MAPPER.constructType(type));
    }

    private String sendKept(String path, Map<String, Object> body, ContentProviderTemplateMethod.ExcuteType excuteType)
            throws HttpException, DataParserException {
        String json = toJson(body);
        // For example, path user/get, token abc and body {"userId":"7"} give the key
        // user/get|abc|{"userId":"7"}. A null token appears as the text null. Because params keeps
        // insertion order, the same call serialises its arguments in the same order each time.
        String key = path + "|" + token + "|" + json;
        String kept = localCopies.get(key);
        // Only LOCAL_FIRST with an existing copy skips the network; REMOTE_FIRST, and LOCAL_FIRST
        // with nothing kept yet, fall through to a fresh request.
        if (excuteType == ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST && kept != null) {
            return kept;
        }
        String answer = send(baseUrl + path, json);
        // Stored only after send returns, so a failed request throws before this line and leaves
        // any earlier copy as it was. The raw text is kept rather than the parsed object, so each
        // caller parses its own fresh copy.
        localCopies.put(key, answer);
        return answer;
    }

    /** Sends raw bytes (a picture or a recording) and returns the server's JSON answer. */
    public <T> T upload(String path, byte[] data, Class<T> type) throws HttpException, DataParserException {
        // The answer bytes are decoded as UTF-8 before parsing, the same as for JSON posts.
        return parse(new String(transfer(baseUrl + path, "application/octet-stream", data), UTF8), MAPPER.constructType(type));
    }

    /** Fetches the bytes behind a URL, such as an uploaded picture. */
    public byte[] download(String url) throws HttpException {
        // A null body makes transfer skip the POST setup, so this is a request with
        // HttpURLConnection's default GET, sent to the full URL given and not prefixed with
        // baseUrl.
        return transfer(url, null, null);
    }

    private static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");

    private String send(String url, String json) throws HttpException {
        // Both the request and the answer are UTF-8, and the Content-Type header tells the server
        // so.
        return new String(transfer(url, "application/json; charset=utf-8", json.getBytes(UTF8)), UTF8);
    }

    private byte[] transfer(String url, String contentType, byte[] body) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows ten seconds to connect and thirty for each read; either one expiring surfaces
            // as an IOException and so becomes an HttpException below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Added to every request while a token is set, downloads included.
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            // Only a body turns the request into a POST with output enabled. The stream must be
            // written and closed before getResponseCode, which is the call that sends the request.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            // For example, a 404 or a 500 ends here. HttpException is not an IOException, so it
            // passes the catch below unchanged, while finally still disconnects.
            if (status < 200 || status >= 300) {
                throw new HttpException("HTTP " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads the whole answer into memory in 8 KB chunks until read returns -1 at the end
            // of the stream.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // Wraps connection, timeout and stream failures in an HttpException that names the URL
            // and keeps the original cause.
            throw new HttpException("cannot reach " + url + ": " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                // Runs on success and on every failure path, releasing the connection.
                connection.disconnect();
            }
        }
    }

    private static String toJson(Object body) throws DataParserException {
        try {
            // A null body is sent as the empty JSON object {} rather than the text null.
            return MAPPER.writeValueAsString(body == null ? params() : body);
        } catch (IOException e) {
            throw new DataParserException("cannot write request", e);
        }
    }

    private static <T> T parse(String json, JavaType type) throws DataParserException {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            // The whole answer text goes into the message, so a server error page shows up in the
            // exception.
            throw new DataParserException("bad answer: " + json, e);
        }
    }

    // ---- calls: each area adds its methods below its own marker ----

    // ---- user and member calls ----

    public VoUserMe getUser(String userId, ContentProviderTemplateMethod.ExcuteType type)
            throws HttpException, DataParserException {
        // user/get and user/me go through sendKept, so a LOCAL_FIRST caller can get a kept answer
        // without any network call.
        return post("user/get", params("userId", userId), type, VoUserMe.class);
    }

    public VoUserMe userMe(ContentProviderTemplateMethod.ExcuteType type) throws HttpException, DataParserException {
        return post("user/me", params(), type, VoUserMe.class);
    }

    /** Signs in with a third-party account's OAuth token. */
    public BindUser userBind(String provider, String user, String openId, String token, String expireTime,
            String accessToken) throws HttpException, DataParserException {
        return post("user/bind", params("provider", provider, "user", user, "openId", openId, "token", token,
                "expireTime", expireTime, "accessToken", accessToken), BindUser.class);
    }

    /** Signs in with a third-party account's profile. */
    public BindUser userBind(String provider, String openId, String name, String avatar)
            throws HttpException, DataParserException {
        return post("user/bind/profile", params("provider", provider, "openId", openId, "name", name,
                "avatar", avatar), BindUser.class);
    }

    public WxAccessToken getWxAccessToken(String appID, String secretID, String code, String grantType)
            throws HttpException, DataParserException {
        return postWx("sns/oauth2/access_token", params("appid", appID, "secret", secretID, "code", code,
                "grant_type", grantType), WxAccessToken.class);
    }

    public WxUserInfo getWxUserInfo(String accessToken, String openId) throws HttpException, DataParserException {
        return postWx("sns/userinfo", params("access_token", accessToken, "openid", openId), WxUserInfo.class);
    }

    public Contact contactGet() throws HttpException, DataParserException {
        return post("contact/get", params(), Contact.class);
    }

    public Contact contactGet(String userId, ContentProviderTemplateMethod.ExcuteType type)
            throws HttpException, DataParserException {
        return post("contact/get", params("userId", userId), type, Contact.class);
    }

    public Contact contactUpdate(String cnName, String address, String mobile) throws HttpException,
            DataParserException {
        return post("contact/update", params("cnName", cnName, "address", address, "mobile", mobile), Contact.class);
    }

    public ActionMessage updateUserShop(int shop) throws HttpException, DataParserException {
        return post("user/shop", params("shop", shop), ActionMessage.class);
    }

    public ActionMessage updateUserScore(VoScore voScore) throws HttpException, DataParserException {
        return post("user/score", params("score", voScore), ActionMessage.class);
    }

    public VoUserSign userSign() throws HttpException, DataParserException {
        return post("user/sign", params(), VoUserSign.class);
    }

    public VoSendSmsResult memberSendSms(int type, String phone, String send, String voiceCode)
            throws HttpException, DataParserException {
        return post("member/sms", params("type", type, "phone", phone, "send", send, "voiceCode", voiceCode),
                VoSendSmsResult.class);
    }

    public ActionMessage memberVerify(String phone, String code) throws HttpException, DataParserException {
        return post("member/verify", params("phone", phone, "code", code), ActionMessage.class);
    }

    public ActionMessage memberSetPwd(String phone, String code, String password)
            throws HttpException, DataParserException {
        return post("member/setPwd", params("phone", phone, "code", code, "password", password), ActionMessage.class);
    }

    public ActionMessage memberChgPwd(String old, String password) throws HttpException, DataParserException {
        return post("member/chgPwd", params("old", old, "password", password), ActionMessage.class);
    }

    public ActionMessage memberCheck(String code) throws HttpException, DataParserException {
        return post("member/check", params("code", code), ActionMessage.class);
    }

    public AppStartup memberCreate(String phone, String nick, String password, String code, String avatar)
            throws HttpException, DataParserException {
        return post("member/create", params("phone", phone, "nick", nick, "password", password, "code", code,
                "avatar", avatar), AppStartup.class);
    }

    public AppStartup memberConfirm(String nick, String password, String code, String avatar)
            throws HttpException, DataParserException {
        return post("member/confirm", params("nick", nick, "password", password, "code", code, "avatar", avatar),
                AppStartup.class);
    }

    public ActionMessageWithToken memberBind(String phone, String nick, String password, String code,
            String targetId) throws HttpException, DataParserException {
        return post("member/bind", params("phone", phone, "nick", nick, "password", password, "code", code,
                "targetId", targetId), ActionMessageWithToken.class);
    }

    /** Uploads an avatar picture file; the answer holds its image id. */
    public ImageInfo uploadAvatar(File file) throws HttpException, DataParserException, IOException {
        return upload("upload/image", readFile(file), ImageInfo.class);
    }

    private static byte[] readFile(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        return bytes;
    }

    // ---- pay calls ----

    public List<AppPayItem> getAppPay(ContentProviderTemplateMethod.ExcuteType excuteType)
            throws HttpException, DataParserException {
        // The anonymous TypeReference subclass carries List<AppPayItem> past erasure, so Jackson
        // builds each element as an AppPayItem.
        return post("pay/channels", params(), excuteType, new TypeReference<List<AppPayItem>>() {
        });
    }

    public OrderPayParams getPayParams(String orderId, String type) throws HttpException, DataParserException {
        return post("pay/order/params", params("orderId", orderId, "channel", type), OrderPayParams.class);
    }

    public OrderPayParams getGrabPayParams(String grabId, String channelId) throws HttpException, DataParserException {
        return post("pay/grab/params", params("grabId", grabId, "channel", channelId), OrderPayParams.class);
    }

    public ActionMessage orderPayResult(String orderId, String type) throws HttpException, DataParserException {
        return post("pay/order/result", params("orderId", orderId, "channel", type), ActionMessage.class);
    }

    public GrabActionMessage grabPayResult(String grabId, String channelId) throws HttpException, DataParserException {
        return post("pay/grab/result", params("grabId", grabId, "channel", channelId), GrabActionMessage.class);
    }

    public ActionMessage collectStatistics(Map<String, Object> figures) throws HttpException, DataParserException {
        // The caller's map is sent as the body unchanged, so its keys become the JSON field names.
        return post("statistics", figures, ActionMessage.class);
    }

    // ---- comment calls ----

    public ActionMessage commentArticle(String articleId, String commentId, String text, boolean share,
            String imageText, String commentType) throws HttpException, DataParserException {
        return post("comment/article", params("articleId", articleId, "commentId", commentId, "text", text,
                "share", share, "imageText", imageText, "commentType", commentType), ActionMessage.class);
    }

    /** Posts a voice comment, the recording as base64; the comment made, or null when refused. */
    public ArticleComment uploadAudio(File audio, String commentType, String duration, String articleId,
            String commentId, String text) throws HttpException, DataParserException, IOException {
        // The recording is read whole into memory and sent inline as base64 with NO_WRAP, so the
        // JSON string holds no line breaks. The answer is read as a tree so its code can be
        // checked before the comment is mapped.
        JsonNode answer = post("comment/audio", params("audio", Base64.encodeToString(readFile(audio), Base64.NO_WRAP),
                "commentType", commentType, "duration", duration, "articleId", articleId, "commentId", commentId,
                "text", text), JsonNode.class);
        // A missing code counts as -1, so only a code of 0 yields the comment; for example,
        // {"code":3} returns null.
        return answer.path("code").asInt(-1) != 0 ? null : MAPPER.treeToValue(answer.get("comment"), ArticleComment.class);
    }

    // ---- share and view calls ----

    public ActionMessage shareScore(String id, String target, String text, String image, int type)
            throws HttpException, DataParserException {
        return post("share/score", params("id", id, "target", target, "text", text, "image", image, "type", type),
                ActionMessage.class);
    }

    public ActionMessage viewArticle(String type, String source, String articleId, String extra, int position)
            throws HttpException, DataParserException {
        return post("article/view", params("type", type, "source", source, "articleId", articleId, "extra", extra,
                "position", position), ActionMessage.class);
    }

    // ---- navigation calls ----

    /** The per-clip counts: clip id to the number of new items in that clip. */
    public Map<String, Integer> getAppCounts() throws HttpException, DataParserException {
        // Read into a generic map through a TypeReference. This path bypasses localCopies, so each
        // call goes to the network.
        return post("nav/counts", params(), new TypeReference<Map<String, Integer>>() {
        });
    }
}
