/*
 * Starts the app's shared objects once in onCreate and hands them out through getters, with the
 * running instance kept in a static field for code that has no Context. The API client and the
 * ArticleContentTransform both get the api_base_url string, and the model wraps that client
 * together with the user settings. The QQ session exists only when its app id setting is
 * non-empty. Every getter returns the object built in onCreate, so each returns null if called
 * before onCreate runs.
 */
package com.dormevio.zhiyue.android;

import android.app.Application;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.DataStatistic;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.vip.QQSession;

/**
 * The app: builds its API client, model, system managers, settings, draft manager, statistics
 * holder and QQ session once, from the settings in res/values/settings.xml.
 */
public class ZhiyueApplication extends Application {

    /**
     * Set in onCreate and null until Android creates the Application; ImageLoaderZhiyue reads it
     * to get a Context and the ArticleContentTransform.
     */
    public static ZhiyueApplication instance;

    ZhiyueModel zhiyueModel;
    SystemManagers systemManagers;
    DraftManager draftManager;
    DataStatistic dataStatistic;
    QQSession qqSession;
    ArticleContentTransform articleContentTransform;
    BaseAppParams baseAppParams;

    /** The app's own parameters. */
    public static class BaseAppParams {
        final String appChName;

        public BaseAppParams(String appChName) {
            this.appChName = appChName;
        }

        public String appChName() {
            return appChName;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before the objects below are built, so anything they construct that reaches
        // for instance finds it, though the fields assigned after this line are still null at that
        // moment.
        instance = this;
        zhiyueModel = new ZhiyueModel(new ZhiyueApi(getString(R.string.api_base_url),
                getString(R.string.wx_api_base_url)), new UserSettings(this));
        systemManagers = new SystemManagers(this);
        draftManager = new DraftManager();
        dataStatistic = new DataStatistic();
        String qqAppId = getString(R.string.qq_app_id);
        // An empty qq_app_id leaves qqSession null, so callers of getQqSession must check for null
        // before using it.
        qqSession = qqAppId.length() == 0 ? null : new QQSession(this, qqAppId);
        articleContentTransform = new ArticleContentTransform(getString(R.string.api_base_url));
        baseAppParams = new BaseAppParams(getString(R.string.app_name));
    }

    public ZhiyueModel getZhiyueModel() {
        return zhiyueModel;
    }

    public SystemManagers getSystemManager() {
        return systemManagers;
    }

    public DataStatistic getDataStatistic() {
        return dataStatistic;
    }

    public boolean isNav() {
        // Read from resources on each call rather than kept in a field.
        return getResources().getBoolean(R.bool.is_nav);
    }

    public boolean isFixNav() {
        return getResources().getBoolean(R.bool.is_fix_nav);
    }

    public AppCountsManager getNewMessageChecker() {
        return zhiyueModel.getAppCountsManager();
    }

    /** Called when the signed-in user changes: the navigation counts are fetched anew. */
    public void onUserChanged() {
        zhiyueModel.getAppCountsManager().onAppCountChange();
    }

    public String getBaseWxKey() {
        return getString(R.string.wx_base_key);
    }

    public String getWxKey() {
        return getString(R.string.wx_key);
    }

    public QQSession getQqSession() {
        return qqSession;
    }

    public BaseAppParams getBaseAppParams() {
        return baseAppParams;
    }

    public ArticleContentTransform getArticleContentTransform() {
        return articleContentTransform;
    }

    public DraftManager getDraftManager() {
        return draftManager;
    }

    public ImageWorker createScopedImageFetcher() {
        // Each call builds a new ImageWorker bound to the application Context; nothing here keeps
        // or reuses it.
        return new ImageWorker(this);
    }
}
