package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;

import com.dormevio.zhiyue.android.view.activity.order.OrderPayOnlineChannelSelectView;

/**
 * The grab payment's channel list: the order channel list built from an Activity.
 */
public class PaymentPatternView extends OrderPayOnlineChannelSelectView {

    /**
     * Takes the inflater from the Activity; the rows come from the inherited init.
     */
    public PaymentPatternView(Activity activity) {
        super(activity.getLayoutInflater());
    }
}
