/*
 * A mutable holder that callers fill through setters and that each SplitMenuAdapter reads while
 * binding cells. Since every page's adapter holds the same instance, a setter call changes what
 * all of them read from then on. Each getter returns null, or false for the flag, until its setter
 * has run.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

import android.content.Context;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

/**
 * What every page's menu adapter shares: context, action, layout, art, sizes and counts.
 */
public class MenuAdapterContext {
    private Context context;
    private IMenuAction menuAction;
    private LayoutInflater inflater;
    /**
     * The layout must contain the nav_item_img, nav_item_name and nav_item_count views, which the
     * adapter looks up by id.
     */
    private ItemResIds resIds;
    /**
     * The array itself is stored, not a copy. It must be non-empty, because the adapter picks
     * pictures from it with a modulo.
     */
    private int[] imgResIds;
    /**
     * The array must be non-empty for the same reason. Its length can differ from the pictures'
     * length, so the pairing of picture and background shifts from item to item.
     */
    private int[] bgResIds;
    /**
     * Gives the layout parameters of every new cell.
     */
    private ItemSize itemSize;
    /**
     * Read only when a cell is first inflated, so changing it later leaves recycled cells at their
     * old size.
     */
    private ImageSize imgSize;
    private boolean forceDefaultIm;
    private AppCountsManager appCountsManager;
    private ZhiyueModel zhiyueModel;

    public void setContext(Context context) {
        this.context = context;
    }

    public IMenuAction getMenuAction() {
        return menuAction;
    }

    public void setMenuAction(IMenuAction menuAction) {
        this.menuAction = menuAction;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public ItemResIds getResIds() {
        return resIds;
    }

    public void setResIds(ItemResIds resIds) {
        this.resIds = resIds;
    }

    public int[] getImgResIds() {
        return imgResIds;
    }

    public void setImgResIds(int[] imgResIds) {
        this.imgResIds = imgResIds;
    }

    public int[] getBgResIds() {
        return bgResIds;
    }

    public void setBgResIds(int[] bgResIds) {
        this.bgResIds = bgResIds;
    }

    public ItemSize getItemSize() {
        return itemSize;
    }

    public void setItemSize(ItemSize itemSize) {
        this.itemSize = itemSize;
    }

    public ImageSize getImgSize() {
        return imgSize;
    }

    public void setImgSize(ImageSize imgSize) {
        this.imgSize = imgSize;
    }

    public void setForceDefaultIm(boolean forceDefaultIm) {
        this.forceDefaultIm = forceDefaultIm;
    }

    public AppCountsManager getAppCountsManager() {
        return appCountsManager;
    }

    public void setAppCountsManager(AppCountsManager appCountsManager) {
        this.appCountsManager = appCountsManager;
    }

    public void setZhiyueModel(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }
}
