package com.sollenix.xy.wintersnack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to the largest circle that fits its content area. Works with any drawable
 * (Glide's transitions included), and with none.
 */
public class CircleImageView extends ImageView {

    private final Path clip = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int w = getWidth() - left - getPaddingRight();
        int h = getHeight() - top - getPaddingBottom();
        clip.reset();
        clip.addCircle(left + w / 2f, top + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
