/*
 * Lets the user name a project and offer it, together with other files, to a transfer partner on
 * the network through a local HTTP server, with search, progress and result shown in one dialog.
 * newInstance stores the file paths and onCreateDialog builds the views. Once the dialog's buttons
 * exist, onStart fills in the name and takes over the start button. initiateProjectTransfer then
 * checks Wi-Fi, swaps in a renamed project copy, and starts the server and the partner search. The
 * TransferManager, the temporary folder and _transferStarted are shared between these steps and
 * the callbacks.
 */
package com.dravalor.moviedroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.gui.DialogBuilder;
import com.dravalor.android.moviedroid.gui.floatlabel.FloatLabel;
import com.dravalor.android.mxprojecttransfer.TransferManager;
import com.dravalor.android.mxprojecttransfer.httpserver.ProjectTransferServer;
import com.dravalor.android.tracking.MXTrackerMovementMethod;
import com.dravalor.android.utilities.FileUtilities;
import com.dravalor.android.utilities.ProjectManagementHelper;
import com.dravalor.android.utilities.ProjectPreferenceContainer;

import java.io.File;

public class ProjectTransferDialog extends DialogFragment
{

    /**
     * Duration passed to startSearchForTransferPartner: 90000 ms, that is 90 seconds.
     */
    private static final long UDP_SEARCH_DURATION_MS = 90000L;
    private AlertDialog _dialog;
    private TransferManager _transferManager;
    private TextView _messageTextView;
    private TextView _messageTextTitle;
    private ProgressBar _progressBar;
    private MXTrackerMovementMethod _movementMethod;
    private FloatLabel _floatLabel;
    private Button _positiveButton;
    private Button _negativeButton;
    /**
     * False until the first progress update arrives; that update switches the views from searching
     * to transferring exactly once.
     */
    private boolean _transferStarted = false;
    /**
     * Folder holding the renamed project copy; the dismiss listener deletes it if it still exists.
     */
    private File _tmpPrjDir = null;


    /**
     * The paths are kept in the fragment arguments under "paths" and read back in onStart.
     */
    public static ProjectTransferDialog newInstance(String[] paths)
    {
        ProjectTransferDialog frag = new ProjectTransferDialog();
        Bundle args = new Bundle();
        args.putStringArray("paths", paths);
        frag.setArguments(args);
        return frag;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_project_transfer, null);
        _messageTextTitle = (TextView) layout.findViewById(R.id.dialog_project_transfer_title);
        _messageTextView = (TextView) layout.findViewById(R.id.dialog_project_transfer_message);
        _progressBar = (ProgressBar) layout.findViewById(R.id.dialog_project_transfer_progress);
        _floatLabel = (FloatLabel) layout.findViewById(R.id.dialog_project_transfer_float_label);
        _movementMethod = MXTrackerMovementMethod.getInstance("vdlx");

        AlertDialog alertDialog;

