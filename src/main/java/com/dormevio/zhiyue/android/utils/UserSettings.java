package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings kept on the device: the signed-in user's id.
 */
public class UserSettings {
    final SharedPreferences preferences;

    public UserSettings(Context context) {
        preferences = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
    }

    /**
     * apply() writes to disk asynchronously, but the new value can be read from these preferences
     * at once.
     */
    public void setUserId(String userId) {
        preferences.edit().putString("user_id", userId).apply();
    }
}
