/*
 * Draws a round start/stop control made of three stacked layers in this FrameLayout: a fixed
 * background image, a rotating ring image that stays hidden until needed, and centered two-line
 * text. Callers drive it only through setState, which swaps the text and starts one of three
 * rotation routines. Each routine cancels the running AnimatorSet and builds a new one that starts
 * at the shared rotation angle, so switching states continues from the ring's last recorded angle
 * instead of snapping to zero. When a decelerating spin ends, the ring is hidden again.
 */
package com.Valrerel.Carry_O.Expand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valrerel.Carry_O.R;

public class AnimationView extends FrameLayout {
    private static String tag=AnimationView.class.getSimpleName();
    private AnimatorSet animatorSet;
    private ImageView rotateView;
    private ImageView backgroundView;
    private TextView textView;
    /**
     * Current mode, -1, 0 or 1 as handled in setState. It starts at 1, which matches the text set
     * in initViews, so calling setState(1) on a fresh view does nothing.
     */
    private int state=1;
    /**
     * Last angle in degrees reported by a linear loop, and the start angle of each new animation.
     * It is not wrapped to 0..360, so it can grow every time a new animation is built.
     */
    private float rotation=0;

    public AnimationView(Context context) {
        super(context);
        initViews();
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Ignores a value equal to the current state, so repeated calls never restart the animation.
     * -1 spins up and then loops, 0 loops at constant speed at once, and 1 slows to a stop and
     * hides the ring. Values other than these three match no case but are still stored.
     */
    public void setState(int state) {
        if (state != this.state) {
            switch (state) {
                case -1://结束匹配
                    if (textView != null) {
                        textView.setText("结束\n匹配");
                    }
                    startAcceleratedRotation();
                    break;
                case 0://匹配中
                    if (textView != null) {
                        textView.setText("结束\n匹配");
                    }
                    startLinearRotation();
                    break;
                case 1://开始匹配
                    if (textView != null) {
                        textView.setText("开始\n匹配");
                    }
                    startDeceleratedRotation();
                    break;
            }
            this.state = state;
        }
    }

    public int getState(){
        return state;
    }

    /**
     * Runs from every constructor. Children are added in drawing order, so the text sits above the
     * ring and the ring sits above the background.
     */
    private void initViews() {
        //整个控件的背景
        backgroundView = new ImageView(getContext());
        backgroundView.setImageResource(R.drawable.activity_release_bg);
        backgroundView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(backgroundView);
        //旋转背景
        rotateView = new ImageView(getContext());
        rotateView.setVisibility(GONE);
        rotateView.setImageResource(R.drawable.activity_release_rotate);
        rotateView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(rotateView);
        //中心文本
        textView = new TextView(getContext());
        textView.setTextSize(24);
        textView.setText("开始\n匹配");
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(textView);
        //边距
        FrameLayout.LayoutParams lp_bg = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp_bg.setMargins(7, 7, 3, 0);
        backgroundView.setLayoutParams(lp_bg);
        FrameLayout.LayoutParams lp_rotate = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp_rotate.setMargins(9, 9, 9, 9);
        rotateView.setLayoutParams(lp_rotate);
    }

    private void startAcceleratedRotation() {
        //结束之前的动画
        if (animatorSet != null) {
            // Cancelling a decelerating set also fires its onAnimationEnd, which hides the ring.
            // The VISIBLE call below runs after that, so it turns the ring back on.
            animatorSet.cancel();
        }
        //旋转图像重置并显示
        rotateView.setVisibility(VISIBLE);
        rotateView.clearAnimation();
        //加速动画
        ObjectAnimator acceleratedAnim = ObjectAnimator.ofFloat(rotateView, "rotation", rotation, rotation + 359f);
        acceleratedAnim.setDuration(1000);
        acceleratedAnim.setInterpolator(new AccelerateInterpolator());
        acceleratedAnim.setRepeatCount(0);
        acceleratedAnim.setRepeatMode(ValueAnimator.RESTART);
        //循环匀速动画
        ObjectAnimator linearAnim = ObjectAnimator.ofFloat(rotateView, "rotation", rotation, rotation + 359f);
        linearAnim.setDuration(500);
        linearAnim.setInterpolator(new LinearInterpolator());
        linearAnim.setRepeatCount(ObjectAnimator.INFINITE);
        linearAnim.setRepeatMode(ValueAnimator.RESTART);
        //播放先加速后匀速的循环动画
        animatorSet = new AnimatorSet();
        // The linear loop begins only after the accelerating turn has finished.
        animatorSet.play(linearAnim).after(acceleratedAnim);
        // Only the loop records its angle. The accelerating turn has no listener, so rotation
        // keeps whatever angle the last loop reported.
        linearAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //记录旋转角度
                rotation=(float)animation.getAnimatedValue();
            }
        });
        animatorSet.start();
    }

    /**
     * Same setup as startAcceleratedRotation without the spin-up: the ring loops at constant speed
     * from the saved angle straight away.
     */
    private void startLinearRotation() {
        //结束之前的动画
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        //旋转图像重置并显示
        rotateView.setVisibility(VISIBLE);
        rotateView.clearAnimation();
        //循环匀速动画
        ObjectAnimator linearAnim = ObjectAnimator.ofFloat(rotateView, "rotation", rotation, rotation + 359f);
        linearAnim.setDuration(500);
        linearAnim.setInterpolator(new LinearInterpolator());
        linearAnim.setRepeatCount(ObjectAnimator.INFINITE);
        linearAnim.setRepeatMode(ValueAnimator.RESTART);
        //播放匀速动画
        animatorSet = new AnimatorSet();
        animatorSet.play(linearAnim);
        linearAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //记录旋转角度
                rotation=(float)animation.getAnimatedValue();
            }
        });
        animatorSet.start();
    }

    /**
     * A single 1000 ms turn that slows to a stop and then hides the ring. This animator has no
     * update listener, so rotation keeps the last loop's angle and the next spin starts from
     * there.
     */
    private void startDeceleratedRotation() {
        //结束之前的动画
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        //旋转图像重置并显示
        rotateView.setVisibility(VISIBLE);
        rotateView.clearAnimation();
        //减速动画
        ObjectAnimator deceleratedAnim = ObjectAnimator.ofFloat(rotateView, "rotation", rotation, rotation + 359f);
        deceleratedAnim.setDuration(1000);
        deceleratedAnim.setInterpolator(new DecelerateInterpolator());
        deceleratedAnim.setRepeatCount(0);
        deceleratedAnim.setRepeatMode(ValueAnimator.RESTART);
        //播放减速动画，完结后隐藏旋转图像
        animatorSet = new AnimatorSet();
        animatorSet.play(deceleratedAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rotateView.setVisibility(GONE);
            }
        });
        animatorSet.start();
    }
}
