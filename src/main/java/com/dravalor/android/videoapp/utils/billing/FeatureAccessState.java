/*
 * Four access states for a purchasable feature: not yet checked, not bought, bought, or refunded.
 */
package com.dravalor.android.videoapp.utils.billing;

public enum FeatureAccessState {
    unchecked,
    unbought,
    bought,
    refunded
}
