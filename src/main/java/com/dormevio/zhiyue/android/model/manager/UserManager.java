/*
 * Keeps one cached User that queryUser, setUser and both userBind variants replace, and that
 * getUser, getUserId and the shop and score updaters read. A profile or bind response that carries
 * a user also stores its id in UserSettings. If that user is non-anonymous and has a non-blank IM
 * token, it also opens a RongCloud connection whose callbacks do nothing. queryUser also hands the
 * response's navigation list to AppClipManager. Contact is cached only by contactUpdate, and until
 * then contactGet asks the API on each call; the remaining methods pass straight through to
 * ZhiyueApi.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.meta.user.WxAccessToken;
import com.dormevio.zhiyue.android.model.meta.user.WxUserInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.im.RongCloudWrapper;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

/**
 * Holds the signed-in user and contact in memory and talks to the API for user, binding and
 * contact calls. Reads and writes of user go through userLocker, except getVendors, which takes
 * vendorLocker instead.
 */
public class UserManager {
    final ZhiyueApi api;
    UserSettings userSettings;
    User user;
    AppClipManager appClipManager;
    /**
     * Null from the constructor and set only by contactUpdate, so contactGet goes to the API on
     * every call until an update has been stored.
     */
    Contact contact;
    /**
     * Held only through its getter and setter; no method here reads it otherwise.
     */
    String weiXinToken;

    ReentrantReadWriteLock userLocker = new ReentrantReadWriteLock();
    ReentrantReadWriteLock vendorLocker = new ReentrantReadWriteLock();

    public UserManager(ZhiyueApi api, UserSettings userSettings, AppClipManager appClipManager) {
        this.api = api;
        this.userSettings = userSettings;
        this.appClipManager = appClipManager;
        contact = null;
    }

    /**
     * Fetches an arbitrary user by id and wraps it without touching the cached user or the stored
     * id; a null response gives null.
     */
    public User getUser(String userId, ContentProviderTemplateMethod.ExcuteType type) throws DataParserException,
            HttpException, NetworkUnusableException, IOException {
        VoUserMe vo = api.getUser(userId, type);
        return vo != null ? new User(vo) : null;

    }

