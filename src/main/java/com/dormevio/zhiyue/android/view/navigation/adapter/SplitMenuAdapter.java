/*
 * Turns one page of a paged clip list into grid cells. ClipMetaPage gives the page's size and its
 * clips by page index. One MenuAdapterContext, shared by every page's adapter, gives the inflater,
 * layout, sizes, art arrays, counts and tap action. getView builds and sizes a cell only when it
 * gets no recycled view, then sets every shown field again on each call.
 */
package com.dormevio.zhiyue.android.view.navigation.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.navigation.controller.ClipMetaPage;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;

/**
 * One menu page's grid: each item shows its clip's name, a default picture and background taken
 * in turn by position, and the clip's count badge; a tap hands the clip to the menu action.
 */
public class SplitMenuAdapter extends BaseAdapter {
    private final MenuAdapterContext menuContext;
    private final ClipMetaPage appClips;
    private final int pageIndex;

    public SplitMenuAdapter(MenuAdapterContext menuContext, ClipMetaPage appClips, int pageIndex) {
        this.menuContext = menuContext;
        this.appClips = appClips;
        this.pageIndex = pageIndex;
    }

    @Override
    public int getCount() {
        return appClips.getCount(pageIndex);
    }

    @Override
    public ClipMeta getItem(int position) {
        return appClips.get(pageIndex, position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position inside this page, so two pages can report the same ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with false lets the layout read the parent's parameters without
            // attaching the view, which the grid does itself.
            convertView = menuContext.getInflater().inflate(menuContext.getResIds().getLayoutResId(), parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(menuContext.getItemSize().getWidth(),
                    menuContext.getItemSize().getHeight()));
            // Sizing happens only on a fresh inflation, since a recycled cell keeps the parameters
            // it was given then.
            View img = convertView.findViewById(R.id.nav_item_img);
            img.getLayoutParams().width = menuContext.getImgSize().getWidth();
            img.getLayoutParams().height = menuContext.getImgSize().getHeight();
        }
        final ClipMeta clip = getItem(position);
        // The index counts across all pages, so the art keeps cycling from one page to the next.
        // With pageSize 8, page 1 and position 2, the index is 10: picture 10 % 4 = 2 and
        // background 10 % 3 = 1. An empty art array would make the modulo throw
        // ArithmeticException.
        int index = pageIndex * appClips.getPageSize() + position;
        int[] imgs = menuContext.getImgResIds();
        int[] bgs = menuContext.getBgResIds();
        ImageView img = (ImageView) convertView.findViewById(R.id.nav_item_img);
        img.setImageResource(imgs[index % imgs.length]);
        img.setBackgroundResource(bgs[index % bgs.length]);
        ((TextView) convertView.findViewById(R.id.nav_item_name)).setText(clip.getName());
        TextView count = (TextView) convertView.findViewById(R.id.nav_item_count);
        int n = menuContext.getAppCountsManager().getCount(clip.getId());
        count.setText(String.valueOf(n));
        // A count of zero or below hides the badge.
        count.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind so that a recycled cell acts on the clip it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuContext.getMenuAction().action(clip);
            }
        });
        return convertView;
    }
}
