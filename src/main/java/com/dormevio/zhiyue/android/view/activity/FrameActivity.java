package com.dormevio.zhiyue.android.view.activity;

/**
 * Screen frame for screens that give their header button a listener of their own.
 */
public class FrameActivity extends FrameActivityBase {
}
