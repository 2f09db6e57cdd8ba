package com.dormevio.zhiyue.android.system;

import android.content.Context;

import java.io.File;

/**
 * The app's place on the device: its picture and recording folders, and its dimensions.
 */
public class SystemManagers {
    final Context context;

    public SystemManagers(Context context) {
        this.context = context;
    }

    public File getAppImageDir() {
        return dir("image");
    }

    public File getAppAudioDir() {
        return dir("audio");
    }

    public int getDimensionPixelSize(int dimenResId) {
        return context.getResources().getDimensionPixelSize(dimenResId);
    }

    private File dir(String name) {
        // Inside the app's internal files folder. mkdirs runs on every call and leaves an existing
        // folder as it is.
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
