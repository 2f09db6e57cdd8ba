package com.dormevio.zhiyue.android.utils.Share;

import android.view.View;

/**
 * One share target in the share dialog: its type and its view (icon and word).
 */
public class ShareButton {

    final ShareToSNSAction.SNSType type;
    final View view;

    /**
     * Holds the share type and its view as given; neither can be changed afterwards.
     */
    public ShareButton(ShareToSNSAction.SNSType type, View view) {
        this.type = type;
        this.view = view;
    }

    public ShareToSNSAction.SNSType getType() {
        return type;
    }

    public View getView() {
        return view;
    }
}
