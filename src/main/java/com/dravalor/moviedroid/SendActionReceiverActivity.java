/*
 * Receives media shared from other apps and approves only JPEG images and MP4 videos, through the
 * MIME list given to the ReceiverActivity base. The base class filters the incoming items and
 * calls back here. When files are unsupported or URIs cannot be parsed, a warning dialog lists
 * them, and its OK button hands the accepted files to triggerFinish. onFilteringFinished sends
 * accepted files on to MainActivityTabs and then ends the activity. Both dialogs are kept in
 * fields so that onDestroy can dismiss any that are still on screen.
 */
package com.dravalor.moviedroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dravalor.android.libsendactionreceiver.MediaFilter;
import com.dravalor.android.libsendactionreceiver.ReceiverActivity;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.gui.DialogBuilder;
import com.dravalor.android.tracking.MXTracker;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;

import java.util.ArrayList;

public class SendActionReceiverActivity extends ReceiverActivity
{
    private AlertDialog _unsupportedFileDialog;
    private AlertDialog _unsupportedUriDialog;

    @Override
    protected ArrayList<String> getApprovedMimeTypes()
    {
        // Every call builds a new list. These two types are the only approved ones.
        ArrayList<String> mimes = new ArrayList<String>();
        mimes.add("image/jpeg");
        mimes.add("video/mp4");
        return mimes;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        MXTracker.trackActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        MXTracker.trackActivityStop(this);
    }

    @Override
    protected void onFilteringFinished(ArrayList<AndroidMedia> acceptedFiles)
    {
        // When no files were accepted, nothing is launched, but the activity still finishes, so
        // the share ends without any screen.
        if (acceptedFiles.size() > 0)
        {
            Intent importIntent = new Intent(getApplicationContext(), MainActivityTabs.class);
            // The receiving activity has to read the list back with this same key. Each item
            // travels as an AndroidMedia parcelable.
            importIntent.putParcelableArrayListExtra("key_android_medias", acceptedFiles);
            startActivity(importIntent);
        }
        finish();
    }

    @Override
    protected void showUnSupportedFileTypeWarning(MediaFilter.FilterResult filterResult)
    {
        // filteredMedias holds the rejected items and acceptedMedias holds the ones that passed.
        // Both are captured as final so the click handler can use them after this method returns.
        final ArrayList<AndroidMedia> unSupportedFiles = filterResult.filteredMedias;
        final ArrayList<AndroidMedia> acceptedFiles = filterResult.acceptedMedias;

        String message = "";
        // Each rejected file name goes on its own line, using the platform line separator. An
        // empty list gives an empty message.
        for (AndroidMedia unSupportedMedia : unSupportedFiles)
        {
            message += unSupportedMedia.filename + System.getProperty("line.separator");
        }
        DialogBuilder builder = new DialogBuilder(this);
        _unsupportedFileDialog = builder.setTitle(R.string.dialog_receiver_warning_format)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Files that passed still go ahead after the user acknowledges the
                        // warning.
                        triggerFinish(acceptedFiles);
                    }

                }).create();

        _unsupportedFileDialog.show();
    }


    @Override
    protected void showUnParsableUriWarning(ArrayList<Uri> unParsableUris, final ArrayList<AndroidMedia> acceptedFiles)
    {
        String message = "";
        for (Uri uri : unParsableUris)
        {
            // Each URI the base could not parse is shown in string form, one per line.
            message += uri.toString() + System.getProperty("line.separator");
        }

        DialogBuilder builder = new DialogBuilder(this);
        _unsupportedUriDialog = builder.setTitle(R.string.dialog_receiver_warning_uri)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Files that were parsed still go ahead even though some URIs were
                        // rejected.
                        triggerFinish(acceptedFiles);
                    }
                }).create();

        _unsupportedUriDialog.show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Make sure all dialogs are dismissed
        if (_unsupportedFileDialog != null && _unsupportedFileDialog.isShowing())
        {
            // Closing a dialog that is still attached when the activity is destroyed avoids
            // leaking its window. The null check covers a dialog that was never created, and
            // isShowing skips one the user already closed.
            _unsupportedFileDialog.dismiss();
        }
        if (_unsupportedUriDialog != null && _unsupportedUriDialog.isShowing())
        {
            _unsupportedUriDialog.dismiss();
        }
    }
}
