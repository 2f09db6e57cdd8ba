/*
 * Hides the soft keyboard from this field's window whenever the field loses focus.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A text field that hides the soft keyboard when it loses the focus.
 */
public class AutoHideSoftInputEditView extends EditText {

    /**
     * This two-argument constructor is the one layout inflation calls.
     */
    public AutoHideSoftInputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The superclass runs first, so EditText's own focus handling is done before the keyboard
        // is hidden.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
