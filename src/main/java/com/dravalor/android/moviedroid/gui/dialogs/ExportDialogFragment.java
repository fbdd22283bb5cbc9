/*
 * Shows the export dialog, where the user names the output file and picks 480p, 720p or 1080p. The
 * premium state and a stored decoder-capability preference limit which sizes can be chosen, and
 * the last choice is kept in shared preferences. On confirm it builds H.264 video and AAC audio
 * formats from the device's camcorder profiles and picks the SD or HD save path. If the file
 * already exists it shows either a warning or an overwrite prompt; otherwise it hands the path and
 * formats to the PreviewFragment of MainActivityTabs. A static reference keeps at most one
 * instance alive through show() until onDestroy clears it.
 */
package com.dravalor.android.moviedroid.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dravalor.android.audio.AudioConfig;
import com.dravalor.android.codec.helper.MXMediaFormat;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.mediabrowser.communication.CommunicationManager;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.billing.PremiumLockManager;
import com.dravalor.android.moviedroid.gui.DialogBuilder;
import com.dravalor.android.moviedroid.gui.floatlabel.FloatLabel;
import com.dravalor.android.tracking.MXTrackerHelper;
import com.dravalor.android.utilities.DatabaseUtilities;
import com.dravalor.android.utilities.DeviceCompat;
import com.dravalor.android.utilities.MyVideosSaveHelper;
import com.dravalor.android.utilities.ProjectManagementHelper;
import com.dravalor.android.utilities.ProjectPreferenceContainer;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.VideoConstants;
import com.dravalor.moviedroid.fragments.PreviewFragment;

import java.io.File;

public class ExportDialogFragment extends DialogFragment{

    private static final String TAG = ExportDialogFragment.class.getSimpleName();

    /**
     * Holds the instance created by show(); while it is non-null, show() returns it instead of
     * creating another. onDestroy sets it back to null.
     */
    private static ExportDialogFragment _handler;
    /**
     * Set by show() before the fragment is attached. onCreate falls back to getActivity() when the
     * fragment was created without show().
     */
    private Activity _activity;
    private AlertDialog _overwriteSourceWarningDialog;
    /**
     * Kept so the warning dialog can show it again, and so the overwrite prompt can dismiss it.
     */
    private AlertDialog _exportDialog;
    /**
     * Built on first use with the path, name and formats of that moment, then reused on later
     * displays.
     */
    private AlertDialog _overwriteDialog;

    /**
     * If an instance already exists, the given activity is ignored and the existing fragment is
     * returned without being shown again.
     */
    public static ExportDialogFragment show(Activity activity) {
        if(_handler == null) {
            _handler = new ExportDialogFragment();
            _handler.setActivity(activity);
            _handler.show(activity.getFragmentManager(), TAG);
        }
        return _handler;
    }

