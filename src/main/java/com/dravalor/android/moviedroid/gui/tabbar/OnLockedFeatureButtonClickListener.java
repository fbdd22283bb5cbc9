/*
 * Opens the purchase screen when a locked feature's button is clicked, then refreshes the media
 * player fragment's pro-feature GUI once that screen is dismissed. On tablets a
 * PurchaseDialogFragment receives the dismiss listener directly. Otherwise the listener is stored
 * in StaticReference under 1012, and PurchaseScreenActivity is started with the same request code.
 * Either way the same listener ends in onPurchaseScreenDismissed.
 */
package com.dravalor.android.moviedroid.gui.tabbar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dravalor.android.moviedroid.gui.dialogs.PurchaseDialogFragment;
import com.dravalor.android.utilities.StaticReference;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.PurchaseScreenActivity;
import com.dravalor.moviedroid.application.MovieDroidApplication;
import com.dravalor.moviedroid.fragments.MediaPlayerFragment;

public class OnLockedFeatureButtonClickListener implements View.OnClickListener {
    private final Activity _activity;
    private final DialogInterface.OnDismissListener _onDismissListener;

    public OnLockedFeatureButtonClickListener(Activity activity, String featureName) {
        _activity = activity;
        _onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onPurchaseScreenDismissed();
            }
        };
    }

    @Override
    public void onClick(View v) {
        if(MovieDroidApplication.isTablet()) {
            // The dialog gets the listener as an argument, so nothing is stored in StaticReference
            // here.
            PurchaseDialogFragment.show(_activity, _onDismissListener);
        } else {
            // the request code is also the key under which the dismiss listener is stored
            StaticReference.put(_onDismissListener, 1012);
            Intent intent = new Intent(_activity, PurchaseScreenActivity.class);
            _activity.startActivityForResult(intent, 1012);
        }
    }

    public void onPurchaseScreenDismissed() {
        // Only MainActivityTabs has a media player fragment to update; with any other activity,
        // dismissal does nothing.
        if (_activity instanceof MainActivityTabs) {
            MainActivityTabs mainActivityTabs = (MainActivityTabs)_activity;
            MediaPlayerFragment mediaPlayerFragment = mainActivityTabs.getMediaPlayerFragment();
            mediaPlayerFragment.updateProFeatureGui();
        }

    }
}
