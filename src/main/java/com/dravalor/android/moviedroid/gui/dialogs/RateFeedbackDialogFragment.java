/*
 * Shows one of two one-time dialogs asking the user to rate the app. The show methods check
 * counters and flags in the default SharedPreferences, commit a "shown" flag and then show the
 * dialog, so each variant appears at most once. The variant goes into the fragment arguments, so
 * it survives recreation. Choosing to rate sets the rated flag, which stops both variants for
 * good.
 */
package com.dravalor.android.moviedroid.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.gui.DialogBuilder;
import com.dravalor.android.tracking.MXTracker;
import com.dravalor.android.tracking.TrackingConstants;
import com.dravalor.moviedroid.AppConstants;
import com.dravalor.moviedroid.PreferenceConstants;

/**
 * Asks a user who has exported more than one movie to rate the app in the store. The rate dialog
 * comes once, when the movie screen is left, and finishes it when closed; the feedback dialog comes
 * once, back on the movie screen after a share, and also offers to write to the makers. Neither
 * comes again once the user chose to rate.
 */
public class RateFeedbackDialogFragment extends DialogFragment {

    private static final String TAG = RateFeedbackDialogFragment.class.getSimpleName();
    private static final String KEY_FEEDBACK = "key_feedback";

    /**
     * @return true if the rate dialog is shown instead of leaving
     */
    public static boolean showRateDialog(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Shown only after at least two exports: an export count of 1 returns false, while 2 shows
        // the dialog.
        if (prefs.getBoolean(PreferenceConstants.KEY_USER_HAS_RATED_BOOLEAN, false)
                || prefs.getBoolean(PreferenceConstants.KEY_RATE_DIALOG_SHOWN_BOOLEAN, false)
                || prefs.getInt(PreferenceConstants.KEY_EXPORT_COUNT_INT, 0) <= 1) {
            return false;
        }
        // The flag is committed before the dialog shows, so a dismissal of any kind, even by
        // rotation, still counts as shown.
        prefs.edit().putBoolean(PreferenceConstants.KEY_RATE_DIALOG_SHOWN_BOOLEAN, true).commit();
        newInstance(false).show(activity.getFragmentManager(), TAG);
        return true;
    }

    public static void showRateFeedbackDialog(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Needs at least one share; unlike the rate dialog, this one returns nothing and does not
        // stand in for leaving the screen.
        if (prefs.getBoolean(PreferenceConstants.KEY_USER_HAS_RATED_BOOLEAN, false)
                || prefs.getBoolean(PreferenceConstants.KEY_RATE_FEEDBACK_DIALOG_SHOWN_BOOLEAN, false)
                || prefs.getInt(PreferenceConstants.KEY_SHARE_COUNT_INT, 0) < 1) {
            return;
        }
        prefs.edit().putBoolean(PreferenceConstants.KEY_RATE_FEEDBACK_DIALOG_SHOWN_BOOLEAN, true).commit();
        newInstance(true).show(activity.getFragmentManager(), TAG);
    }

    private static RateFeedbackDialogFragment newInstance(boolean feedback) {
        RateFeedbackDialogFragment dialog = new RateFeedbackDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FEEDBACK, feedback);
        dialog.setArguments(args);
        return dialog;
    }

    private boolean isFeedback() {
        return getArguments().getBoolean(KEY_FEEDBACK);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The same label goes with every tracked click, so the two variants can be told apart.
        final String label = isFeedback() ? "feedback" : "rate";
        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setTitle(R.string.dialog_rate_title).setMessage(isFeedback() ? R.string.dialog_rate_feedback_text : R.string.dialog_rate_text);
        builder.setPositiveButton(R.string.dialog_rate_button_rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MXTracker.trackEvent(TrackingConstants.CATEGORY_CAMPAIGN, TrackingConstants.ACTION_CAMPAIGN_RATE_CLICKED, label);
                // Committed before the store opens, so the rated flag holds even if no store app
                // can take the intent.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putBoolean(PreferenceConstants.KEY_USER_HAS_RATED_BOOLEAN, true).commit();
                // The store URI is the store's prefix followed by this app's package name.
                startActivitySafely(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(AppConstants.StoreUri.get(AppConstants.STORE) + getActivity().getPackageName())));
            }
        });
        builder.setNegativeButton(R.string.dialog_rate_button_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MXTracker.trackEvent(TrackingConstants.CATEGORY_CAMPAIGN, TrackingConstants.ACTION_CAMPAIGN_CANCEL_CLICKED, label);
            }
        });
        if (isFeedback()) {
            builder.setNeutralButton(R.string.dialog_rate_button_feedback, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MXTracker.trackEvent(TrackingConstants.CATEGORY_CAMPAIGN, TrackingConstants.ACTION_CAMPAIGN_FEEDBACK_CLICKED, label);
                    // the user's mail app, with the app's name as subject
                    startActivitySafely(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)));
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // the rate dialog stood in for leaving the screen
        if (!isFeedback() && getActivity() != null) {
            // Runs on every dismissal of the rate variant, whichever button was chosen, so the
            // screen is left as the caller's false return would have done.
            getActivity().finish();
        }
    }

    private void startActivitySafely(Intent intent) {
        try {
            // Without an app for the intent, the exception is only logged and the dialog closes as
            // usual.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debug.w(TAG, e);
        }
    }
}
