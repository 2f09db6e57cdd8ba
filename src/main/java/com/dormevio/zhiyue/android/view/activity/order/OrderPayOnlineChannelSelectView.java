/*
 * Inflates one checkable row per pay item into a container and keeps the last tapped item as the
 * selection. getSelectPayItem returns that item, and it stays null until a row is tapped. Tapping
 * a row checks it and unchecks every other child of the container.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;

import java.util.List;

/**
 * The pay channel list: one selectable row per channel; WeChat ("102") is off when its app is not
 * installed.
 */
public class OrderPayOnlineChannelSelectView {

    final LayoutInflater inflater;
    AppPayItem selectPayItem;

    public OrderPayOnlineChannelSelectView(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /** Adds the rows to the container, emptied first when clear is set. */
    public void init(List<AppPayItem> items, final ViewGroup container, boolean clear, boolean wxInstalled) {
        if (clear) {
            container.removeAllViews();
        }
        for (final AppPayItem item : items) {
            CheckedTextView row = (CheckedTextView) inflater.inflate(R.layout.pay_channel_item, container, false);
            row.setText(item.getName());
            // A disabled row gets no listener, so the WeChat item never becomes the selection
            // while its app is missing.
            if (wxInstalled || !"102".equals(item.getId())) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPayItem = item;
                        // Loops over all the container's children, so rows kept from an earlier
                        // init with clear false join the single choice too; every child must be a
                        // CheckedTextView.
                        for (int i = 0; i < container.getChildCount(); i++) {
                            ((CheckedTextView) container.getChildAt(i)).setChecked(container.getChildAt(i) == v);
                        }
                    }
                });
            } else {
                row.setEnabled(false);
            }
            container.addView(row);
        }
    }

    public AppPayItem getSelectPayItem() {
        return selectPayItem;
    }
}
