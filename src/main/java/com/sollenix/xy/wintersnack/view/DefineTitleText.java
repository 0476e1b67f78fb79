/*
 * Builds a red title bar in code with a text button on each side and a centred single-line title.
 * newTextButton gives both side buttons the same white 15 sp style and 12 dp padding. setTitle
 * fills the title and the left label; the right label is written directly through the public
 * rightText field. Neither side button is ever hidden, so a blank label still leaves a padded area
 * that takes clicks once a listener is set.
 */
package com.sollenix.xy.wintersnack.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.util.DensityUtils;

/**
 * Title bar with a text button on each side and a centred title. The right text is public, so
 * callers set its label directly.
 */
public class DefineTitleText extends RelativeLayout {

    private TextView leftText;
    private TextView titleText;
    public TextView rightText;

    public DefineTitleText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF04848);
        setMinimumHeight(DensityUtils.dp2px(context, 48));
        int pad = DensityUtils.dp2px(context, 12);

        leftText = newTextButton(context, pad);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftText, leftParams);

        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(18);
        titleText.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred on the whole bar whatever the widths of the side labels.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleText, titleParams);

        rightText = newTextButton(context, pad);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightText, rightParams);
    }

    /**
     * The 12 dp side padding widens each button's touch area beyond its text, and Gravity.CENTER
     * keeps the label in the middle of that box.
     */
    private TextView newTextButton(Context context, int pad) {
        TextView button = new TextView(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(15);
        button.setGravity(Gravity.CENTER);
        button.setPadding(pad, 0, pad, 0);
        return button;
    }

    /**
     * leftTitle labels the left text button (the cancel button); the right one is set through
     * rightText.
     */
    public void setTitle(String title, String leftTitle) {
        titleText.setText(title);
        // A null leftTitle leaves the left button showing no text.
        leftText.setText(leftTitle);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }
}