    /**
     * The write lock is held across the network call, so getUser and setUser wait until the fetch
     * finishes. When the API returns null, the cache is left alone and the previously cached user,
     * possibly null, is returned rather than null.
     */
    public User queryUser(ContentProviderTemplateMethod.ExcuteType type, boolean navi, boolean fixNav) throws HttpException,
            DataParserException, NetworkUnusableException, IOException {
        try {
            userLocker.writeLock().lock();
            VoUserMe vo = api.userMe(type);
            if (vo != null) {
                user = new User(vo);
                userSettings.setUserId(user.getId());
                // The app's clip list is replaced only when the response carries navigation data;
                // navi and fixNav are passed through to ClipMetaList unchanged.
                if (vo.getNavi() != null) {
                    appClipManager.setAppClips(new ClipMetaList(vo.getNavi(), navi, fixNav));
                }
                // Anonymous users and users with a blank IM token get no connection; because the
                // callbacks are empty, a failed connect is not reported to the caller.
                if (!user.isAnonymous() && StringUtils.isNotBlank(user.getImToken())) {
                    RongCloudWrapper.connect(user.getImToken(), user,
                            new RongCloudWrapper.ConnectCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                }
            }
            return user;
        } finally {
            userLocker.writeLock().unlock();
        }
    }

    /**
     * A null argument is ignored and never clears the cached user or the stored user id. This
     * takes userLocker's write lock, as queryUser() does, so getUser() sees the user and stored id
     * together.
     */
    public void setUser(User user) {
        try {
            userLocker.writeLock().lock();
            if (user != null) {
                this.user = user;
                userSettings.setUserId(user.getId());
            }
        } finally {
            userLocker.writeLock().unlock();
        }
    }

    public User getUser() {
        try {
            userLocker.readLock().lock();
            return user;
        } finally {
            userLocker.readLock().unlock();
        }
    }

    /**
     * Reads through getUser, so the read lock is taken; null when no user is cached yet.
     */
    public String getUserId() {
        User user = getUser();
        return user != null ? user.getId() : null;
    }

    public Vendors getVendors() {
        try {
            vendorLocker.readLock().lock();
            return user != null ? user.getVendors() : null;
        } finally {
            vendorLocker.readLock().unlock();
        }
    }

    /**
     * When the response asks for phone binding, nothing is cached and the token is not installed,
     * and the caller gets the response to act on. The token argument is passed to the API in two
     * argument positions.
     */
    public BindUser userBind(String provider, String user, String openId,
            String token, String expireTime) throws HttpException, DataParserException {
        BindUser vo = api.userBind(provider, user, openId, token, expireTime,
                token);
        if (vo != null) {
            if (!vo.isNeedBindPhone()) {
                VoUserMe me = vo.getMe();
                if (me != null) {
                    User newUser = new User(me);
                    setUser(newUser);
                }
                // A blank token leaves the API's current token in place.
                if (StringUtils.isNotBlank(vo.getToken())) {
                    api.setNewToken(vo.getToken());
                }
                // This reads this.user, which is the previously cached user when the response had
                // no me object. That field may still be null here, and then nothing connects.
                if (this.user != null && !this.user.isAnonymous() && StringUtils.isNotBlank(this.user.getImToken())) {
                    RongCloudWrapper.connect(this.user.getImToken(), this.user,
                            new RongCloudWrapper.ConnectCallback() {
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
        return vo;
    }


    /**
     * Unlike the other variant, the token is installed and the IM connection attempted only when
     * the response includes a me object; without one, only the response is returned.
     */
    public BindUser userBind(String provider, String openId, String name, String avatar) throws HttpException,
            DataParserException {
        BindUser vo = api.userBind(provider, openId, name, avatar);
        if (vo != null && !vo.isNeedBindPhone()) {
            VoUserMe me = vo.getMe();
            if (me != null) {
                User user = new User(me);
                setUser(user);

                if (StringUtils.isNotBlank(vo.getToken())) {
                    api.setNewToken(vo.getToken());
                }
                // this.user is the user just stored by setUser, since the user built from the
                // response is non-null.
                if (!this.user.isAnonymous() && StringUtils.isNotBlank(this.user.getImToken())) {
                    RongCloudWrapper.connect(this.user.getImToken(), this.user,
                            new RongCloudWrapper.ConnectCallback() {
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
        return vo;
    }

    public WxAccessToken getWxAccessToken(String appID, String secretID,
                                          String code, String grantType) throws HttpException, DataParserException {
        return api.getWxAccessToken(appID, secretID, code, grantType);
    }

    public WxUserInfo getWxUserInfo(String access_token, String open_id) throws HttpException, DataParserException {
        return api.getWxUserInfo(access_token, open_id);
    }


    /**
     * A cached contact wins. Otherwise a cached user's contact is read local-first by id, and with
     * no cached user the id-less call is used. API results are not stored in contact.
     */
    public Contact contactGet() throws HttpException, DataParserException, IOException,
            NetworkUnusableException {
        return (contact != null) ? contact
                : user == null ? api.contactGet()
                : api.contactGet(user.getId(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
    }

    public Contact contactUpdate(String cnName, String address, String mobile) throws HttpException,
            DataParserException, IOException, NetworkUnusableException, JsonFormaterException {
        // Whatever the API returns is cached, including null, which sends the next contactGet back
        // to the API.
        contact = api.contactUpdate(cnName, address, mobile);
        return contact;
    }

    /**
     * The local copy changes only after the API call returns. Any exception is swallowed,
     * including the NullPointerException from setShop when no user is cached, so callers get no
     * sign of failure.
     */
    public void updateUserShop(int shop) {
        try {
            api.updateUserShop(shop);
            getUser().setShop(shop);
        } catch (Exception e) {
        }
    }

    /**
     * Same order and silent failure as updateUserShop: server first, then the cached user's score.
     */
    public void updateUserScore(VoScore voScore) {
        try {
            api.updateUserScore(voScore);
            getUser().setScore(voScore);
        } catch (Exception e) {
        }
    }

    public String getWeiXinToken() {
        return weiXinToken;
    }

    public void setWeiXinToken(String weiXinToken) {
        this.weiXinToken = weiXinToken;
    }

    public VoUserSign userSign() throws DataParserException, HttpException {
        return api.userSign();
    }
}
