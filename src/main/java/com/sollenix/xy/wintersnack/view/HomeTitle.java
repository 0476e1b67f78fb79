/*
 * Builds the home bar in code and keeps its state in four fields (title, iconUrl, iconRes and
 * messageRes), so that refresh can reapply all of them at any time. setTitle writes the text at
 * once. Both setIcons overloads update the fields and then call refresh. When a URL is stored it
 * takes priority over iconRes. refresh loads the URL with Glide, showing the launcher icon until
 * the image arrives, and uses iconRes only when no URL is stored.
 */
package com.sollenix.xy.wintersnack.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.util.DensityUtils;

/**
 * Home bar: user icon on the left, location title in the middle, message icon on the right.
 * setTitle and setIcons keep their values; refresh shows them.
 */
public class HomeTitle extends RelativeLayout {

    private CircleImageView userIcon;
    private TextView titleText;
    private ImageView messageIcon;

    private String title;
    private String iconUrl;
    /**
     * This is the user icon shown until a setIcons call supplies another.
     */
    private int iconRes = R.mipmap.ic_launcher;
    /**
     * Stays 0 until a setIcons call sets it; refresh passes it straight to setImageResource.
     */
    private int messageRes;

    public HomeTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF04848);
        setMinimumHeight(DensityUtils.dp2px(context, 48));
        int pad = DensityUtils.dp2px(context, 12);
        int iconSize = DensityUtils.dp2px(context, 32);

        // Passing null attrs is fine here because CircleImageView only forwards them to ImageView.
        userIcon = new CircleImageView(context, null);
        userIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams userParams = new LayoutParams(iconSize, iconSize);
        userParams.addRule(ALIGN_PARENT_LEFT);
        userParams.addRule(CENTER_VERTICAL);
        // The two icon margins keep the icons 12 dp from the bar's edges; both icons are fixed at
        // 32 dp square.
        userParams.leftMargin = pad;
        addView(userIcon, userParams);

        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(17);
        titleText.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleText, titleParams);

        messageIcon = new ImageView(context);
        messageIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams messageParams = new LayoutParams(iconSize, iconSize);
        messageParams.addRule(ALIGN_PARENT_RIGHT);
        messageParams.addRule(CENTER_VERTICAL);
        messageParams.rightMargin = pad;
        addView(messageIcon, messageParams);
    }

    /**
     * subTitle, when not null, follows the title.
     */
    public void setTitle(String title, String subTitle) {
        // The result is stored so that refresh can reapply it; for example, "City" and "District"
        // give "City District".
        this.title = subTitle == null ? title : title + " " + subTitle;
        titleText.setText(this.title);
    }

    public void setIcons(int userRes, int messageRes) {
        // Clearing the URL makes refresh use this resource instead of a URL set earlier.
        this.iconUrl = null;
        this.iconRes = userRes;
        this.messageRes = messageRes;
        refresh();
    }

    /**
     * url null keeps the current user icon and only sets the message icon.
     */
    public void setIcons(String url, int messageRes) {
        // The URL is only ever replaced here, never cleared, so once a URL is stored only the int
        // overload can bring back a resource icon.
        if (url != null) {
            this.iconUrl = url;
        }
        this.messageRes = messageRes;
        refresh();
    }

    public void refresh() {
        titleText.setText(title);
        messageIcon.setImageResource(messageRes);
        if (iconUrl != null) {
            // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk, so
            // later refresh calls can reuse the stored copy instead of downloading again.
            Glide.with(getContext()).load(iconUrl).placeholder(R.mipmap.ic_launcher)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(userIcon);
        } else {
            userIcon.setImageResource(iconRes);
        }
    }

    public void setUserClickListener(View.OnClickListener listener) {
        userIcon.setOnClickListener(listener);
    }

    public void setLocationClickListener(View.OnClickListener listener) {
        titleText.setOnClickListener(listener);
    }

    public void setMessageClickListener(View.OnClickListener listener) {
        messageIcon.setOnClickListener(listener);
    }
}
