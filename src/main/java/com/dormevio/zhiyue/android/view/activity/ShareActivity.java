/*
 * A screen for one share. start packs the vendor, article, share type, text, image index,
 * candidate images and image URL into intent extras. onCreate reads back only the text and shows
 * it in share_text.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The share editor for a bound account; here it only shows the share's text.
 */
public class ShareActivity extends Activity {

    public static void start(Context context, String venderId, String articleId, int shareType, String shareText,
            int shareImageIndex, List<ImageInfo> candidateImages, String imageUrl) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("venderId", venderId);
        intent.putExtra("articleId", articleId);
        intent.putExtra("shareType", shareType);
        intent.putExtra("shareText", shareText);
        intent.putExtra("shareImageIndex", shareImageIndex);
        // The cast is needed because putExtra has no List overload. The list and its ImageInfo
        // items must therefore be serializable.
        intent.putExtra("candidateImages", (Serializable) candidateImages);
        intent.putExtra("imageUrl", imageUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when the extra is missing, and setText shows null as empty
        // text.
        setContentView(R.layout.share_activity);
        ((TextView) findViewById(R.id.share_text)).setText(getIntent().getStringExtra("shareText"));
    }
}
