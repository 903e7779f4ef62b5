/*
 * Image view that clips its drawing to a rounded rectangle covering the whole view. The corner
 * radius is 8dp, turned into pixels once in the constructor; onDraw rebuilds the reused path from
 * the current size on every draw.
 */
package com.talvatia.sxzjy.comparent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角图片: 按 8dp 圆角裁剪后绘制
 */
public class RoundAngleImageView extends AppCompatImageView {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At a density of 2.0 this gives a 16 px radius on each corner.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        // Restoring to the saved count drops the clip, so later drawing on the same canvas is not
        // cut.
        canvas.restoreToCount(saved);
    }
}
