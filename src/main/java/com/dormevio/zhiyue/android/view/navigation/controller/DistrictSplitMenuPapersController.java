/*
 * Shows the app's clip menu as a horizontally paged grid with a row of dot indicators beneath it.
 * The constructor reads the clips from the application model, wraps them in an inner pager adapter
 * that splits them into pages of four-by-two grids, sizes the pager to fit two rows, then builds
 * one dot per page. A page-change listener moves the focused dot, and onDataSetChanged swaps in
 * new clips, rebuilds every page and resets both pager and dots to the first page.
 * onSaveInstanceState and resetCurrentItem carry the selected page across recreation under one
 * bundle key.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.view.navigation.adapter.SplitMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.model.calculater.DistrictSplitItemCalculater;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitBgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitImgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ImageSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;

public class DistrictSplitMenuPapersController implements IDataSetChanger {
    private static final String TAG = DistrictSplitMenuPapersController.class.getSimpleName();
    private final ViewPager viewPager;
    private final LinearLayout nav;
    private final Context context;
    private final IMenuAction menuAction;
    private final AppCountsManager appCountsManager;
    private final PapersAdapter papersAdapter;
    private final LayoutInflater layoutInflater;
    /**
     * One dot per page, rebuilt by resetIndicator; the listener indexes it by page position, so
     * its length must match the adapter's page count.
     */
    ImageView[] navImageViews;
    static final String CURRENT_ITEM = "CURRENT_ITEM";

    public DistrictSplitMenuPapersController(Activity context, ViewPager viewPager,
                                             LinearLayout linearLayout, IMenuAction menuAction,
                                             AppCountsManager appCountsManager) {
        this.context = context;
        layoutInflater = context.getLayoutInflater();
        this.viewPager = viewPager;
        this.nav = linearLayout;
        this.menuAction = menuAction;
        this.appCountsManager = appCountsManager;
        ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
        ClipMetaList saveAppClips = app.getZhiyueModel().getAppClips();
        papersAdapter = new PapersAdapter(saveAppClips, layoutInflater, app.getZhiyueModel());
        // The adapter must exist before this line because the height comes from its item size, and
        // the indicator built next reads its page count.
        this.viewPager.getLayoutParams().height = papersAdapter.getPagerHeight();
        this.viewPager.setAdapter(papersAdapter);
        resetIndicator();
        setOnPageChangeListener();
    }

    public void setOnPageChangeListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // Paints the selected page's dot as focused and every other dot as normal, for
                // example pos 1 of 3 gives normal, focused, normal.
                for (int i = 0; i < navImageViews.length; i++) {
                    navImageViews[pos].setBackgroundResource(R.drawable.indicator_district_menu_pager_focus);
                    if (pos != i) {
                        navImageViews[i].setBackgroundResource(R.drawable.indicator_district_menu_pager_normal);
                    }
                }
                nav.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDataSetChanged(ClipMetaList appClips) {
        // Because getItemPosition returns POSITION_NONE, this notification makes the pager discard
        // and re-create every page with the new clips.
        papersAdapter.setAppClips(appClips);
        papersAdapter.notifyDataSetChanged();
        // Returns to the first page with a smooth scroll, matching the first dot that
        // resetIndicator focuses next.
        viewPager.setCurrentItem(0, true);
        resetIndicator();
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Stores the page index so resetCurrentItem can restore it; a null bundle is ignored.
            outState.putInt(CURRENT_ITEM, viewPager.getCurrentItem());
        }
    }

    public void resetCurrentItem(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to page 0 when the key was never saved.
            int currentItem = savedInstanceState.getInt(CURRENT_ITEM, 0);
            viewPager.setCurrentItem(currentItem);
        }
    }

    private void resetIndicator() {
        int w = context.getResources().getDimensionPixelSize(R.dimen.headline_pager_indicator_size);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.headline_pager_indicator_edge);
        // A single square params object, one indicator size wide and tall, is shared by all dots,
        // each shifted by the same left margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
        lp.setMargins(margin, 0, 0, 0);
        // Old dots are cleared first so a changed page count never leaves extra dots behind.
        nav.removeAllViews();
        // With no pages the container stays empty and no dots are added.
        if (papersAdapter.getCount() > 0) {
            navImageViews = new ImageView[papersAdapter.getCount()];
            for (int i = 0; i < papersAdapter.getCount(); i++) {
                ImageView imgView = new ImageView(context);
                imgView.setLayoutParams(lp);
                navImageViews[i] = imgView;
                if (i == 0) {
                    navImageViews[i].setBackgroundResource(R.drawable.indicator_district_menu_pager_focus);
                } else {
                    navImageViews[i].setBackgroundResource(R.drawable.indicator_district_menu_pager_normal);
                }
                nav.addView(navImageViews[i]);
            }
            viewPager.setCurrentItem(0);
            nav.setVisibility(View.VISIBLE);
        }
    }

    private class PapersAdapter extends PagerAdapter {
        private final int itemCountPerRow;
        private final int rowCount;
        /**
         * Holds the clips together with a page size of itemCountPerRow times rowCount, which is
         * eight, and supplies the page count.
         */
        private final ClipMetaPage appClips;
        private final LayoutInflater inflater;
        private final MenuAdapterContext menuAdapterContext = new MenuAdapterContext();
        final ItemSize itemSize;

        public PapersAdapter(ClipMetaList saveAppClips, LayoutInflater inflater, ZhiyueModel zhiyueModel) {
            super();
            itemCountPerRow = 4;
            rowCount = 2;
            this.inflater = inflater;
            // Eight clips per page matches the four-column, two-row grid that getPagerHeight
            // reserves room for.
            this.appClips = new ClipMetaPage(saveAppClips, itemCountPerRow * rowCount);

            SystemManagers systemManager = ((ZhiyueApplication) context.getApplicationContext()).getSystemManager();
            itemSize = DistrictSplitItemCalculater.calculate(context);
            // The image is as wide as the cell minus the picture padding on both sides; a
            // 180-pixel cell with 12-pixel padding gives a 156-pixel image.
            ItemSize imgSize = new ItemSize(itemSize.getWidth()
                    - systemManager.getDimensionPixelSize(R.dimen.nav_split_district_pic_padding) * 2);
            menuAdapterContext.setContext(context);
            menuAdapterContext.setMenuAction(menuAction);
            menuAdapterContext.setInflater(inflater);
            menuAdapterContext.setResIds(new ItemResIds(R.layout.nav_district_menu_pager_grid_item_round));
            menuAdapterContext.setImgResIds(SplitImgGetter.get());
            menuAdapterContext.setBgResIds(SplitBgGetter.get());
            menuAdapterContext.setItemSize(itemSize);
            menuAdapterContext.setImgSize(new ImageSize(imgSize));
            // The constructor fills in the shared context given to every page's grid adapter, so
            // later changes to these settings affect all pages.
            menuAdapterContext.setForceDefaultIm(true);
            menuAdapterContext.setAppCountsManager(appCountsManager);
            menuAdapterContext.setZhiyueModel(zhiyueModel);
        }

        public int getPagerHeight() {
            SystemManagers systemManager = ((ZhiyueApplication) context.getApplicationContext()).getSystemManager();
            // Two rows of item height plus a top margin, one row gap and a footer; with 100-pixel
            // items and 10, 8 and 20 pixels of extras the pager is 238 pixels tall.
            return itemSize.getHeight() * rowCount
                    + systemManager.getDimensionPixelSize(R.dimen.nav_split_district_margin_top)
                    + systemManager.getDimensionPixelSize(R.dimen.nav_split_district_spacing_y)
                    + systemManager.getDimensionPixelSize(R.dimen.nav_split_district_footer);
        }

        public void setAppClips(ClipMetaList appClips) {
            // Replaces the clips inside the existing page wrapper, so page grids built afterwards
            // see the new list.
            this.appClips.setAppClips(appClips);
        }

        @Override
        public int getCount() {
            return appClips.getPageCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout = inflater.inflate(R.layout.nav_district_menu_pager_grid, null);
            GridView gvMenu = (GridView) layout.findViewById(R.id.nav_grid_page_grid);
            // Each page gets its own grid adapter over the full clip wrapper, with the page
            // position telling it which slice to show.
            gvMenu.setAdapter(new SplitMenuAdapter(menuAdapterContext, appClips, position));
            container.addView(layout);
            // The inflated layout is returned as the page key, which isViewFromObject matches by
            // identity and destroyItem removes.
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Never keeping a page position forces a full rebuild on each data change, since pages
            // carry no identity that could be matched to new clips.
            return POSITION_NONE;
        }

    }
}
