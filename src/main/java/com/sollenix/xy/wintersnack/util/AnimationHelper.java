/*
 * Flies a view across the screen toward a target. A transparent full-screen LinearLayout is added
 * to the window's decor view, and the view is placed in it by margins at a start point. Combined
 * translations then move it toward the target's row. When the animation ends the view is hidden
 * and the overlay is removed in a later post.
 */
package com.sollenix.xy.wintersnack.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AnimationHelper
{

    /**
     * 定位控件的位置，原理是设置LayoutParams中的leftMargin和topMargin
     * @param mask 蒙版层
     * @param view 控件
     * @param location int[]{x,y} 控件所到达的x，y坐标
     */
    private static View positionView(ViewGroup mask, View view, int[] location)
    {
        final int x = location[0]; // 控件需移动到x轴
        final int y = location[1]; // 控件需移动到y轴
        // Margins act as an absolute position only because the view is the overlay's first child
        // and starts at its top-left; later children would be laid out after it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;

        view.setLayoutParams(params);
        return view;
    }

    /**
     * 在窗口根布局中加入一个LinearLayout作为蒙版，让一个克隆的控件在蒙版层上
     * @param ctx 上下文
     */
    private static ViewGroup createOverlay(Activity ctx)
    {
        //先获取窗口的根布局
        ViewGroup rootView = (ViewGroup) ctx.getWindow().getDecorView();
        //生成Layout,并设置长宽置满屏,并且将Layout加入容器内
        LinearLayout overlay = new LinearLayout(ctx);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        overlay.setLayoutParams(layoutParams);
        //为Layout设置id,与透明背景
        overlay.setId(Integer.MAX_VALUE);//设置一个最大Id值,避免控件被重复获得
        overlay.setBackgroundResource(android.R.color.transparent);
        //装入根布局
        rootView.addView(overlay);
        return overlay;
    }

    /**
     * 执行动画
     * @param context
     * @param movingView 执行动画的view
     * @param targetView 目标view
     * @param location 动画起始坐标
     */
    public static void animateToView(Activity context, final View movingView, TextView targetView, int[] location)
    {
        //得到一个蒙版的layout
        final ViewGroup mask = createOverlay(context);
        //将目标View移动到蒙版层中
        mask.addView(movingView);
        //设置移动后的坐标位
        positionView(mask, movingView, location);

        // The horizontal move always ends 40 px from the window's left edge, whatever the target's
        // x. For example, a start x of 300 gives offsetX -260.
        int offsetX = 0 - location[0] + 40;

        int[] targetLocation = new int[2];
        targetView.getLocationInWindow(targetLocation);
        // Only the target's y is used, so location must be in window coordinates like
        // getLocationInWindow. For example, a target y of 1800 and a start y of 600 give offsetY
        // 1200, a move downward.
        int offsetY = targetLocation[1] - location[1];
        TranslateAnimation moveX = new TranslateAnimation(0, offsetX, 0, 0);
        moveX.setInterpolator(new LinearInterpolator());
        moveX.setRepeatCount(0);
        moveX.setFillAfter(true);

        TranslateAnimation moveY = new TranslateAnimation(0, 0, 0, offsetY);
        // Accelerated vertical motion combined with linear horizontal motion curves the path like
        // a throw.
        moveY.setInterpolator(new AccelerateInterpolator());
        moveY.setRepeatCount(0);
        moveX.setFillAfter(true);

        // false lets each child keep its own interpolator, and setDuration on the set gives both
        // children 800 ms.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(moveY);
        set.addAnimation(moveX);
        set.setDuration(800);

        movingView.startAnimation(set);

        // Attached after startAnimation but before the first animated frame is drawn, so
        // onAnimationStart is still delivered.
        set.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                // The view is hidden at the end rather than held at the target, and the overlay
                // goes once the frame is drawn.
                movingView.setVisibility(View.GONE);
                // Posting avoids changing the decor view's children while it is still dispatching
                // the current draw.
                mask.post(new Runnable()
                {
                    public void run()
                    {
                        ((ViewGroup) mask.getParent()).removeView(mask);
                    }
                });
            }

            public void onAnimationRepeat(Animation animation)
            {

            }

            public void onAnimationStart(Animation animation)
            {
                movingView.setVisibility(View.VISIBLE);
            }
        });
    }
}
