package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;

/**
 * The sign-in screen. Its own work is outside this code: it is only opened here.
 */
public class VipLoginActivity extends Activity {

    /**
     * Opened for a result; callers tell the return apart by requestCode, such as a comment sign-in
     * code or a vendor bind flag.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, VipLoginActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_login);
    }
}
