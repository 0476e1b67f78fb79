/*
 * Builds the whole title bar in code as four children of a RelativeLayout: a back button, a
 * centred single-line title, and two right-side views placed in the same slot. Both right views
 * align to the parent's right edge, so only visibility decides which one the user sees. Both start
 * GONE. Callers fill the text with setTitle and attach clicks through the listener setters. To use
 * the right image, they set it with setLeftRightImages and then call showRightButton.
 */
package com.sollenix.xy.wintersnack.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.util.DensityUtils;

/**
 * Title bar: back image button on the left, centred title, and on the right either a text button
 * or an image button (the image one shows after showRightButton).
 */
public class DefineTitle extends RelativeLayout {

    private ImageButton leftButton;
    private TextView titleText;
    private TextView rightText;
    private ImageButton rightButton;

    public DefineTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same red background and 48 dp minimum height are used by the other title bars in
        // this package.
        setBackgroundColor(0xFFF04848);
        setMinimumHeight(DensityUtils.dp2px(context, 48));
        int pad = DensityUtils.dp2px(context, 12);

        leftButton = new ImageButton(context);
        leftButton.setImageResource(R.mipmap.back);
        leftButton.setBackgroundColor(Color.TRANSPARENT);
        leftButton.setPadding(pad, 0, pad, 0);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftButton, leftParams);

        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(18);
        titleText.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT centres the title on the whole bar and ignores the side buttons, so a
        // long title can run under them.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleText, titleParams);

        rightText = new TextView(context);
        rightText.setTextColor(Color.WHITE);
        rightText.setTextSize(15);
        rightText.setGravity(Gravity.CENTER);
        rightText.setPadding(pad, 0, pad, 0);
        rightText.setVisibility(GONE);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(ALIGN_PARENT_RIGHT);
        textParams.addRule(CENTER_VERTICAL);
        addView(rightText, textParams);

        // This view is added after rightText in the same right-aligned spot, so it draws on top
        // whenever both are visible.
        rightButton = new ImageButton(context);
        rightButton.setBackgroundColor(Color.TRANSPARENT);
        rightButton.setPadding(pad, 0, pad, 0);
        rightButton.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightButton, rightParams);
    }

    /**
     * rightTitle null hides the right text button.
     */
    public void setTitle(String title, String rightTitle) {
        titleText.setText(title);
        // Only rightText's visibility changes here; the right image button keeps whatever state it
        // had.
        if (rightTitle == null) {
            rightText.setVisibility(GONE);
        } else {
            rightText.setText(rightTitle);
            rightText.setVisibility(VISIBLE);
        }
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    // The right text and the right image button share one listener.
    public void setRightClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
    }

    public void hideLeftButton() {
        // The title is centred on the parent, so hiding the back button does not move it.
        leftButton.setVisibility(GONE);
    }

    /**
     * Shows the right image button in place of the right text.
     */
    public void showRightButton() {
        // Hiding the text first matters because both right views occupy the same right-aligned
        // slot.
        rightText.setVisibility(GONE);
        rightButton.setVisibility(VISIBLE);
    }

    public void setLeftRightImages(int leftRes, int rightRes) {
        // rightRes stays hidden until showRightButton is called, because rightButton starts GONE.
        leftButton.setImageResource(leftRes);
        rightButton.setImageResource(rightRes);
    }
}
