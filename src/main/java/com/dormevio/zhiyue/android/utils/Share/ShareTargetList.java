/*
 * Builds the share buttons for an article. Each entry pairs a share type with a newly inflated
 * share_button_item view, whose icon and label are set from resources. getArticleSahreList returns
 * a new list on every call, in a fixed order: WX, WXFRIEND, QQ, QZONE, WEIBO. Because the views
 * are new each time, a fresh list can be added to another container.
 */
package com.dormevio.zhiyue.android.utils.Share;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The share targets offered for an article: WeChat chat, Moments, QQ, QZone and Weibo.
 */
public class ShareTargetList {

    final Activity activity;

    public ShareTargetList(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call inflates five new views. A view can have only one parent, so one list should be
     * placed in one container only.
     */
    public List<ShareButton> getArticleSahreList() {
        List<ShareButton> list = new ArrayList<ShareButton>();
        list.add(button(ShareToSNSAction.SNSType.WX, R.drawable.share_wx, R.string.share_wx));
        list.add(button(ShareToSNSAction.SNSType.WXFRIEND, R.drawable.share_wx_friend, R.string.share_wx_friend));
        list.add(button(ShareToSNSAction.SNSType.QQ, R.drawable.share_qq, R.string.share_qq));
        list.add(button(ShareToSNSAction.SNSType.QZONE, R.drawable.share_qzone, R.string.share_qzone));
        list.add(button(ShareToSNSAction.SNSType.WEIBO, R.drawable.share_weibo, R.string.share_weibo));
        return list;
    }

    private ShareButton button(ShareToSNSAction.SNSType type, int iconResId, int wordResId) {
        // The item is inflated with no parent. Its root layout attributes from XML are therefore
        // dropped, and the container it is added to decides its size.
        View view = View.inflate(activity, R.layout.share_button_item, null);
        ((ImageView) view.findViewById(R.id.share_icon)).setImageResource(iconResId);
        ((TextView) view.findViewById(R.id.share_word)).setText(wordResId);
        return new ShareButton(type, view);
    }
}
