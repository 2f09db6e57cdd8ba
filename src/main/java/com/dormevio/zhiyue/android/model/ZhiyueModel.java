/*
 * Sits between the screens and ZhiyueApi: it builds the managers once around a single API client
 * and then forwards each call, mostly unchanged. The three calls that open a session
 * (memberCreate, memberConfirm, memberBind) check the answer's success code and then go through
 * signedIn. signedIn installs the token on the client, replaces the user in UserManager, swaps the
 * navigation clips in AppClipManager and connects instant messaging. Exceptions from the client
 * pass through to the caller, except that uploadAudio turns an IOException into null.
 */
package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.model.meta.grab.GrabActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParams;
import java.util.List;
import java.util.Map;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessageWithToken;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.im.RongCloudWrapper;
import com.dormevio.zhiyue.android.model.manager.AppClipManager;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.manager.OrderManagers;
import com.dormevio.zhiyue.android.model.manager.UserManager;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The app's model: owns the managers and forwards each call to ZhiyueApi, applying what a result
 * means for the app.
 */
public class ZhiyueModel {

    final ZhiyueApi api;
    final AppClipManager appClipManager;
    final UserManager userManager;
    final AppCountsManager appCountsManager;
    final OrderManagers orderManagers;

    /**
     * AppClipManager is built before UserManager because UserManager receives it. UserManager and
     * AppCountsManager share this same api object, so a token set by signedIn reaches their
     * requests too.
     */
    public ZhiyueModel(ZhiyueApi api, UserSettings userSettings) {
        this.api = api;
        this.appClipManager = new AppClipManager();
        this.userManager = new UserManager(api, userSettings, appClipManager);
        this.appCountsManager = new AppCountsManager(api);
        this.orderManagers = new OrderManagers();
    }

