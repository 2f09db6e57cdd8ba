/*
 * Opened through start, which puts only the order id in the intent, so type and isShareDiscount
 * are not passed on. onCreate reads that id back and shows it in the detail text.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * A placed order's detail; here it shows the order id it is opened with.
 */
public class OrderPlacedDetailActivity extends Activity {

    static final String ORDER_ID = "ORDER_ID";

    public static void start(Activity activity, String orderId, String type, boolean isShareDiscount) {
        activity.startActivity(new Intent(activity, OrderPlacedDetailActivity.class).putExtra(ORDER_ID, orderId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_detail);
        ((TextView) findViewById(R.id.text_detail)).setText(getIntent().getStringExtra(ORDER_ID));
    }
}
