// Stand-in for the TextDrawable library: a round shape of one colour with a centred letter on it.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class TextDrawable extends ShapeDrawable {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    private TextDrawable(String text, int color, int textColor) {
        super(new OvalShape());
        this.text = text;
        getPaint().setColor(color);
        getPaint().setAntiAlias(true);
        textPaint.setColor(textColor);
        // The text is always drawn in the default bold typeface here, unlike the TextDrawable
        // library, which uses a light sans-serif that is not bold unless bold() or useFont() is
        // configured.
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() { return new Builder(); }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    public static class Builder {
        private int textColor = Color.WHITE;

        public Builder beginConfig() { return this; }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder endConfig() { return this; }

        public TextDrawable buildRound(String text, int color) { return new TextDrawable(text, color, textColor); }
    }
}
