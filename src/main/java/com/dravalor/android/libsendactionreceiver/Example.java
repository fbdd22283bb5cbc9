package com.dravalor.android.libsendactionreceiver;

import com.dravalor.android.utilities.mediarequester.AndroidMedia;

import java.util.ArrayList;

/**
 * Minimal subclass that shows the two hooks every receiver activity must implement.
 */
public class Example extends ReceiverActivity {

    @Override
    protected ArrayList<String> getApprovedMimeTypes() {
        return null;
    }

    @Override
    protected void onFilteringFinished(ArrayList<AndroidMedia> acceptedFiles) {

        // now you can do the work with the media

    }
}
