/*
 * Compile-time flags for a promotional campaign, plus the drawable resource id the campaign shows.
 */
package com.dravalor.moviedroid.promo;

import com.dravalor.android.met.R;

public class PromoConstants {
    public static final boolean PROMO_CAMPAIGN_ENABLED = true;
    public static final boolean PROMO_CAMPAIGN_FREE_ONLY = true;
    public static final int PROMO_CAMPAIGN_IMAGE_ID = R.drawable.promo_fastcut2;
}
