/*
 * Shows and hides views with fade and slide animations and sets their final visibility once the
 * animation ends. Each fade pair has a short overload that uses the 250 ms default without forcing
 * and hands off to a full version. The full version uses a property animator on API level 11 and
 * above and a framework view animation below it. The slide pair moves a view sideways by its own
 * width through ViewPropertyAnimator. The outgoing slide puts the view back at its starting x, so
 * a later slide-in begins from the original place.
 */
package com.dravalor.android.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

public class MXAnimUtilities
{
    /**
     * Default duration in milliseconds for the slide overloads; the short fade overloads use the
     * value below.
     */
    public static final long DURATION_LONG_FADE = 500;
    public static final long DURATION_SHORT_FADE = 250;
    
    public static void fadeOutAndKeepGone(final Context c, final View view)
    {
        fadeOutAndKeepGone(c, view, DURATION_SHORT_FADE, false);
    }
    
    @SuppressLint("NewApi")
    public static void fadeOutAndKeepGone(final Context c, final View view, long duration, boolean forceAnim)
    {
        // Without forceAnim, a view that is already INVISIBLE or GONE is left alone, so repeated
        // calls do not replay the fade; with it, the fade runs whatever the current visibility is.
        if (view.getVisibility() == View.VISIBLE || forceAnim)
        {
            if (Build.VERSION.SDK_INT >= 11)
            {
                // Animates the view's real alpha property from its current value down to 0.
                ObjectAnimator objAnim = ObjectAnimator.ofFloat(view, "alpha", 0f);
                objAnim.setDuration(duration);
                objAnim.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // After the fade the view is set to GONE and its alpha is put back to 1,
                        // so a later plain setVisibility(VISIBLE) or fade-in does not leave it
                        // transparent.
                        view.clearAnimation();
                        view.setVisibility(View.GONE);
                        view.setAlpha(1f);
                    }
                });
                objAnim.start();
            }
            else
            {
                // Pre Honeycomb
                Animation anim = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
                // The framework fade_out resource supplies the animation, and the caller's
                // duration replaces the duration it was loaded with.
                anim.setDuration(duration);
                
                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                        
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // A view animation changes only how the view is drawn, not its alpha
                        // property, so this path clears the animation and sets GONE without
                        // resetting alpha.
                        view.clearAnimation();
                        view.setVisibility(View.GONE);
                    }
                });
                
                view.startAnimation(anim);
            }
        }
    }
    
    public static void fadeInAndKeepVisible(final Context c, final View view)
    {
        fadeInAndKeepVisible(c, view, DURATION_SHORT_FADE, false);
    }
    
    @SuppressLint("NewApi")
    public static void fadeInAndKeepVisible(final Context c, final View view, long duration, boolean forceAnim)
    {
        // Without forceAnim only views that are not VISIBLE are faded in; with it, a visible view
        // is also dropped to alpha 0 and faded again.
        if (view.getVisibility() != View.VISIBLE || forceAnim)
        {
            if (Build.VERSION.SDK_INT >= 11)
            {
                // Pre initialisation needed
                view.setAlpha(0f);
                // The animator runs from the alpha of 0 set just above up to 1, so the view starts
                // fully transparent instead of at its old opacity.
                ObjectAnimator objAnim = ObjectAnimator.ofFloat(view, "alpha", 1f);
                objAnim.setDuration(duration);
                objAnim.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        // Visibility is switched on when the animator starts, while alpha is still
                        // 0, so the view appears only as it fades in.
                        view.setVisibility(View.VISIBLE);
                    }
                    
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        view.clearAnimation();
                        // Setting VISIBLE again at the end fixes the final state as visible,
                        // whatever happened to visibility during the fade.
                        view.setVisibility(View.VISIBLE);
                        // Alpha is already correct, since we're changing it when calling
                    }
                });
                objAnim.start();
            }
            else
            {
                // Pre Honeycomb
                Animation anim = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
                anim.setDuration(duration);
                
                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        // The older path also shows the view as soon as the animation starts; the
                        // fade_in resource controls the drawn opacity, and the alpha property is
                        // left untouched.
                        view.setVisibility(View.VISIBLE);
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                        
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        view.clearAnimation();
                        view.setVisibility(View.VISIBLE);
                    }
                });
                
                view.startAnimation(anim);
            }
        }
    }
    
    public static void slideInFromRight(View view)
    {
        slideInFromRight(view, DURATION_LONG_FADE);
    }
    
    public static void slideInFromRight(View view, long duration)
    {
        // A null view or one that is already VISIBLE is ignored, so calling this on a shown view
        // does not move it.
        if (view == null || view.getVisibility() == View.VISIBLE)
            return;
        
        // The width read next comes from the last layout pass, so a view that was GONE and never
        // laid out reports 0.
        view.setVisibility(View.INVISIBLE);
        final int width = view.getWidth();
        final float x = view.getX();
        // A view whose width is 0 cannot be slid by its own width, so it is shown at once without
        // animation.
        if (width != 0)
        {
            // Example: with x 100 and width 300, the view jumps to x 400, and the relative
            // translation of -300 brings it back to 100 while decelerating.
            view.setX(x + width);
            view.setVisibility(View.VISIBLE);
            view.animate().setInterpolator(new DecelerateInterpolator()).translationXBy(-width).setDuration(duration).start();
        }
        else
        {
            view.setVisibility(View.VISIBLE);
        }
    }
    
    public static void slideOutToRight(View view)
    {
        slideOutToRight(view, DURATION_LONG_FADE);
    }
    
    public static void slideOutToRight(final View view, long duration)
    {
        // Only a non-null view that is VISIBLE is slid out.
        if (view == null || view.getVisibility() != View.VISIBLE)
            return;
        
        final int width = view.getWidth();
        final float x = view.getX();
        if (width != 0)
        {
            // Moves the view right by one width; for x 100 and width 300 it ends at x 400.
            view.animate().setInterpolator(new DecelerateInterpolator()).translationXBy(width).setDuration(duration).withEndAction(new Runnable()
            {
                
                @Override
                public void run()
                {
                    // At the end the view is hidden and moved back to the x captured before the
                    // slide, so slideInFromRight starts from the same spot.
                    view.setVisibility(View.GONE);
                    view.setX(x);
                }
            }).start();
        }
        else
        {
            view.setVisibility(View.GONE);
        }
    }
}