    public void setActivity(Activity activity) {
        _activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (_activity == null) {
            _activity = getActivity();
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        final View exportDialogView = inflater.inflate(R.layout.dialog_export, null);
        final RadioGroup radioGroup = (RadioGroup) exportDialogView.findViewById(R.id.dialog_export_radioSize);
        final FloatLabel floatlabel = (FloatLabel) exportDialogView.findViewById(R.id.dialog_export_float_label);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Context appContext = getActivity().getApplicationContext();
        ProjectPreferenceContainer preferenceContainer = ProjectManagementHelper.loadCurrentProjectFromPreferences(appContext);
        String projectName = preferenceContainer.getName();

        // An empty name, or the stock default name, is replaced with a generated one so that the
        // field starts with a usable file name.
        if (TextUtils.isEmpty(projectName) || projectName.equals(getString(R.string.default_projectname))) {
            projectName = ProjectManagementHelper.createDefaultProjectName();
        }

        floatlabel.setText(projectName);

        boolean isPremium = PremiumLockManager.isPremiumUnlocked(getActivity());

        RadioButton radio480p = (RadioButton) exportDialogView.findViewById(R.id.dialog_finish_radio_sd);
        RadioButton radio720p = (RadioButton) exportDialogView.findViewById(R.id.dialog_finish_radio_normal);
        RadioButton radio1080p = (RadioButton) exportDialogView.findViewById(R.id.dialog_finish_radio_hd);

        // Without premium, 480p is forced and the other two sizes are disabled, with a hint
        // appended to their labels.
        if(!isPremium) {
            radio480p.setChecked(true);
            radio720p.setEnabled(false);
            radio1080p.setEnabled(false);
            radio720p.setText(radio720p.getText().toString() + " " +getString(R.string.premium_feature_hint));
            radio1080p.setText(radio1080p.getText().toString() + " " +getString(R.string.premium_feature_hint));
        } else {
            // The stored index is a child position in the group; the default 2 is the third button
            // (1080p). getChildAt returns null for an index out of range, so nothing is checked in
            // that case.
            int lastResolutionIndex = preferences.getInt("preference_last_export_resolution_index", 2);
            RadioButton radioButton = (RadioButton)radioGroup.getChildAt(lastResolutionIndex);
            if(radioButton != null)
                radioButton.setChecked(true);
        }

        // Applied after the premium handling, so it overrides a restored 1080p choice and moves
        // the selection to 720p.
        boolean canUseMultiple1080pDecoders = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("preference_multiple_full_hd_decoder_possible", false);
        if (!canUseMultiple1080pDecoders) {
            radio1080p.setText(getString(R.string.dialog_export_size_hd) + " " + getString(R.string.dialog_export_not_supported));
            radio1080p.setEnabled(false);
            if (radio1080p.isChecked()) {
                radio1080p.setChecked(false);
                radio720p.setChecked(true);
            }
        }

        // Registered only after the initial selection is set, so the programmatic setChecked calls
        // above do not overwrite the stored index.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            /**
             * stores selected export resolution in the preferences
             * radiobuttons order is 480p, 720p, 1080p
             */
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = radioGroup.findViewById(checkedId);
                // The stored value is the button's position in the layout, so reordering the
                // buttons changes which size a stored index restores.
                int checkedIndex = radioGroup.indexOfChild(radioButton);
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("preference_last_export_resolution_index", checkedIndex);
                // commit writes synchronously, so the value is stored before the listener returns.
                editor.commit();
            }
        });

        _exportDialog = new DialogBuilder(activity)
                .setTitle(R.string.dialog_export_title)
                .setNegativeButton(android.R.string.cancel, null)
                .setView(exportDialogView)
                .setPositiveButton(R.string.dialog_export_encode_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is used unchanged as the file name, with ".mp4" appended.
                        String projectName = floatlabel.getText();
                        int radioButtonId = radioGroup.getCheckedRadioButtonId();

                        if(projectName != null && !projectName.isEmpty()) {
                            String path;
                            final MXMediaFormat videoformat = getVideoFormat(radioButtonId);
                            final MXMediaFormat audioFormat = getAudioFormat(radioButtonId);
                            // Only 480p goes to the SD save path; both 720p and 1080p go to the HD
                            // path.
                            if(radioButtonId == R.id.dialog_finish_radio_sd){
                                path = MyVideosSaveHelper.getDefaultSDSavePath()  + projectName + ".mp4";
                            } else {
                                path = MyVideosSaveHelper.getDefaultHDSavePath()  + projectName + ".mp4";
                            }

                            File file = new File(path);
                            if(file.exists()) {
                                // A file that the current arrangement uses as a source gets the
                                // warning dialog; any other existing file gets the overwrite
                                // prompt.
                                if (ProjectManagementHelper.isFilePartOfCurrentArrangement(file)) {
                                    if (_overwriteSourceWarningDialog == null) {
                                        _overwriteSourceWarningDialog = createOverwriteSourceWarningDialog();
                                    }
                                    _overwriteSourceWarningDialog.show();
                                } else {
                                    if(_overwriteDialog == null) {
                                        _overwriteDialog = createOverwriteDialog(path, projectName, videoformat, audioFormat);
                                    }
                                    _overwriteDialog.show();
                                }
                            } else {
                                // Encoding starts directly only when no file exists at the path.
                                startPrepareEncoding(path, videoformat, audioFormat);
                                MXTrackerHelper.trackMediaInfos(videoformat);
                            }
                        } else {
                            // Posts the toast to the UI thread through the activity's
                            // runOnUiThread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.dialog_export_no_title, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                })
                .create();
        return _exportDialog;
    }

    /**
     * Has only an OK button. Dismissing it shows the export dialog again, so the user can enter a
     * different name.
     */
    private AlertDialog createOverwriteSourceWarningDialog() {
        return new DialogBuilder(getActivity())
                .setTitle(R.string.dialog_export_overwrite_source_title)
                .setMessage(R.string.dialog_export_overwrite_source_text)
                .setNegativeButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (_exportDialog != null) {
                            _exportDialog.show();
                        }
                    }
                })
                .create();
    }

    /**
     * Not cancelable, so the user must either continue or cancel. Continue closes the export
     * dialog, removes the MediaStore entry for the path, and then starts encoding over the
     * existing file.
     */
    private AlertDialog createOverwriteDialog(final String path, String projectName, final MXMediaFormat videoformat, final MXMediaFormat audioFormat) {
        final ContentResolver resolver = getActivity().getContentResolver();
        String message = getString(R.string.dialog_export_overwrite_description_part1)+" \""+ projectName+".mp4\" "+getString(R.string.dialog_export_overwrite_description_part2);
        return new DialogBuilder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.dialog_export_title)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _exportDialog.dismiss();
                        DatabaseUtilities.deleteMediaOfMediaStore(path, resolver);
                        startPrepareEncoding(path, videoformat, audioFormat);
                        MXTrackerHelper.trackMediaInfos(videoformat);
                    }
                })
                .create();
    }

    /**
     * Sets preset sizes and bit rates for each choice: 1080p is 1920x1080 at 12000000, 720p is
     * 1280x720 at 7000000, and anything else is 848x480 at 3000000. Camcorder profile values then
     * override these where available. For example, a 720p choice on a device whose 720p profile
     * reports 1280x720 at 10000000 yields 1280x720 at 10000000.
     */
    private MXMediaFormat getVideoFormat(int checkedRadioId) {

        CamcorderProfile camProf = null;
        MXMediaFormat videoformat;
        int quality;
        switch (checkedRadioId) {
            case R.id.dialog_finish_radio_hd:
                quality = CamcorderProfile.QUALITY_1080P;
                videoformat = new MXMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080), "VideoConf");
                videoformat.setBitRate(12000000);
                break;
            case R.id.dialog_finish_radio_normal:
                quality = CamcorderProfile.QUALITY_720P;
                videoformat = new MXMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720), "VideoConf");
                videoformat.setBitRate(7000000);
                break;
            default:
                quality = CamcorderProfile.QUALITY_480P;
                videoformat = new MXMediaFormat(MediaFormat.createVideoFormat("video/avc", 848, 480), "VideoConf");
                videoformat.setBitRate(3000000);
                break;
        }

        // If the profile is missing or lookup throws, camProf stays null and the preset size and
        // bit rate are kept.
        try {
            if (CamcorderProfile.hasProfile(quality)) {
                camProf = CamcorderProfile.get(quality);
            }
        } catch (Exception ex) {
            Debug.w(TAG,ex);
        }
        // A 480p profile never replaces the 848x480 preset. For other sizes, the new object takes
        // the profile's frame size, and the bit rate set above stays on the replaced object.
        if (camProf != null && camProf.quality != CamcorderProfile.QUALITY_480P){
            MediaFormat mediaformat = MediaFormat
                    .createVideoFormat("video/avc", camProf.videoFrameWidth, camProf.videoFrameHeight);
            videoformat = new MXMediaFormat(mediaformat,"VideoConf");
        }

        if (camProf != null && camProf.videoBitRate != 0) {
            // On a Galaxy S4 at 720p the bit rate is fixed at 6000000 instead of the profile's
            // value.
            if (DeviceCompat.isSamsungGalaxyS4() && camProf.quality == CamcorderProfile.QUALITY_720P) {
                videoformat.setBitRate(6000000);
            } else {
                videoformat.setBitRate(camProf.videoBitRate);
            }
        }

        // camProf may be null here and is passed to getExportFrameRate as is.
        double frameRate = VideoConstants.getExportFrameRate(camProf).asDouble();
        videoformat.setIFrameInterval(1); // -> I-Frame for each second, min. is 1
        videoformat.setFrameRate((float)frameRate);

        return videoformat;
    }

    /**
     * Always produces 48000 Hz stereo AAC-LC. The bit rate comes from the matching camcorder
     * profile when it is nonzero, otherwise from the default of 128000. Unlike getVideoFormat,
     * there is no hasProfile check; a failing lookup is only logged and falls back to the default.
     */
    private MXMediaFormat getAudioFormat(int checkedRadioId) {
        CamcorderProfile camProf = null;
        MXMediaFormat audioFormat;

        try {
            switch (checkedRadioId) {
                case R.id.dialog_finish_radio_hd:
                    camProf = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
                    break;
                case R.id.dialog_finish_radio_normal:
                    camProf = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                    break;
                default:
                    camProf = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                    break;
            }
        } catch (Exception ex) {
            Debug.w(TAG,ex);
        }

        MediaFormat mediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm",
                AudioConfig.DEFAULT_AUDIO_SAMPLE_RATE, AudioConfig.DEFAULT_AUDIO_CHANNELS);

        audioFormat = new MXMediaFormat(mediaFormat, "AudioConf");
        // AAC Profile
        audioFormat.setAACProfile(MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        if (camProf != null && camProf.audioBitRate != 0) {
            audioFormat.setBitRate(camProf.audioBitRate);
        } else {
            audioFormat.setBitRate(AudioConfig.DEFAULT_AUDIO_BIT_RATE);
        }
        return audioFormat;
    }

    /**
     * Does nothing unless the activity is a MainActivityTabs. After encoding is started, pending
     * CommunicationManager requests are cleared.
     */
    private void startPrepareEncoding(String path, MXMediaFormat videoformat, MXMediaFormat audioformat) {
        if (_activity != null && _activity instanceof MainActivityTabs) {

            PreviewFragment previewFragment = ((MainActivityTabs)_activity).getPreviewFragment();
            previewFragment.startEncoding(path, videoformat, audioformat);

            final CommunicationManager communicationManager = CommunicationManager.getInstance(getActivity());
            communicationManager.clearRequests();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference lets the next show() create a new fragment.
        _handler = null;
    }
}