    public ZhiyueApi getApi() {
        return api;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public User getUser() {
        return userManager.getUser();
    }

    public AppCountsManager getAppCountsManager() {
        return appCountsManager;
    }

    public OrderManagers getOrderManagers() {
        return orderManagers;
    }

    // ---- each area adds its methods below its own marker ----

    // ---- user and member calls ----

    public VoSendSmsResult memberSendSms(int type, String phone, String send, String voiceCode)
            throws HttpException, DataParserException {
        return api.memberSendSms(type, phone, send, voiceCode);
    }

    public ActionMessage memberVerify(String phone, String code) throws HttpException, DataParserException {
        return api.memberVerify(phone, code);
    }

    public ActionMessage memberSetPwd(String phone, String code, String password)
            throws HttpException, DataParserException {
        return api.memberSetPwd(phone, code, password);
    }

    public ActionMessage memberChgPwd(String old, String password) throws HttpException, DataParserException {
        return api.memberChgPwd(old, password);
    }

    public ActionMessage memberCheck(String code) throws HttpException, DataParserException {
        return api.memberCheck(code);
    }

    public AppStartup memberCreate(String phone, String nick, String password, String code, String avatar,
            boolean navi, boolean fixNav) throws HttpException, DataParserException {
        AppStartup startup = api.memberCreate(phone, nick, password, code, avatar);
        // Only result 0 opens the session. Any other result is returned as-is for the caller to
        // show its message, and the previous token and user stay in place.
        if (startup.getResult() == 0) {
            signedIn(startup.getToken(), startup.getMe(), navi, fixNav);
        }
        return startup;
    }

    public AppStartup memberConfirm(String nick, String password, String code, String avatar, boolean navi,
            boolean fixNav) throws HttpException, DataParserException {
        AppStartup startup = api.memberConfirm(nick, password, code, avatar);
        if (startup.getResult() == 0) {
            signedIn(startup.getToken(), startup.getMe(), navi, fixNav);
        }
        return startup;
    }

    public ActionMessageWithToken memberBind(String phone, String nick, String password, String code,
            String targetId, boolean navi, boolean fixNav) throws HttpException, DataParserException {
        ActionMessageWithToken message = api.memberBind(phone, nick, password, code, targetId);
        // Here success is read from code rather than result, because ActionMessageWithToken
        // extends ActionMessage; a non-zero code changes nothing locally.
        if (message.getCode() == 0) {
            signedIn(message.getToken(), message.getMe(), navi, fixNav);
        }
        return message;
    }

    /** Puts a new session in place: its token, user, navigation clips and messaging sign-in. */
    private void signedIn(String token, VoUserMe me, boolean navi, boolean fixNav) {
        // A blank token keeps the current one, so a success answer without a token still updates
        // the user below while requests go on under the old token.
        if (StringUtils.isNotBlank(token)) {
            // Set before the user is replaced. From here on requests carry the new token, and
            // their localCopies keys no longer match copies kept under the old one.
            api.setNewToken(token);
        }
        // A null user leaves the current user, the clips and any messaging connection untouched.
        if (me != null) {
            User user = new User(me);
            userManager.setUser(user);
            // Clips are replaced only when the answer carries a navigation list; otherwise the
            // clips already set stay, and the navi and fixNav flags go unused.
            if (me.getNavi() != null) {
                appClipManager.setAppClips(new ClipMetaList(me.getNavi(), navi, fixNav));
            }
            // Anonymous users and users without an IM token skip the connection. Both callbacks
            // are empty, so a failed connect is neither reported nor retried here.
            if (!user.isAnonymous() && StringUtils.isNotBlank(user.getImToken())) {
                RongCloudWrapper.connect(user.getImToken(), user, new RongCloudWrapper.ConnectCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }
        }
    }

    public ImageInfo uploadAvatar(File file) throws HttpException, DataParserException, IOException {
        return api.uploadAvatar(file);
    }

    // ---- pay calls ----

    public List<AppPayItem> getAppPay(ContentProviderTemplateMethod.ExcuteType excuteType)
            throws HttpException, DataParserException {
        return api.getAppPay(excuteType);
    }

    public OrderPayParams getPayParams(String orderId, String type) throws HttpException, DataParserException {
        return api.getPayParams(orderId, type);
    }

    public OrderPayParams getGrabPayParams(String grabId, String channelId) throws HttpException, DataParserException {
        return api.getGrabPayParams(grabId, channelId);
    }

    public ActionMessage orderPayResult(String orderId, String type) throws HttpException, DataParserException {
        return api.orderPayResult(orderId, type);
    }

    public GrabActionMessage grabPayResult(String grabId, String channelId) throws HttpException, DataParserException {
        return api.grabPayResult(grabId, channelId);
    }

    public ActionMessage collectStatistics(Map<String, Object> figures) throws HttpException, DataParserException {
        return api.collectStatistics(figures);
    }

    // ---- comment calls ----

    public ActionMessage commentArticle(String articleId, String commentId, String text, boolean share,
            String imageText, String commentType) throws HttpException, DataParserException {
        return api.commentArticle(articleId, commentId, text, share, imageText, commentType);
    }

    /** Posts a voice comment; null when the recording can't be read or the server refuses it. */
    public ArticleComment uploadAudio(String audioFile, String commentType, String duration, String articleId,
            String commentId, String postText) throws HttpException, DataParserException {
        try {
            // IOException comes from reading the recording (for example, a missing path) or from
            // mapping the answer's comment, and either way null is returned. HttpException and
            // DataParserException still propagate to the caller.
            return api.uploadAudio(new File(audioFile), commentType, duration, articleId, commentId, postText);
        } catch (IOException e) {
            return null;
        }
    }

    // ---- share and view calls ----

    /** Reports a share for score: the shared id, target code, text, image and share type (-1 the app). */
    public ActionMessage shareScore(String id, String target, String text, String image, int type)
            throws HttpException, DataParserException {
        return api.shareScore(id, target, text, image, type);
    }

    /** Reports one article view with where it came from. */
    public ActionMessage viewArticle(String type, String source, String articleId, String extra, int position)
            throws HttpException, DataParserException {
        return api.viewArticle(type, source, articleId, extra, position);
    }

    // ---- navigation calls ----

    public ClipMetaList getAppClips() {
        // Returns whatever clips signedIn last installed, or whatever AppClipManager held before
        // any sign-in.
        return appClipManager.getAppClips();
    }
}
