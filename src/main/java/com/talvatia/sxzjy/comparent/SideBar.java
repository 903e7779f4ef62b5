/*
 * Vertical index strip of the 27 labels A to Z and #, drawn in rows of equal height. A touch down
 * or move maps the finger's y to a row and stores it as choice. It then shows the label in the
 * optional indexViewer, tells the optional listener and redraws. Lifting or cancelling clears
 * choice and hides the viewer. onDraw paints the chosen row in a different colour from the rest.
 */
package com.talvatia.sxzjy.comparent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条: 竖排 A-Z 和 #, 按住时在 indexViewer 中显示当前字母
 */
public class SideBar extends View {

    private static final String[] INDEXES = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no row is touched; otherwise it holds an index from 0 to 26 into INDEXES.
     */
    private int choice = -1;
    private TextView indexViewer = null;
    private OnIndexChoiceChangedListener listener = null;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexViewer(TextView indexViewer) {
        this.indexViewer = indexViewer;
    }

    public void setOnIndexChoiceChangedListener(OnIndexChoiceChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / INDEXES.length;
        for (int i = 0; i < INDEXES.length; i++) {
            paint.setColor(i == choice ? Color.parseColor("#FF8800") : Color.parseColor("#666666"));
            // The baseline sits half of (row height + text size) into the row. With a height of
            // 540 each row is 20 px, and 24 px text puts A's baseline at 22.
            canvas.drawText(INDEXES[i], getWidth() / 2f, itemHeight * i + (itemHeight + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The touched row is y * count / height, kept inside the list.
                int index = (int) (event.getY() * INDEXES.length / getHeight());
                // With a height of 540 and y at 100, 100*27/540 = 5, which is F. A y above the top
                // or below the bottom is clamped to A or #.
                index = Math.max(0, Math.min(INDEXES.length - 1, index));
                // The viewer and the listener are updated only when the row changes, so moving
                // within one row sends nothing more.
                if (index != choice) {
                    choice = index;
                    if (indexViewer != null) {
                        indexViewer.setText(INDEXES[index]);
                        indexViewer.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) {
                        listener.onIndexChoiceChanged(INDEXES[index]);
                    }
                    invalidate();
                }
                // Returning true on ACTION_DOWN is what makes the view receive the following MOVE
                // and UP events.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choice = -1;
                if (indexViewer != null) {
                    indexViewer.setVisibility(View.GONE);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnIndexChoiceChangedListener {
        void onIndexChoiceChanged(String index);
    }
}
