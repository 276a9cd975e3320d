// Stand-in for Fresco (com.facebook.fresco) ProgressBarDrawable: a bar along the bottom edge, as long as the level (0..10000).
package com.facebook.drawee.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ProgressBarDrawable extends Drawable {
    private final Paint paint = new Paint();

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Fills only the levelled part, in the paint's default colour; Fresco's bar also draws a
        // background track behind it.
        canvas.drawRect(b.left, b.bottom - 20, b.left + b.width() * getLevel() / 10000f, b.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
