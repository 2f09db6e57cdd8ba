package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;

/**
 * An order's comments screen. Only its kind matters to this code: the comment input lays itself
 * out for it.
 */
public class OrderCommentsActivity extends Activity {
}
