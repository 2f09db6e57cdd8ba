package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.manager.AppClipManager;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.manager.OrderManagers;
import com.dormevio.zhiyue.android.model.manager.UserManager;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.UserSettings;

/**
 * The app's model: owns the managers and forwards each call to ZhiyueApi, applying what a result
 * means for the app.
 */
public class ZhiyueModel {

    final ZhiyueApi api;
    final UserSettings userSettings;
    final AppClipManager appClipManager;
    final UserManager userManager;
    final AppCountsManager appCountsManager;
    final OrderManagers orderManagers;

    public ZhiyueModel(ZhiyueApi api, UserSettings userSettings) {
        this.api = api;
        this.userSettings = userSettings;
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

    // ---- pay calls ----

    // ---- comment calls ----

    // ---- share and view calls ----

    // ---- navigation calls ----
}
