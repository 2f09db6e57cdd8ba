/*
 * Draws text with a white outline. onDraw first paints the layout in stroke style with a width of
 * one eighth of the text size; for example, 16 px text gives 2 px. It then sets the paint back to
 * fill and lets TextView draw the normal text on top.
 */
package com.dormevio.zhiyue.android.utils.emoticon.meta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is drawn with a white outline.
 */
public class StrokeTextView extends TextView {

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getTextSize() / 8);
            paint.setColor(Color.WHITE);
            canvas.save();
            // This translation puts the outline at the same origin TextView uses for its text, so
            // the two line up.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            layout.draw(canvas);
            canvas.restore();
            // The paint is the same object TextView draws with. Without this reset, super would
            // draw outlines only.
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
