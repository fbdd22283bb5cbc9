/*
 * Abstract activity that receives shared media at start, filters it and hands the accepted items
 * to a subclass. onCreate runs initFilter, which collects media through ActionHelper, records
 * unresolvable Uris through the listener field, filters by the subclass's approved MIME types and
 * prepares up to two warning tasks. triggerFinish runs at most one pending warning per call. Each
 * warning dialog's OK button calls triggerFinish again, so the warnings appear one after another
 * and onFilteringFinished is reached only after all of them are acknowledged.
 */
package com.dravalor.android.libsendactionreceiver;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.dravalor.android.utilities.mediarequester.AndroidMedia;

import java.util.ArrayList;

public abstract class ReceiverActivity extends ActionBarActivity {

    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_ANDROIDMEDIAS = "KEY_WARNINGMESSAGE";
    public static final String KEY_MIME_LIST = "KEY_MIME_LIST";

    /**
     * Filled by _sendErrorListerner while ActionHelper.handleActionSend runs, so it is complete by
     * the time initFilter checks its size.
     */
    private ArrayList<Uri> _unParsableUris = new ArrayList<Uri>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver);
        initFilter();
    }

    private void initFilter() {
        // The unresolved Uri list is filled as a side effect of this call, so the size check below
        // must come after it.
        ArrayList<AndroidMedia> androidMedias = ActionHelper.handleActionSend(getApplicationContext(), getIntent(), _sendErrorListerner);

        MediaFilter aMediaFilter = new MediaFilter();
        // A null result here makes filter throw, so subclasses must return a list.
        aMediaFilter.setApprovedMimeTypes(getApprovedMimeTypes());

        final MediaFilter.FilterResult filterResult = aMediaFilter.filter(androidMedias);
        final ArrayList<AndroidMedia> acceptedFiles = filterResult.acceptedMedias;
        // The tasks are only prepared here; running them is left to triggerFinish.
        if(_unParsableUris.size()!=0)
        {
            _unParsableWarningTask = new Runnable() {
                @Override
                public void run() {
                    showUnParsableUriWarning(_unParsableUris, acceptedFiles);
                }
            };
        }
        if(filterResult.filteredMedias.size()>0)
        {
            _unExtensionWarningTask = new Runnable() {
                @Override
                public void run() {
                    showUnSupportedFileTypeWarning(filterResult);
                }
            };
        }
        triggerFinish(acceptedFiles);
    }

    /**
     * Each call clears the task it runs, so repeated calls move through the stages. Example: with
     * both an unresolved Uri and a rejected type, the first call shows the Uri warning, its OK
     * shows the type warning, and that OK calls onFilteringFinished, three calls in all. With
     * neither warning, onFilteringFinished runs at once, still inside onCreate.
     */
    protected void triggerFinish(ArrayList<AndroidMedia> acceptedFiles) {
        if(_unParsableWarningTask != null)
        {
            runOnUiThread(_unParsableWarningTask);
            _unParsableWarningTask = null;
        }
        else if(_unExtensionWarningTask != null)
        {
            runOnUiThread(_unExtensionWarningTask);
            _unExtensionWarningTask = null;
        }
        else
        {
            onFilteringFinished(acceptedFiles);
        }
    }
    protected abstract ArrayList<String> getApprovedMimeTypes();
    /**
     * Receives only accepted media; the list may be empty when nothing was shared or everything
     * was rejected.
     */
    protected abstract void onFilteringFinished(ArrayList<AndroidMedia> acceptedFiles);


    private Runnable _unParsableWarningTask = null;
    private Runnable _unExtensionWarningTask = null;


    /**
     * Lists each rejected file name on its own line in the dialog message. The dialog cannot be
     * cancelled, so OK is the only way to go on.
     */
    protected void showUnSupportedFileTypeWarning(MediaFilter.FilterResult filterResult)
    {
        final ArrayList<AndroidMedia> unSupportedFiles = filterResult.filteredMedias;
        final ArrayList<AndroidMedia> acceptedFiles = filterResult.acceptedMedias;

        String message = "";
        for (AndroidMedia unSupportedMedia : unSupportedFiles)
        {
            message += unSupportedMedia.filename;
            message += System.getProperty("line.separator");
        }
        _fileWarning = SimpleAlertDialogFragment.newInstance(
                getString(R.string.dialog_receiver_warning_format), message);
        _fileWarning.setDialogListener(new SimpleAlertDialogFragment.AlertDialogFragmentListener() {
            @Override
            public void onOKClicked() {

                triggerFinish(acceptedFiles);

                _fileWarning.getDialog().dismiss();
            }
        });
        _fileWarning.setCancelable(false);
        _fileWarning.show(getSupportFragmentManager(), "");
    }
    /**
     * The message starts with a line separator, followed by one Uri per line; the same
     * OK-to-triggerFinish chaining applies as for the file type warning.
     */
    protected void showUnParsableUriWarning(ArrayList<Uri> unParsableUris, final ArrayList<AndroidMedia> acceptedFiles) {
        String message = "";
        message += System.getProperty("line.separator");
        for(Uri unparsable : unParsableUris)
        {
            message += unparsable.toString();
            message += System.getProperty("line.separator");
        }

        _uriWarning = SimpleAlertDialogFragment.newInstance(
                getString(R.string.dialog_receiver_warning_unsupported_uri), message);
        _uriWarning.setDialogListener(new SimpleAlertDialogFragment.AlertDialogFragmentListener() {
            @Override
            public void onOKClicked() {
                triggerFinish(acceptedFiles);
            }
        });
        _uriWarning.setCancelable(false);
        _uriWarning.show(getSupportFragmentManager(), "");
    }
    private void onUnSupportedUri(Uri uri) {
        _unParsableUris.add(uri);
    }

    private SimpleAlertDialogFragment _uriWarning = null;
    private SimpleAlertDialogFragment _fileWarning = null;

    /**
     * Routes resolve failures from ActionHelper into _unParsableUris.
     */
    private ActionHelper.SendErrorListerner _sendErrorListerner = new ActionHelper.SendErrorListerner() {
        @Override
        public void onUriResolveError(Uri uri) {
            onUnSupportedUri(uri);
        }
    };

    /**
     * Closes any warning dialog still showing before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {

        if (_uriWarning != null && _uriWarning.getDialog() != null
                && _uriWarning.getDialog().isShowing())
            _uriWarning.getDialog().dismiss();

        if (_fileWarning != null && _fileWarning.getDialog() != null
                && _fileWarning.getDialog().isShowing())
            _fileWarning.getDialog().dismiss();

        super.onDestroy();
    }
}
