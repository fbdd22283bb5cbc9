/*
 * Runs the video export screen: the user picks a name and a quality, an encoder service is started
 * through a helper, and the screen follows the service's state reports until the export ends.
 * Reports arrive in onReceiveResult, which moves the shared state field between started, running
 * and finished, and swaps the button area for the progress area and back. Three main-thread
 * handlers run timed loops that read that state: a watcher that ends the export when reports stop,
 * a fallback that forces the finish after a cancel, and a short poll that waits for the new video
 * to appear in the media store. The project name and preview come from the autosave file in
 * onStart, and the last chosen quality is kept in default shared preferences.
 */
package com.dravalor.moviedroid;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.billing.PremiumLockManager;
import com.dravalor.android.moviedroid.gui.appdrawer.EntryWorkerTask;
import com.dravalor.android.moviedroid.gui.appdrawer.MyMoviesWorkerTask;
import com.dravalor.android.moviedroid.gui.appdrawer.ProjectFile;
import com.dravalor.android.moviedroid.gui.dialogs.ExportOverwriteConfirmDialogFragment;
import com.dravalor.android.moviedroid.gui.dialogs.ExportSourceOverwriteDialogFragment;
import com.dravalor.android.moviedroid.gui.floatlabel.FloatLabel;
import com.dravalor.android.tracking.MXTracker;
import com.dravalor.android.utilities.DatabaseUtilities;
import com.dravalor.android.utilities.MyVideosSaveHelper;
import com.dravalor.android.utilities.ProjectManagementHelper;
import com.dravalor.android.utilities.StringUtilities;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.moviedroid.service.EncoderServiceConstants.ServiceState;
import com.dravalor.moviedroid.service.EncoderServiceHelper;
import com.dravalor.moviedroid.service.IServiceStateReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ExportActivity extends Activity implements IServiceStateReceiver {

    private static final String TAG = ExportActivity.class.getSimpleName();

	/**
	 * The exported video is polled at most five times, 250 ms apart, so the view button waits
	 * about 1250 ms at most before the poll gives up.
	 */
	private static final  int    VIDEO_EXISTS_MAX_CHECKS = 5;
	private static final  int    VIDEO_EXISTS_CHECK_RATE = 250;
	/**
	 * The watcher ticks every 500 ms, and the fallback after a cancel waits 500 ms.
	 */
	private static final  int    WATCHER_CHECK_RATE = 500;
	private static final  int    STOP_SERVICE_TIMEOUT = 500;
	/**
	 * Both thresholds are in nanoseconds because they are compared with System.nanoTime
	 * differences: after more than 2200 ms without a report the screen shows a wait status, and
	 * after more than 5000 ms the export is stopped.
	 */
	private static final long SERVICE_NOT_RESPONDING = TimeUnit.MILLISECONDS.toNanos(2200);
	private static final long 	 SERVICE_TIMEOUT = TimeUnit.MILLISECONDS.toNanos(5000);

	private ImageButton _cancelButton;
	private View _exportButtonContainer;
	private View _exportProgressContainer;
	private Button _exportButton;
	private Button _viewButton;
	private ProgressBar _viewButtonProgressBar;

	private ProgressBar _progressBar;
	private TextView _statusText;
	private TextView _progressText;
	private ImageView _previewImage;
	private RadioGroup _videoQualityRadioGroup;
	private FloatLabel _projectNameFloatLabel;

    /**
     * Last state reported by the service or set locally; STARTED and RUNNING both count as
     * started, but only RUNNING counts as running, and PROGRESS and UNKNOWN are never stored here.
     */
    private ServiceState _encoderServiceState = ServiceState.UNKNOWN;
    /**
     * Bitmap cache handed to the preview loading task.
     */
    private final LruCache<Integer,Bitmap>     _cache = new LruCache<>( 4*1024*1024 );
	/**
	 * Holds at most one entry, the stored video for the current name and quality; updateMediaList
	 * rebuilds it and the view button sends it to the viewer screen.
	 */
	private final ArrayList<AndroidMedia> _androidMedias = new ArrayList<>(1);

	/**
	 * Number of poll runs since the poll was last started; stopVideoExistsCheck resets it to zero.
	 */
	private int _videoExistsChecks = 0;
	/**
	 * nanoTime of the last service report or of the last watcher start; the watcher measures
	 * silence from this value.
	 */
	private long _lastServiceUpdateTime;

	/**
	 * All three handlers post to the main looper, so their runnables may touch views; onPause
	 * removes all of their callbacks.
	 */
	private final Handler _checkServiceHandler = new Handler( Looper.getMainLooper() );
	private final Handler _finishServiceHandler = new Handler( Looper.getMainLooper() );
	private final Handler _checkVideoHandler = new Handler( Looper.getMainLooper() );
	private final FinishServiceRunnable _finishServiceRunnable = new FinishServiceRunnable();
	private final CheckServiceWatcherRunnable _checkServiceRunnable = new CheckServiceWatcherRunnable();
	private final VideoCheckRunnable _videoCheckRunnable = new VideoCheckRunnable();


    @Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_export );

		_exportButtonContainer = findViewById( R.id.export_activity_button_container );
		_exportProgressContainer = findViewById( R.id.export_activity_progress_container );

		_exportButton = (Button) findViewById( R.id.export_activity_button_export );
		_viewButton = (Button) findViewById( R.id.export_activity_button_view );
		_cancelButton = (ImageButton) findViewById( R.id.export_activity_cancel_button );

		_statusText = (TextView) findViewById( R.id.export_activity_status_text );
		_progressText = (TextView) findViewById( R.id.export_activity_progress_text );
		_progressBar = (ProgressBar) findViewById( R.id.export_activity_progress_bar );
		_viewButtonProgressBar = (ProgressBar) findViewById( R.id.export_activity_view_button_progress_bar );
		// This spinner stands in for the view button only while the video poll runs.
		_viewButtonProgressBar.setVisibility( View.GONE );

		_videoQualityRadioGroup = (RadioGroup) findViewById( R.id.export_activity_radiogroup );
		_projectNameFloatLabel = (FloatLabel) findViewById( R.id.export_activity_float_label );
		_previewImage = (ImageView) findViewById( R.id.export_activity_preview_image );

		// setup the action bar
		getActionBar().setTitle( R.string.app_name );

		_exportButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				startExport();
			}
		} );

		_cancelButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Only setExportRunning makes this button visible, and the check keeps a click in
				// any other state from stopping the service.
				if( isExportRunning() )
					stopExport();
			}
		} );

		_viewButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// The viewer opens only when no export is active and updateMediaList found a
				// stored video.
				if( !isExportStarted() && !_androidMedias.isEmpty() ) {
					Intent intent = new Intent( getActivity(), MyMoviesSlidePagerActivity.class );
					intent.putParcelableArrayListExtra( "key_android_medias", _androidMedias );
					startActivity( intent );
				}
			}
		} );

		// Each edit of the name recomputes the target file, so the view button follows whether a
		// video already exists under the typed name.
		_projectNameFloatLabel.getEditText().addTextChangedListener( new TextWatcher() {
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) { }

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) { }

			@Override
			public void afterTextChanged( Editable s ) {
				updateViewButton();
			}
		} );

		// Starts in the idle layout: buttons shown, quality choices set up, no watcher or fallback
		// pending.
		setExportFinished();
	}

	@Override
	protected void onStart() {
		super.onStart();
		File autoSaveProjectFile = ProjectManagementHelper.getAutoSaveFile( this );

		// Without an autosave file there is nothing to export, so the screen closes at once with
		// the instant fade.
		if( autoSaveProjectFile == null ) {
			finish();
			overridePendingTransition( R.anim.fade_in_instant, R.anim.fade_out_instant );
		} else {
			ProjectFile projectFile = new ProjectFile( new File( autoSaveProjectFile.getPath() ), this );

			// set the preview image
			if( projectFile.getFile().exists() )
				loadProjectBitmapAsync( _previewImage, projectFile );

			// set the project name in the floating label edittext
			String projectName = projectFile.getNameWithoutExtension();
			// An empty name or the default placeholder name is replaced by a generated default
			// name.
			if( TextUtils.isEmpty( projectName ) || projectName.equals( getString( R.string.default_projectname ) ) )
				projectName = ProjectManagementHelper.createDefaultProjectName();

			// The field is only filled when empty, so a name typed before the activity was stopped
			// survives the next onStart.
			if( StringUtilities.isEmpty( _projectNameFloatLabel.getText().toString() ) )
				_projectNameFloatLabel.setText( projectName );
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
        // check and update the state from the service
        if( isExportRunning() )
            setExportRunning();

        // If the service still runs, for example after the screen was left during an export, the
        // result receiver is bound to this activity again and the layout and watcher return to the
        // running state.
        if( EncoderServiceHelper.isServiceRunning( this ) ) {
            EncoderServiceHelper.updateResultReceiver( this );
            setExportRunning();
            startServiceStateWatcher();
        }

		// A video may have been written while the screen was paused, so the view button is
		// recomputed.
		updateViewButton();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// All pending handler callbacks are removed so no loop runs while the screen is not in
		// front; onResume restarts the watcher if the service still runs.
		stopServiceStateWatcher();
		stopServiceFinishTimeout();
		stopVideoExistsCheck();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


    @Override
	public void onBackPressed() {
		// While an export is started or running, back only shows a toast, so the screen cannot be
		// left mid-export this way.
		if( !isExportStarted() ) {
			super.onBackPressed();
			overridePendingTransition( R.anim.fade_in_instant, R.anim.fade_out_instant );
		} else
			Toast.makeText( getActivity(), R.string.activity_export_toast_backpressed_export, Toast.LENGTH_SHORT ).show();
	}


	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// The menu stays empty during an export; setExportStarted and setExportFinished call
		// invalidateOptionsMenu so this runs again on each change.
		if( !isExportStarted() )
			getMenuInflater().inflate( R.menu.appdrawer, menu );
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {

		switch( item.getItemId() ) {
			case android.R.id.home:
				finish();
				overridePendingTransition( R.anim.fade_in_instant, R.anim.fade_out_instant );
				return true;
			case R.id.menu_action_tutorial:
				// The tutorial is only opened while no export runs; otherwise the default handling
				// applies.
				if( !isExportRunning() ) {
					Bundle bundle = new Bundle();
					bundle.putBoolean( "key_show_tutorial", true );

					Intent intent = new Intent( this, AppDrawerActivity.class ).putExtras( bundle );
					startActivityForResult( intent, 1235 );
					overridePendingTransition( R.anim.fade_in_instant, R.anim.fade_out_instant );
					finish();
					MXTracker.trackEvent( "GUI", "ActionButton", "tutorial" );
					return true;
				}
				return super.onOptionsItemSelected( item );
			case R.id.menu_action_settings:
				Intent intent = new Intent( this, SettingsActivity.class );
				startActivity( intent );
				overridePendingTransition( R.anim.fade_in_instant, R.anim.fade_out_instant );

				MXTracker.trackEvent( "GUI", "ActionButton", "settings" );
				return true;
			default:
				return super.onOptionsItemSelected( item );
		}
	}

	@Override
	public void onReceiveResult( int resultCode, Bundle resultData ) {
		ServiceState state = ServiceState.fromInt( resultCode );
		// PROGRESS and UNKNOWN are not stored, so a stream of progress reports keeps the state at
		// RUNNING and isExportRunning keeps holding.
		if( state != ServiceState.UNKNOWN && state != ServiceState.PROGRESS )
			_encoderServiceState = state;

		// -2 marks a missing progress value
		int progress = resultData.getInt( "progress", -2 );

		Debug.d( TAG, "Received ServiceState: " + state + (progress != -2 ? ", " + progress + "%" : "") );

		// Every report, even UNKNOWN, counts as a sign of life for the watcher.
		_lastServiceUpdateTime = System.nanoTime();
		switch( state ) {
			case STARTED:
				setExportStarted();
				break;
			case RUNNING:
				setExportRunning();
			    break;
		    case PROGRESS:
		    	// A progress report that arrives before RUNNING first switches the layout to
		    	// running.
		    	if( !isExportRunning() )
					setExportRunning();
			    setExportProgress( progress );
			    break;
			// DONE starts the video poll and then falls through to the same finish path as STOPPED
			// and ERROR.
			case DONE:
				setExportDone();
				//continue
			case STOPPED:
			case ERROR:
				setExportFinished();
				break;
		}
	}


	private ExportActivity getActivity() {
		return this;
	}

	private boolean isExportStarted() {
		return _encoderServiceState == ServiceState.STARTED || _encoderServiceState == ServiceState.RUNNING;
	}

	private boolean isExportRunning() {
		return _encoderServiceState == ServiceState.RUNNING;
	}

	/**
	 * True only when the first entry is non-null with a media id above zero, that is, when
	 * updateMediaList found the file in the media store.
	 */
	private boolean currentMediaExists() {
		return _androidMedias.size() > 0 && _androidMedias.get( 0 ) != null && _androidMedias.get( 0 ).getId() > 0;
	}


	/**
	 * Returns the screen to idle and re-reads the premium state for the quality choices on each
	 * call; removing the watcher and the fallback at the end keeps a reposted tick or a pending
	 * timeout from acting after the finish.
	 */
	private void setExportFinished() {
		invalidateOptionsMenu();

		_progressText.setText( "" );
		_cancelButton.setVisibility( View.INVISIBLE );

		// update radiobutton settings
		boolean isPremiumFeatureActive = PremiumLockManager.isPremiumUnlocked( this );
		initializeRadioButtons( isPremiumFeatureActive );

		_projectNameFloatLabel.getEditText().setEnabled( true );
		ActionBar bar = getActionBar();
		bar.setHomeButtonEnabled( true );
		bar.setDisplayHomeAsUpEnabled( true );

		// cancel the background notification
		(( NotificationManager ) getSystemService( NOTIFICATION_SERVICE )).cancel( R.id.video_render_service_notification );

		showButtonContainer();
		// This rebuilds the list only; the view button's visibility is set by updateViewButton or
		// by the video poll.
		updateMediaList();
		stopServiceStateWatcher();
		stopServiceFinishTimeout();
	}

	private void setExportStarted() {
		// The state is set first, so the menu rebuilt after invalidateOptionsMenu sees an export
		// in progress and stays empty.
		_encoderServiceState = ServiceState.STARTED;

		_viewButton.setVisibility( View.GONE );
		invalidateOptionsMenu();

		_statusText.setText(R.string.activity_export_status_initializing );

		disableRadioButtons();
		_projectNameFloatLabel.getEditText().setEnabled( false );
		ActionBar bar = getActionBar();
		bar.setHomeButtonEnabled( false );
		bar.setDisplayHomeAsUpEnabled( false );

		showProgressContainer();

		//update with indeterminate progress bar first, then update progress if service sends messages
		setExportProgress( -1 );
		// Starting the watcher resets the last update time, so the service gets the full 2200 and
		// 5000 ms from this point.
		startServiceStateWatcher();
	}

	private void setExportRunning() {
		// Coming from idle, for example from onResume after the service was found running, this
		// goes through setExportStarted first so layout, menu and watcher are set, then the state
		// becomes RUNNING.
		if( !isExportStarted() )
			setExportStarted();

		_encoderServiceState = ServiceState.RUNNING;
		_statusText.setText( R.string.activity_export_status_running );
		_progressText.setText( "0%" );
		_cancelButton.setVisibility( View.VISIBLE );

		showBackgroundExportHint();
	}


	/**
	 * Used when the watcher sees more than 2200 ms of silence; the bar goes back to indeterminate.
	 */
	private void setExportNotResponding() {
		_statusText.setText( R.string.activity_export_status_service_wait );
		setExportProgress( -1 );
	}

	private void setExportProgress( int progress ) {
		// -2 means the report held no value, so the bar is left as it is; for example 37 gives a
		// determinate bar at 37 and the text "37%", while 0 or -1 switch to indeterminate and
		// clear the text.
		if( _progressBar == null  || progress == -2 )
			return;

		if( progress > 0 ) {
			_progressBar.setIndeterminate( false );
			_progressBar.setProgress( progress );
			_progressText.setText( progress + "%" );
			_statusText.setText( R.string.activity_export_status_running );
		} else {
			_progressBar.setIndeterminate( true );
			_progressText.setText( "" );
		}
	}

	/**
	 * Only the poll starts here; the finish layout comes from the fall-through in onReceiveResult.
	 */
	private void setExportDone() {
		//check video exists before enabling bottom view/share buttons
		startVideoExistsCheck();
	}


	private void startExport() {
		// A pending fallback from an earlier cancel is removed first, since it would otherwise
		// fire once the new export reaches RUNNING and end it.
		_finishServiceHandler.removeCallbacks( _finishServiceRunnable );

		String projectName = _projectNameFloatLabel.getText();
		int videoQuality = getVideoQuality( _videoQualityRadioGroup.getCheckedRadioButtonId() );

		if( projectName == null || projectName.isEmpty() )
			getActivity().runOnUiThread( new Runnable() {@Override public void run() {
				Toast.makeText( getActivity(), R.string.dialog_export_no_title, Toast.LENGTH_LONG ).show();
			} } );
		else {
			String saveFilePath = MyVideosSaveHelper.getFileSavePath( projectName, videoQuality );
			File file = new File( saveFilePath );

			// An existing target file is never written to here: if the current arrangement uses it
			// one dialog is shown, otherwise a confirm dialog gets the name and quality; the
			// service starts only when no file exists.
			if( file.exists() )
				if( ProjectManagementHelper.isFilePartOfCurrentArrangement( file ) )
					ExportSourceOverwriteDialogFragment.show( getActivity() );
				else
					ExportOverwriteConfirmDialogFragment.show( getActivity(), projectName, videoQuality );
			else {
				EncoderServiceHelper.startService( getActivity(), projectName, videoQuality );
				setExportStarted();
			}
		}
	}

	private void stopExport() {
		// The layout only changes when a STOPPED report arrives or the 500 ms fallback fires.
		EncoderServiceHelper.stopService( getActivity() );

		//a fallback timeout if we receive no service stopped event before
		startServiceFinishTimeout();
	}


	// videos management helpers

	private void updateMediaList() {
		// The target path is derived from the current name and quality the same way as in
		// startExport; a file not yet in the media store, with an id of zero or less, leaves the
		// list empty.
		_androidMedias.clear();

		String projectName = _projectNameFloatLabel.getText();
		int videoQuality = getVideoQuality( _videoQualityRadioGroup.getCheckedRadioButtonId() );
		String saveFilePath = MyVideosSaveHelper.getFileSavePath( projectName, videoQuality );
		File file = new File( saveFilePath );
		if( file.exists() && file.isFile() ) {
			long videoId = DatabaseUtilities.queryMediaContentId( saveFilePath, getContentResolver() );
			if( videoId > 0 )
				_androidMedias.add( new AndroidMedia( videoId, saveFilePath, 0, "" ) );
		}
	}

	private void updateViewButtonVisibility() {
		if( currentMediaExists() )
			_viewButton.setVisibility( View.VISIBLE );
		else
			_viewButton.setVisibility( View.GONE );
	}

	/**
	 * Called on name edits, quality changes, resume and each poll run.
	 */
	private void updateViewButton() {
		updateMediaList();
		updateViewButtonVisibility();
	}


	private void startVideoExistsCheck() {
		// An earlier poll is cancelled first so the count starts again from zero; the view button
		// is hidden and the spinner shown until the first check after 250 ms.
		stopVideoExistsCheck();
		_viewButton.setVisibility( View.GONE );
		_viewButtonProgressBar.setVisibility( View.VISIBLE );
		_checkVideoHandler.postDelayed( _videoCheckRunnable, VIDEO_EXISTS_CHECK_RATE );
	}

	private void stopVideoExistsCheck() {
		_viewButtonProgressBar.setVisibility( View.GONE );
		_videoExistsChecks = 0;
		_checkVideoHandler.removeCallbacks( _videoCheckRunnable );
	}


	// GUI helpers

	private void initializeRadioButtons( boolean isPremiumFeatureActive ) {
		// restore last used export quality setting
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( getActivity() );

		// These labels are rewritten on every finish, since the premium and decoder branches below
		// change them.
		RadioButton sdButton = ( RadioButton ) findViewById( R.id.export_activity_radio_sd );
		RadioButton hdButton = ( RadioButton ) findViewById( R.id.export_activity_radio_normal );
		RadioButton fullHdButton = ( RadioButton ) findViewById( R.id.export_activity_radio_hd );

		sdButton.setText( Html.fromHtml( "<b>" + getString( R.string.activity_export_quality_sd ) + "</b><br/><font color='#AAAAAA'>854x480</font>" ) );
		hdButton.setText( Html.fromHtml( "<b>" + getString( R.string.activity_export_quality_hd ) + "</b><br/><font color='#AAAAAA'>1280x720</font>" ) );
		fullHdButton.setText( Html.fromHtml( "<b>" + getString( R.string.activity_export_quality_full_hd ) + "</b><br/><font color='#AAAAAA'>1920x1080</font>" ) );


		// disable hd and full hd button when premium is not unlocked
		if( !isPremiumFeatureActive ) {
			// Without premium, SD is forced, the other two are disabled with a hint, and the
			// stored index is ignored.
			sdButton.setChecked( true );
			sdButton.setEnabled( true );
			hdButton.setEnabled( false );
			fullHdButton.setEnabled( false );
			hdButton.setText( Html.fromHtml( "<b>" + getString( R.string.activity_export_quality_hd ) + "</b><br/>1280x720 " + getString( R.string.premium_feature_hint ) ) );
			fullHdButton.setText( Html.fromHtml( "<b>" + getString( R.string.activity_export_quality_full_hd ) + "</b><br/>1920x1080 " + getString( R.string.premium_feature_hint ) ) );
		} else {
			sdButton.setEnabled( true );
			hdButton.setEnabled( true );
			fullHdButton.setEnabled( true );

			// With premium, the stored child index is restored, defaulting to 2, the third child;
			// an index with no child gives null and leaves the check unchanged.
			int index = preferences.getInt( "preference_last_export_resolution_index", 2 );
			RadioButton lastUsedExportButton = (RadioButton) _videoQualityRadioGroup.getChildAt( index );
			if( lastUsedExportButton != null )
				lastUsedExportButton.setChecked( true );
		}

		//deactivate fullHdButton when the device does not support 2 hardware decoders simultaneously
		boolean supportsTwo1080pDecoders = preferences.getBoolean( "preference_multiple_full_hd_decoder_possible", false );
		// The flag defaults to false, so unless true was stored, full HD is disabled and a checked
		// full HD moves the check to HD.
		if( !supportsTwo1080pDecoders ) {
			fullHdButton.setText( Html.fromHtml( "<b>" + getString( R.string.activity_export_quality_full_hd ) + "</b><br/>1920x1080 " + getString( R.string.dialog_export_not_supported ) ) );
			fullHdButton.setEnabled( false );

			if( fullHdButton.isChecked() ) {
				fullHdButton.setChecked( false );
				hdButton.setChecked( true );
			}
		}

		// add listener which controls export button enabling and setting the default video render quality
		_videoQualityRadioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( RadioGroup group, int checkedId ) {

				// The child index is stored, not the view id, to match getChildAt above; on later
				// calls the listener from the earlier call is still set, so the setChecked calls
				// above also write the index.
				View radioButton = _videoQualityRadioGroup.findViewById( checkedId );
				int index = _videoQualityRadioGroup.indexOfChild( radioButton );

				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt( "preference_last_export_resolution_index", index );
				editor.commit();

				updateViewButton();
			}
		} );
	}

	private void disableRadioButtons() {
		// Every child of the group is disabled, whatever its type.
		for( int i = 0; i < _videoQualityRadioGroup.getChildCount(); i++ )
			_videoQualityRadioGroup.getChildAt( i ).setEnabled( false );
	}

    private void loadProjectBitmapAsync( ImageView imageView, ProjectFile projectFile ) {
        // A new task starts when either helper returns true; the placeholder drawable holds the
        // task so the view is tied to it while loading, and the task runs on the shared thread
        // pool with argument 0.
        if( EntryWorkerTask.cancelPotentialWork( 0, imageView ) || MyMoviesWorkerTask.cancelPotentialWork( imageView ) ) {
            final EntryWorkerTask task = new EntryWorkerTask( imageView, projectFile, _cache );
            final EntryWorkerTask.AsyncDrawable asyncDrawable = new EntryWorkerTask.AsyncDrawable( getActivity().getResources(), null, task );
            imageView.setImageDrawable( asyncDrawable );
            task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{ 0 } );
        }
    }

	private void showBackgroundExportHint() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		// The overlay is shown only while the flag is unset, and the flag is committed right
		// after, so later runs skip it.
		if( !prefs.getBoolean( "preference_background_export_hint_shown", false ) ) {
			ShowcaseView showcaseView = new ShowcaseView.Builder( getActivity() )
				.setStyle( R.style.TutorialStyle )
				.setContentTitle( R.string.hint_export_background_title )
				.setContentText( R.string.hint_export_background_text ).build();
			showcaseView.hidePrevButton();
			showcaseView.hideNextButton();
			showcaseView.show();

			prefs.edit().putBoolean( "preference_background_export_hint_shown", true ).commit();
		}
	}

	private void showProgressContainer() {
		_exportProgressContainer.setVisibility( View.VISIBLE );
		_exportButtonContainer.setVisibility( View.GONE );
	}

	private void showButtonContainer() {
		_exportProgressContainer.setVisibility( View.GONE );
		_exportButtonContainer.setVisibility( View.VISIBLE );
	}


	/**
	 * Maps the checked button to a quality code, SD to 4, normal to 5 and HD to 6; any other id
	 * gives -1, for example when no button is checked and the group reports -1.
	 */
	private int getVideoQuality( int radioButtonID ) {
		int videoQuality;
		switch( radioButtonID ) {
			case R.id.export_activity_radio_sd:
				videoQuality = 4;
				break;
			case R.id.export_activity_radio_normal:
				videoQuality = 5;
				break;
			case R.id.export_activity_radio_hd:
				videoQuality = 6;
				break;
			default:
				videoQuality = -1;
		}
		return videoQuality;
	}

	private void startServiceStateWatcher() {
		// Removing the callback first keeps two chains of ticks from running at once.
		stopServiceStateWatcher();
		_lastServiceUpdateTime = System.nanoTime();
		_checkServiceHandler.postDelayed( _checkServiceRunnable, WATCHER_CHECK_RATE );
	}

	private void stopServiceStateWatcher() {
		_checkServiceHandler.removeCallbacks( _checkServiceRunnable );
	}

	private void startServiceFinishTimeout() {
		// Removing first means a second cancel restarts the 500 ms wait instead of adding another
		// pending run.
		stopServiceFinishTimeout();
		_finishServiceHandler.postDelayed( _finishServiceRunnable, STOP_SERVICE_TIMEOUT );
	}

	private void stopServiceFinishTimeout() {
		_finishServiceHandler.removeCallbacks( _finishServiceRunnable );
	}


	// Handlers

	private class FinishServiceRunnable implements Runnable {
		@Override
		public void run() {
			// It acts only if the state is still RUNNING after 500 ms; a STOPPED report in between
			// has already finished the export and removed this callback.
			if( isExportRunning() ) {
				if( EncoderServiceHelper.isServiceRunning( getActivity() ) )
					EncoderServiceHelper.stopService( getActivity() );
				_encoderServiceState = ServiceState.STOPPED;
				setExportFinished();
			}
		}
	}


	private class CheckServiceWatcherRunnable implements Runnable {
		@Override
		public void run() {
			if( isExportStarted() ) {
				// The next tick is posted before the checks; setExportFinished removes it, and the
				// loop also ends once the state is no longer started.
				_checkServiceHandler.postDelayed( this, WATCHER_CHECK_RATE );
				long timeDiff = System.nanoTime() - _lastServiceUpdateTime;
				// For example, with the last report at t and ticks about 500 ms apart, the tick
				// near t+2500 shows the wait status, and the one near t+5500 stops the service and
				// finishes.
				if( timeDiff > SERVICE_TIMEOUT ) {
					if( EncoderServiceHelper.isServiceRunning( getActivity() ) )
						EncoderServiceHelper.stopService( getActivity() );

					_encoderServiceState = ServiceState.STOPPED;
					setExportFinished();
				} else if( timeDiff > SERVICE_NOT_RESPONDING ) {
					setExportNotResponding();

					// Binding the receiver again lets reports reach this activity; if the service
					// is gone, the export is finished at once.
					if( EncoderServiceHelper.isServiceRunning( getActivity() ) )
						EncoderServiceHelper.updateResultReceiver( getActivity() );
					else {
						_encoderServiceState = ServiceState.STOPPED;
						setExportFinished();
					}
				}
			}
		}
	}

	
	private class VideoCheckRunnable implements  Runnable {
		@Override
		public void run() {
			// The count rises before each check, so runs one to five happen 250 ms apart and no
			// run is posted after the fifth.
			_videoExistsChecks++;

			updateViewButton();

			if( currentMediaExists() )
				stopVideoExistsCheck();
			else if( _videoExistsChecks < VIDEO_EXISTS_MAX_CHECKS )
				_checkVideoHandler.postDelayed( this, VIDEO_EXISTS_CHECK_RATE );
		}
	}

}
