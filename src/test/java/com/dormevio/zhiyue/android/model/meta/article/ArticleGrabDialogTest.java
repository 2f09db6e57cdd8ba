/*
 * Shows ArticleGrabDialog over a bare Activity and checks what it displays: the name and floor
 * split into two views, and the reward. It then checks that the share button opens a second dialog
 * with five share targets, and that the close button dismisses the first dialog.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.ZhiyueApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ArticleGrabDialogTest {

    /** An article as the server gives it, with one picture when imageId is not null. */
    public static Article article(String title, String shareText, String imageId) throws Exception {
        // A null imageId gives an empty imageInfos array.
        String images = imageId == null ? "" : "{'imageId':'" + imageId + "'}";
        // The JSON is written with single quotes and turned into double quotes before parsing. The
        // nanoTime id keeps each article distinct.
        return ZhiyueApi.MAPPER.readValue(("{'id':'a" + System.nanoTime() + "','title':'" + title + "','shareText':'"
                + shareText + "','shareUrl':'http://localhost/a','content':{'imageInfos':[" + images + "]}}")
                .replace('\'', '"'), Article.class);
    }

    @Test
    public void showsNameFloorAndRewardOpensShareAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first string holds the name and the floor, split at the space into the two views
        // checked below.
        new ArticleGrabDialog(activity).show("小明 8楼", "奖励10积分", article("标题", "好文", null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("小明", ((TextView) dialog.findViewById(R.id.floor_get)).getText().toString());
        assertEquals("8楼", ((TextView) dialog.findViewById(R.id.floor_text)).getText().toString());
        assertEquals("奖励10积分", ((TextView) dialog.findViewById(R.id.text_grab_reward)).getText().toString());

        dialog.findViewById(R.id.btn_share).performClick();
        // The latest dialog is now the share sheet, not the grab dialog.
        Dialog share = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, share);
        assertEquals(5, ((GridView) share.findViewById(R.id.share_grid)).getAdapter().getCount());

        // The grab dialog is still open after sharing, so close can be tested on it.
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
