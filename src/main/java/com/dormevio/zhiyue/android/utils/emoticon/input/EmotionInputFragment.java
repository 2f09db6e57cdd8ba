package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.text.Editable;
import android.widget.EditText;

import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;

/**
 * Puts emoticons into an edit box and takes them out.
 */
public class EmotionInputFragment {

    /** Puts the emoticon's text in place of the selection (at the cursor when none). */
    public static void input(EditText editText, Emoticon emoticon) {
        // Selection ends are -1 when there is no cursor, hence the clamp to 0. start can be past
        // end when text is selected backwards, hence min and max.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emoticon.getText());
    }

    /** Deletes the selection, or the one character (a whole emoji) before the cursor. */
    public static void backspace(EditText editText) {
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            // Steps back one code point, so an emoji stored as a surrogate pair is removed whole,
            // not half.
            text.delete(Character.offsetByCodePoints(text, start, -1), start);
        }
    }
}
