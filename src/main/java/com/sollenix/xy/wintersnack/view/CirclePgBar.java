/*
 * Draws a grey ring with a red 90-degree arc on it, and moves the arc's start 12 degrees on each
 * frame so that it appears to spin. Attaching the view sets running and asks for the first frame.
 * Each onDraw then schedules the next frame until detaching clears the flag. Both strokes are 4 dp
 * wide, and the view asks for 40 dp each way.
 */
package com.sollenix.xy.wintersnack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sollenix.xy.wintersnack.util.DensityUtils;

/**
 * Spinning arc on a grey ring: the loading dialog's progress. It redraws itself every 30 ms while
 * attached to a window.
 */
public class CirclePgBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int startAngle;
    private boolean running;

    public CirclePgBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = DensityUtils.dp2px(context, 4);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0xFFE0E0E0);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFFF04848);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DensityUtils.dp2px(getContext(), 40);
        // resolveSize lets an exact or smaller size from the parent override the 40 dp default.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke width so that the outer edge of the stroke stays
        // inside the view. The ring is centred in the square side that is the smaller of width and
        // height.
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(oval, ringPaint);
        canvas.drawArc(oval, startAngle, 90, false, arcPaint);
        // At 12 degrees a frame the arc makes one full turn in 30 frames, about 0.9 s at 30 ms a
        // frame. The modulo keeps the angle between 0 and 348.
        startAngle = (startAngle + 12) % 360;
        // Each frame posts the next one only while running is set, so after detaching the loop
        // ends at the next draw.
        if (running) {
            postInvalidateDelayed(30);
        }
    }
}
