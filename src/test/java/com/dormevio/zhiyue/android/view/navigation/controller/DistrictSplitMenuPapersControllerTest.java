/*
 * Tests the controller that fills a ViewPager with GridView pages of clips and keeps a row of dots
 * that marks the current page. open() builds a bare host activity, adds the pager and dot row, and
 * creates the controller with a callback that records tapped clips and the app's count checker.
 * The tests check paging in groups of eight, item names and counts, taps, save and restore of the
 * current page, data-set changes and the pager's height. The helpers read the pages the pager
 * holds at the moment and the dot that carries the focus drawable.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DistrictSplitMenuPapersControllerTest {
    /**
     * Collects every clip passed to the menu action, in tap order.
     */
    final List<ClipMeta> tapped = new ArrayList<ClipMeta>();
    ViewPager pager;
    LinearLayout dots;

    /** The caller's home screen: a pager and a dot row, with its own menu action. */
    DistrictSplitMenuPapersController open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        pager = new ViewPager(activity);
        dots = new LinearLayout(activity);
        // The pager starts as MATCH_PARENT by WRAP_CONTENT; the controller sets its height.
        root.addView(pager, new LinearLayout.LayoutParams(-1, -2));
        root.addView(dots);
        activity.setContentView(root);
        DistrictSplitMenuPapersController controller = new DistrictSplitMenuPapersController(activity, pager, dots,
                tapped::add, TestSupport.app().getNewMessageChecker());
        // Idling runs the work the controller posts, so pages and dots exist before any assertion.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void showsTheServersClipsInPagesOfEight() throws Exception {
        TestSupport.server();
        TestSupport.signIn();
        AppCountsManager counts = TestSupport.app().getNewMessageChecker();
        // Refreshes counts and waits until c2 shows 12, so its item has a count to display.
        counts.onAppCountChange();
        TestSupport.waitFor(() -> counts.getCount("c2") == 12);
        DistrictSplitMenuPapersController controller = open();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(Arrays.asList(0, 3), focusAndDots());
        // The pager keeps only the current page and its neighbours: on page 0 that is pages 0 and
        // 1, eight clips each.
        assertEquals(Arrays.asList(8, 8), pageSizes());

        // Index 1 on the first page is clip c2, the one with the count of 12.
        View item = grid(0).getAdapter().getView(1, null, grid(0));
        assertEquals("社区", ((TextView) item.findViewById(R.id.nav_item_name)).getText().toString());
        assertEquals("12", ((TextView) item.findViewById(R.id.nav_item_count)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.nav_item_count).getVisibility());
        ImageView img = (ImageView) item.findViewById(R.id.nav_item_img);
        assertEquals(R.drawable.nav_split_img_1, shadowOf(img.getDrawable()).getCreatedFromResId());
        item.performClick();
        assertEquals("c2", tapped.get(0).getId());
        // An item with no count hides its badge.
        View quiet = grid(0).getAdapter().getView(2, null, grid(0));
        assertEquals(View.GONE, quiet.findViewById(R.id.nav_item_count).getVisibility());

        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(2, 3), focusAndDots());
        // On the last page the loaded pages are 1 and 2; the last holds the one leftover clip, so
        // 17 clips in all.
        assertEquals(Arrays.asList(1, 8), pageSizes());
        Bundle saved = new Bundle();
        // The saved bundle records page 2 for the restore below.
        controller.onSaveInstanceState(saved);

        // Nine clips make two pages (8 + 1); new data sends the pager back to page 0 and trims the
        // dots to 2.
        controller.onDataSetChanged(new ClipMetaList(Collections.nCopies(9, tapped.get(0)), true, false));
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Arrays.asList(0, 2), focusAndDots());
        assertEquals(Arrays.asList(1, 8), pageSizes());

        // A fresh controller reads the bundle and jumps back to page 2.
        controller = open();
        controller.resetCurrentItem(saved);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    @Config(qualifiers = "w400dp-mdpi")
    public void pagerHoldsTwoRowsOfSquareItems() {
        open();
        // 400px wide: 100px items, two rows plus 10, 8 and 12px of margins.
        assertEquals(230, pager.getLayoutParams().height);
    }

    @Test
    public void pagesHoldEightClipsAndTheLastTheRest() {
        // clips, pages, clips on the last page
        int[][] cases = {{0, 0, 0}, {8, 1, 8}};
        for (int[] c : cases) {
            ClipMetaPage page = new ClipMetaPage(new ClipMetaList(Collections.nCopies(c[0], (ClipMeta) null),
                    true, false), 8);
            assertEquals(c[1], page.getPageCount());
            // Math.max keeps the page index at 0 when there are no pages: 0 clips gives 0 pages,
            // and page 0 then holds 0.
            assertEquals(c[2], page.getCount(Math.max(0, c[1] - 1)));
        }
    }

    /** The focused dot's index and the number of dots. */
    List<Integer> focusAndDots() {
        int focus = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId()
                    == R.drawable.indicator_district_menu_pager_focus) {
                // -1 means no focused dot and -2 more than one, so only exactly one focused dot
                // yields its index.
                focus = focus == -1 ? i : -2;
            }
        }
        return Arrays.asList(focus, dots.getChildCount());
    }

    /** The item counts of the pages the pager holds now, smallest first. */
    List<Integer> pageSizes() {
        List<Integer> sizes = new ArrayList<Integer>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            sizes.add(((GridView) pager.getChildAt(i)).getAdapter().getCount());
        }
        // Child order in the pager need not follow page order, so sizes are sorted before
        // comparing.
        Collections.sort(sizes);
        return sizes;
    }

    GridView grid(int page) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            // A page is found by checking its first item by identity against the model clip at
            // page * 8.
            if (grid.getAdapter().getItem(0) == TestSupport.app().getZhiyueModel().getAppClips().get(page * 8)) {
                return grid;
            }
        }
        throw new AssertionError("page " + page + " not shown");
    }
}
