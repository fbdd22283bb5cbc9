/*
 * Animates ViewPager pages as a depth effect: pages at or left of centre slide normally, and a
 * page at the right stays in place, fading in and growing as its position nears 0.
 */
package com.dravalor.android.mediabrowser.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transition where the page moving left slides away, and the page coming from the right
 * fades in from behind it while growing from MIN_SCALE to full size.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            // off screen
            page.setAlpha(0f);
        } else if (position <= 0) {
            // the current page, or the one moving out to the left: default slide
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // the page coming in from the right: kept in place behind the current one
            page.setAlpha(1f - position);
            // Cancels the pager's own slide: at position 0.5 the page moves back by half its
            // width.
            page.setTranslationX(page.getWidth() * -position);
            // At position 0.5 this is 0.75 + 0.25 × 0.5 = 0.875, with alpha 0.5; at position 0 it
            // is full size and opaque.
            final float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
