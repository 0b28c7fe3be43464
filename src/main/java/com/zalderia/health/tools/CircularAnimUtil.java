/*
 * Covers the window with a solid-colour view and reveals it as a circle growing from the centre of
 * the trigger view. When the animation ends, the target activity starts with a fade and the cover
 * is removed a second later. Without an attached trigger or a laid-out window, the activity starts
 * plainly.
 */
package com.zalderia.health.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

/**
 * Starts an activity behind a circle of colour that grows from the trigger view over the screen.
 */
public class CircularAnimUtil {
    /**
     * Reveal length in milliseconds.
     */
    private static final long DURATION = 618;

    public static void startActivity(final Activity activity, final Intent intent, View trigger, int colorRes) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // createCircularReveal needs an attached view, and a zero decor width means the window has
        // not been measured.
        if (trigger == null || !trigger.isAttachedToWindow() || decor.getWidth() == 0) {
            activity.startActivity(intent);
            return;
        }
        int[] location = new int[2];
        trigger.getLocationInWindow(location);
        final int cx = location[0] + trigger.getWidth() / 2;
        final int cy = location[1] + trigger.getHeight() / 2;
        final View cover = new View(activity);
        cover.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
        decor.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int w = decor.getWidth();
        int h = decor.getHeight();
        // The radius reaches the farthest corner so the circle covers the screen. On a 1080×1920
        // window with the centre at (200,300), this is hypot(880,1620) ≈ 1843.6.
        float finalRadius = (float) Math.hypot(Math.max(cx, w - cx), Math.max(cy, h - cy));
        // The circle starts at half the trigger's width, so it grows out of the trigger's size.
        Animator anim = ViewAnimationUtils.createCircularReveal(cover, cx, cy, trigger.getWidth() / 2f, finalRadius);
        anim.setDuration(DURATION);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // The cover stays a second after startActivity so the old screen is not shown
                // uncovered while the new one fades in.
                cover.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        decor.removeView(cover);
                    }
                }, 1000);
            }
        });
        anim.start();
    }
}
