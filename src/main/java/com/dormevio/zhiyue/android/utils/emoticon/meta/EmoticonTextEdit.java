/*
 * An EditText that tells its callback when back is pressed while it has focus. onKeyPreIme sees
 * the key before the input method consumes it. The event still goes on to default handling, so the
 * keyboard closes as usual.
 */
package com.dormevio.zhiyue.android.utils.emoticon.meta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The comment edit box: tells its ArticleKeyDownBack when back is pressed while typing in it.
 */
public class EmoticonTextEdit extends EditText {

    public interface ArticleKeyDownBack {
        void onKeyDownBack();
    }

    ArticleKeyDownBack callBack;

    public EmoticonTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(ArticleKeyDownBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The ACTION_DOWN check reports each press once, not once on down and again on up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && callBack != null
                && hasFocus()) {
            callBack.onKeyDownBack();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