        DialogBuilder builder = new DialogBuilder(getActivity());
        _messageTextView.setVisibility(View.VISIBLE);
        _messageTextView.setMovementMethod(_movementMethod);
        // The positive button gets an empty listener here and onStart replaces its click handling.
        // A press then starts the transfer instead of closing the dialog, which is what
        // AlertDialog buttons do by default.
        alertDialog = builder.setView(layout).setTitle(R.string.dialog_transfer_title).setNegativeButton(R.string.dialog_cancel, null).setPositiveButton(R.string.dialog_transfer_start, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {

            }
        }).create();
        _dialog = alertDialog;
        return _dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The buttons exist only once the dialog is shown, which DialogFragment does in
        // super.onStart, so they are fetched here and not in onCreateDialog.
        if (_dialog != null)
        {
            _positiveButton = _dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            _negativeButton = _dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            ProjectPreferenceContainer project = ProjectManagementHelper.loadCurrentProjectFromPreferences(getActivity().getApplicationContext());

            String defaultProjectName = project.getName();
            // An empty saved name, or the generic default name, is replaced by a generated one
            // before the label is prefilled.
            if (TextUtils.isEmpty(defaultProjectName) || defaultProjectName.equals(getString(R.string.default_projectname)))
            {
                defaultProjectName = ProjectManagementHelper.createDefaultProjectName();
            }

            _floatLabel.setText(defaultProjectName);
            _tmpPrjDir = null;

            String[] paths = getArguments().getStringArray("paths");
            // Each path becomes a File in the same order; initiateProjectTransfer may replace one
            // entry in this array.
            final File[] files = new File[paths.length];
            for (int i = 0; i < files.length; i++)
            {
                files[i] = new File(paths[i]);
            }

            // Each start resets the transferring flag; the TransferManager is created once and kept,
            // so a running server and search stay reachable.
            _transferStarted = false;
            if (_transferManager == null)
            {
                _transferManager = new TransferManager();
            }
            _dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // Dismissing stops the search and the server and removes the temporary project
                    // copy before the fragment itself is dismissed.
                    _transferManager.cancelSearchForTransferPartner();
                    _transferManager.stopHttpServer();

                    if (_tmpPrjDir != null && _tmpPrjDir.exists())
                    {
                        FileUtilities.deleteDirectory(_tmpPrjDir);
                    }

                    ProjectTransferDialog.this.dismiss();
                }
            });

            _positiveButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    String fileName = _floatLabel.getText().toString();

                    // The name field and start button stay hidden while the transfer runs; a
                    // failed search or a failed transfer shows them again for a retry.
                    _floatLabel.setVisibility(View.GONE);
                    _positiveButton.setVisibility(View.GONE);

                    initiateProjectTransfer(fileName, files);
                }
            });
        }

    }


    private void initiateProjectTransfer(String newFileName, File[] files)
    {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Without a Wi-Fi connection nothing is started: the dialog closes, a toast appears and
        // the Wi-Fi settings open.
        if (mWifi.isConnected())
        {

            // Replace the project file by a renamed copy of the auto-saved project
            for (int i = 0; i < files.length; i++)
            {
                File f = files[i];
                // Only the first path ending in .mxpl is replaced. For [/a/clip.mp4, /a/p.mxpl],
                // entry 1 becomes <autosave>/tmp_<millis>/<name>.mxpl and the loop stops there.
                if (!f.getAbsolutePath().endsWith(".mxpl"))
                {
                    continue;
                }

                String autoSaveProjectPath = ProjectManagementHelper.getDefaultAutoSavePath(getActivity().getApplicationContext());
                File prjDir = new File(autoSaveProjectPath);

                File projectXml = null;
                // The first regular file listed in the auto-save folder is taken as the project
                // file to copy; subfolders are skipped.
                for (File entry : prjDir.listFiles())
                {
                    if (entry.isFile())
                    {
                        projectXml = entry;
                        break;
                    }
                }
                // The millisecond suffix gives each attempt its own folder, so a retry does not
                // write into an earlier copy.
                _tmpPrjDir = new File(autoSaveProjectPath + "/tmp_" + System.currentTimeMillis());
                _tmpPrjDir.mkdirs();

                File newFile = new File(_tmpPrjDir.getAbsolutePath() + "/" + newFileName + ".mxpl");
                FileUtilities.copy(projectXml, newFile);
                files[i] = newFile;

                break;
            }

            // From here on, back and outside touches no longer cancel the dialog, but the negative
            // button still dismisses it.
            _dialog.setCancelable(false);

            _messageTextView.setVisibility(View.VISIBLE);
            _messageTextTitle.setText(R.string.dialog_transfer_searching_title);
            _messageTextView.setText(R.string.dialog_transfer_searching);
            _progressBar.setVisibility(View.VISIBLE);
            _progressBar.setIndeterminate(true);

            // The server offers the file array with the renamed copy in place. Its callbacks are
            // posted through the progress bar so that view updates run on the UI thread.
            _transferManager.startHttpServer(files, new ProjectTransferServer.HttpTransferProgressListener()
            {
                @Override
                public void onProgressUpdate(final float fTotalPercent, final float fCurrentPercent, final String localFile)
                {
                    _progressBar.post(new Runnable()
                    {
                        public void run()
                        {
                            if (!_transferStarted)
                            {
                                _messageTextTitle.setText(R.string.dialog_transfer_transfering_title);
                                _messageTextView.setText(R.string.dialog_transfer_transfering);
                                _messageTextView.setVisibility(View.VISIBLE);
                                _progressBar.setVisibility(View.VISIBLE);
                                _progressBar.setIndeterminate(false);
                                _transferStarted = true;
                            }
                            // Each value is multiplied by 100 and rounded, so 0.456 becomes 46.
                            // The current file's value is the main progress and the total is the
                            // secondary one.
                            _progressBar.setProgress(Math.round(fCurrentPercent * 100));
                            _progressBar.setSecondaryProgress(Math.round(fTotalPercent * 100));

                        }
                    });
                }


                @Override
                public void onDone(final String error)
                {
                    _progressBar.post(new Runnable()
                    {
                        public void run()
                        {
                            // Whatever the outcome, the search and the server are stopped first.
                            _transferManager.cancelSearchForTransferPartner();
                            _transferManager.stopHttpServer();
                            _progressBar.setProgress(0);
                            _progressBar.setVisibility(View.GONE);
                            _messageTextView.setVisibility(View.GONE);
                            // A null error means success, and the cancel button is relabelled to
                            // close. Any error text shows the error title and brings back the name
                            // field and a retry button, whose click runs initiateProjectTransfer
                            // again.
                            if (error == null)
                            {
                                _messageTextTitle.setText(R.string.dialog_transfer_done_title);
                                _negativeButton.setText(R.string.close);
                            }
                            else
                            {
                                _messageTextTitle.setText(R.string.dialog_transfer_error_title);
                                _positiveButton.setText(R.string.dialog_transfer_retry);
                                _positiveButton.setVisibility(View.VISIBLE);
                                _floatLabel.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                }

            });
            // A null or empty partner list shows the search-failed text and offers a retry
            // together with the name field.
            _transferManager.startSearchForTransferPartner(UDP_SEARCH_DURATION_MS, new TransferManager.OnTransferPartnerFoundListener()
            {

                @Override
                public void onTransferPartnerFound(TransferManager.TransferPartner[] partner)
                {
                    if (partner == null || partner.length == 0)
                    {
                        _messageTextTitle.setText(R.string.dialog_transfer_search_failed_title);
                        _messageTextView.setText(R.string.dialog_transfer_search_failed);
                        _positiveButton.setText(R.string.dialog_transfer_retry);
                        _positiveButton.setVisibility(View.VISIBLE);
                        _floatLabel.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
        else
        {
            dismiss();
            Toast.makeText(getActivity(), R.string.dialog_transfer_no_wifi, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Releases the movement method, then cancels the search before dropping the
        // TransferManager.
        _movementMethod.dispose();
        // stop searching for transfer partners
        _transferManager.cancelSearchForTransferPartner();
        _transferManager = null;
    }

}
