/*
 * Opened through startForResult, which puts the grab's ArticleMeta in the intent as a Serializable
 * extra; onCreate reads it back and shows its title.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;

/**
 * A paid grab's detail; here it shows the title of the grab it is opened with.
 */
public class PaymentDetailActivity extends Activity {

    static final String GRAB_META = "grabMeta";

    public static void startForResult(Activity activity, ArticleMeta grabMeta, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PaymentDetailActivity.class).putExtra(GRAB_META,
                grabMeta), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_detail);
        // Needs the GRAB_META extra that startForResult sets; without it grabMeta is null and
        // getTitle throws.
        ArticleMeta grabMeta = (ArticleMeta) getIntent().getSerializableExtra(GRAB_META);
        ((TextView) findViewById(R.id.text_detail)).setText(grabMeta.getTitle());
    }
}
