/*
 * Runs video exports on the IntentService worker thread, one queued render intent at a time.
 * onStartCommand stores the optional ResultReceiver and records each render intent in
 * _remainingTasks. onHandleIntent checks the extras, goes foreground, loads the project
 * (optionally appending an outro) and starts the EncoderController. It then polls the controller
 * every 200 ms until the state leaves RUNNING, and finally registers the output in the media store
 * or deletes it. _serviceState is shared by the worker, the encoder's finish callback and
 * onDestroy, and each accepted change is sent as its enum ordinal to the ResultReceiver when one
 * is set. A stop or an error kills the whole process, dropping any queued exports.
 */
package com.dravalor.moviedroid.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.dravalor.android.codec.helper.MXMediaFormat;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IMixEffectUser;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.utilities.DatabaseUtilities;
import com.dravalor.android.utilities.MyMoviesDataSet;
import com.dravalor.android.utilities.MyVideosSaveHelper;
import com.dravalor.android.utilities.PackageUtilities;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.videoengine.mixlist.entries.transitions.VideoTransition;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;
import com.dravalor.moviedroid.ExportActivity;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.MyMoviesSlidePagerActivity;
import com.dravalor.moviedroid.playback.PlaybackController;
import com.dravalor.moviedroid.render.EncoderController;
import com.dravalor.moviedroid.render.EncoderMediaFormatHelper;
import com.dravalor.moviedroid.render.OnEncoderFinishedListener;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * Intent Service which renders Videos to the SD card
 * 
 */
public class EncoderService extends IntentService implements OnEncoderFinishedListener
{

	private static final String												TAG							= EncoderService.class
																																							.getSimpleName();
	private PlaybackController												_playbackController;
	private NotificationHelper												_notificationHelper;
	private EncoderController													_encoderController;
	/**
	 * Outro video on external storage, set by loadProject when the outro is enabled.
	 */
	private File																			_outroFile;
	/**
	 * One entry per video finished during this service's lifetime; all of them go into the done
	 * notification's intent.
	 */
	private final ArrayList<AndroidMedia>							_androidMedias	= new ArrayList<AndroidMedia>();
	/**
	 * Render intents received but not yet handled. onStartCommand adds them on the main thread,
	 * and the worker removes each one as it starts.
	 */
	private final ArrayList<Intent>										_remainingTasks	= new ArrayList<Intent>();
	/**
	 * volatile because it is written on the main thread and read on the worker thread.
	 */
	private volatile ResultReceiver										_resultReceiver;
	/**
	 * DONE doubles as the idle state; onHandleIntent moves to STARTED only from DONE.
	 */
	private volatile EncoderServiceConstants.ServiceState	_serviceState		= EncoderServiceConstants.ServiceState.DONE;
	/**
	 * Last progress shown in the notification, so unchanged values aren't reposted.
	 */
	private int																				_lastProgress;
	private final ProjectAdapter											_projectAdapter	= ProjectAdapter.getInstance();

	/**
	 * 
	 * Default Constructor, currently does nothing
	 */
	public EncoderService ()
	{
		// just give a name
		super( EncoderService.class.getSimpleName() );
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// create a notification Helper
		_notificationHelper = new NotificationHelper( this );

		// an create a playbackcontroller as service
		_playbackController = new PlaybackController( this );
		_encoderController = new EncoderController( this, _playbackController );
		_encoderController.addEncoderFinishedListener( this );
		// Removes a done or error notification left by an earlier run.
		_notificationHelper.dismissNotification( R.id.video_render_service_notification_status );
		_remainingTasks.clear();
	}

	@Override
	public int onStartCommand( final Intent intent, final int flags, final int startId )
	{
		ResultReceiver receiver = intent.getParcelableExtra( "receiver" );
		// Replaces the receiver only when the intent carries one, so later intents without it keep
		// reporting to the earlier receiver.
		if ( receiver != null )
		{
			_resultReceiver = intent.getParcelableExtra( "receiver" );
		}
		final String action = intent.getAction();
		// Only render intents are counted as pending, but every intent still goes to super and
		// reaches onHandleIntent.
		if ( "video_export_action_render".equals( action ) )
		{
			_remainingTasks.add( intent );
		}
		return super.onStartCommand( intent, flags, startId );
	}

	@Override
	public void onDestroy()
	{
		// Reached through stopService (for example the notification's cancel button) or when the
		// queue is empty. A DONE state kills the process here. Otherwise the state becomes STOPPED
		// unless another end state already holds, which ends a running poll loop so the worker
		// cleans up.
		super.onDestroy();
		if ( _encoderController.isRunning() )
		{
			_encoderController.cancelEncoding();
		}
		if ( isDone() )
		{
			suicide();
		}
		else
		{
			setServiceState( EncoderServiceConstants.ServiceState.STOPPED );
		}
	}

	@Override
	protected void onHandleIntent( final Intent intent )
	{
		if ( "video_export_action_render".equals( intent.getAction() ) )
		{
			// Removed first, so that when this export ends the list holds only exports still
			// waiting; that decides whether the done notification is shown.
			_remainingTasks.remove( intent );
			if ( getServiceState() == EncoderServiceConstants.ServiceState.DONE )
			{
				setServiceState( EncoderServiceConstants.ServiceState.STARTED );
			}

			final String path = intent.getDataString();
			final String projectName = intent.getStringExtra( "name" );
			final int quality = intent.getIntExtra( "quality", 0 );
			final boolean outroEnabled = intent.getBooleanExtra( "outro", false );

			// A quality of 0 is both the default and an invalid value. Missing data ends in ERROR
			// before going foreground, so this intent gets no notification and no process kill.
			if ( path == null || projectName == null || quality == 0 )
			{
				setServiceState( EncoderServiceConstants.ServiceState.ERROR );
				return;
			}
			// stay awake until the video is rendered and turn on foreground mode
			startForeground( R.id.video_render_service_notification, createProgressNotification() );
			Debug.d( TAG, "Started Service " + TAG + " in Foreground mode" );

			// get the targetpath of the video file
			final String targetPath = MyVideosSaveHelper.getFileSavePath( projectName, quality );
			final MXMediaFormat videoFormat = EncoderMediaFormatHelper.getVideoFormat( quality );
			final MXMediaFormat audioFormat = EncoderMediaFormatHelper.getAudioFormat( quality );

			// try to load the project
			IArrangement arrangement = loadProject( path, outroEnabled );

			// End of the last video object, in nanoseconds as insertMediaIntoStorage later treats
			// it.
			final long length = _projectAdapter.getEndOfLastObject( arrangement, ProjectAdapter.MajorType.Video );
			if ( arrangement == null )
			{
				setServiceState( EncoderServiceConstants.ServiceState.ERROR );
				Debug.w( TAG, "Couldn't load project" );
				return;
			}

			// Resets a controller left in a non-ready state, for example by an earlier export in
			// the same process.
			if ( !_encoderController.isReady() )
			{
				_encoderController.reset();
			}
			_encoderController.prepareEncoding( arrangement, length, projectName, targetPath, videoFormat, audioFormat );

			// A failed prepare sets ERROR, so the polling loop never runs and the output file is
			// removed afterwards.
			if ( _encoderController.isPrepared() )
			{
				_encoderController.startEncoding();
				setServiceState( EncoderServiceConstants.ServiceState.RUNNING );
			}
			else
			{
				setServiceState( EncoderServiceConstants.ServiceState.ERROR );
			}
			try
			{
				// Exits as soon as the state is no longer RUNNING, whether that was set here from
				// the encoder's final state, by onEncoderFinished or by onDestroy.
				while ( isRunning() )
				{
					if ( _encoderController.isDone() )
					{
						setServiceStateByEncoder( _encoderController.getState() );
					}
					else
					{
						updateProgress( _encoderController.getProgress() );
						Thread.sleep( 200 );
					}
				}
			}
			catch ( Exception e )
			{
				// Any exception, including an interrupted sleep, ends the export as ERROR.
				Debug.e( TAG, e );
				setServiceState( EncoderServiceConstants.ServiceState.ERROR );
			}

			// On success the video is recorded, the export counted and the progress notification
			// dropped. The done notification appears only after the last queued export, and the
			// process stays alive for the next intent.
			if ( isDone() )
			{
				// mark the rendered video to our database
				addVideoToMedias( projectName, length, videoFormat, targetPath );
				incrementExportCount();
				stopForeground( true );
				if ( _remainingTasks.size() == 0 )
				{
					showDoneNotification();
				}
			}
			else if ( isStopped() || isError() )
			{
				// When stopped or failed, the partial output is deleted and an error notification
				// is shown only for ERROR. The process is then killed, which also drops any queued
				// exports.
				removeFile( targetPath );
				stopForeground( true );
				if ( isError() )
				{
					showErrorNotification();
				}
				suicide();
			}
		}
	}

	@Override
	public void onEncoderFinished( EncoderController.EncoderState state )
	{
		// Encoder callback, possibly on another thread; it uses the same mapping as the polling
		// loop.
		setServiceStateByEncoder( state );
	}

	private IArrangement loadProject( String path, boolean outroEnabled )
	{

		Debug.i( TAG, "Loading Project " + path );
		// The result is read back through getCurrentArrangement, which is null when loading
		// failed.
		_projectAdapter.loadArrangement( path );

		// add outro only if enabled and the loading of the project was successful (if it is loaded correctly we can safely assume that we also can add the outro
		if ( outroEnabled && _projectAdapter.getCurrentArrangement() != null )
		{
			// Fixed path; the outro is copied from the raw resource only when the file is missing,
			// and reused on later exports.
			String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/met_outro.mp4";
			File file = new File( fileName );
			if ( !file.exists() )
			{
				file = PackageUtilities.copyResourceToFile( this, R.raw.outro_met_720p, fileName );
			}
			_outroFile = file;

			// A failed copy leaves the loaded project without an outro instead of failing the
			// export.
			if ( _outroFile == null )
			{
				Debug.w( TAG, "Failed to copy Outro File to External Storage " + fileName );
				return _projectAdapter.getCurrentArrangement(); // in that case still return the loaded project, but without outro
			}

			// Taken before the outro is loaded, because afterwards the last entry is the outro
			// itself.
			IPlaylistEntry lastPlaylistElement = getLastPlaylistEntry( _projectAdapter.getCurrentArrangement() );

			Debug.d( TAG, "Loading Outro File into Project " + _outroFile.getAbsolutePath() );
			_projectAdapter.loadFile( _projectAdapter.getCurrentArrangement(), _outroFile.getAbsolutePath(), 0, -1 );

			IPlaylistEntry outroPlaylistElement = getLastPlaylistEntry( _projectAdapter.getCurrentArrangement() );

			if ( outroPlaylistElement != null && outroPlaylistElement instanceof IMixEffectUser )
			{
				ITransition transition = ( (IMixEffectUser)outroPlaylistElement ).getMixEffect( ProjectAdapter.MajorType.Video,
					IMixListEntry.TransitionDirection.IN );
				// Adds a COLOR video transition into the outro only if the outro has no incoming
				// one and the project had an entry before it.
				if ( transition == null && lastPlaylistElement != null )
				{
					Debug.d( TAG, "Adding Transition between " + lastPlaylistElement + "and " + outroPlaylistElement );
					_projectAdapter.addTransition( _projectAdapter.getCurrentArrangement(), lastPlaylistElement, outroPlaylistElement, VideoTransition.COLOR );
				}
			}
		}
		return _projectAdapter.getCurrentArrangement();
	}

	private IPlaylistEntry getLastPlaylistEntry( IArrangement arrangement )
	{
		// Walks the entries of track 0 to the last one in iteration order; returns null for an
		// empty track or a cleared reference.
		Collection<WeakReference<IPlaylistEntry>> playlistElements = arrangement.getPlaylistEntries( 0 );
		WeakReference<IPlaylistEntry> pleRef = null;
		for ( WeakReference<IPlaylistEntry> element : playlistElements )
		{
			pleRef = element;
		}
		return pleRef != null ? pleRef.get() : null;
	}

	private void suicide()
	{
		// Killing its own process ends the service at once, together with any intents still
		// queued.
		Debug.i( TAG, "Killing Render process" );
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess( pid );
	}

	private void updateProgress( int progress )
	{
		// Accepts -1 to 100, where -1 is the value the progress notification starts with; anything
		// else is dropped, including for the receiver.
		if ( progress < -1 || progress > 100 )
		{
			return;
		}
		// The notification is reposted only on change, while the receiver hears every poll, about
		// five times a second.
		if ( progress != _lastProgress )
		{
			_notificationHelper.setProgress( progress ).showNotification( R.id.video_render_service_notification );
			_lastProgress = progress;
		}
		if ( _resultReceiver != null )
		{
			Bundle bundle = new Bundle();
			bundle.putInt( "progress", progress );
			// Sent with PROGRESS as the result code; setServiceState never stores PROGRESS, so it
			// is only ever a report.
			_resultReceiver.send( EncoderServiceConstants.ServiceState.PROGRESS.ordinal(), bundle );
		}
	}

	private synchronized EncoderServiceConstants.ServiceState getServiceState()
	{
		return _serviceState;
	}

	private void setServiceState( EncoderServiceConstants.ServiceState state )
	{
		setServiceState( state, Bundle.EMPTY );
	}

	private synchronized void setServiceState( EncoderServiceConstants.ServiceState state, Bundle bundle )
	{
		// Ignores repeats, UNKNOWN, PROGRESS and any move from one end state to another, so after
		// ERROR a later STOPPED from onDestroy leaves ERROR in place. A move from an end state to
		// STARTED or RUNNING is allowed, which the next queued export needs.
		if ( _serviceState == state || state == EncoderServiceConstants.ServiceState.UNKNOWN || state == EncoderServiceConstants.ServiceState.PROGRESS ||
				  ( isFinished() && isFinishedState( state ) ) )
		{
			return;
		}
		_serviceState = state;
		Debug.i( TAG, "Service State changed to " + _serviceState );
		if ( _resultReceiver != null )
		{
			// Clients get the enum ordinal as the result code, so they depend on the order of
			// ServiceState.
			_resultReceiver.send( _serviceState.ordinal(), bundle );
		}
	}

	private void setServiceStateByEncoder( EncoderController.EncoderState state )
	{
		// Once an end state holds, encoder reports are ignored. ERROR maps to ERROR, CANCELED to
		// STOPPED, and every other encoder state to DONE.
		if ( isFinished() )
		{
			return;
		}
		switch ( state )
		{
			case ERROR:
				setServiceState( EncoderServiceConstants.ServiceState.ERROR );
				break;
			case CANCELED:
				setServiceState( EncoderServiceConstants.ServiceState.STOPPED );
				break;
			default:
				setServiceState( EncoderServiceConstants.ServiceState.DONE );
				break;
		}

	}

	private void addVideoToMedias( String name, long length, MXMediaFormat mediaFormat, String path )
	{
		ContentResolver cr = getContentResolver();
		if ( cr != null )
		{
			long id;
			// Negative when the MediaStore has no entry for this path.
			id = DatabaseUtilities.queryMediaContentId( path, cr );

			// add the video to the android media library if it is not already inside, we don't want double entries
			if ( id < 0 )
			{
				Uri uri = insertMediaIntoStorage( name, length, mediaFormat, path );

				// mark the video also as a rendered video, independent from the media store
				addMediaToProgramDB( cr, uri, mediaFormat );
				id = DatabaseUtilities.getID( uri, cr );
			}
			else
			{
				// don't re-insert already existing video
				Debug.i( TAG, "Video \"" + name + "\" already exists in MediaStore" );
				DatabaseUtilities.updateMediaOfMediaStore( path, cr );
				// Re-queried after the update to obtain the current id.
				id = DatabaseUtilities.queryMediaContentId( path, cr );
			}

			final AndroidMedia androidMedia = new AndroidMedia( id, path, 0, "" );
			_androidMedias.add( androidMedia );
		}
	}

	/**
	 * Converts length from nanoseconds to milliseconds before inserting, truncating:
	 * 90,000,000,500 ns becomes 90,000 ms.
	 */
	private Uri insertMediaIntoStorage( String name, long length, MXMediaFormat mediaFormat, String path )
	{
		// calculate the duration of the video, we need the result in millis for the media library
		long durationInMillis = TimeUnit.NANOSECONDS.toMillis( length );

		return DatabaseUtilities.insertMediaInMediaStore( path, 0, System.currentTimeMillis(), name, durationInMillis, mediaFormat.getWidth(),
			mediaFormat.getHeight(), getContentResolver() );
	}

	private void addMediaToProgramDB( ContentResolver cr, Uri uri, MXMediaFormat mediaFormat )
	{
		try
		{
			String[] proj = { "_id" };
			Cursor cursor = cr.query( uri, proj, null, null, null );

			// Reads only the first row; any failure, including a null cursor, is only logged.
			if ( cursor.moveToFirst() )
			{
				int column_index = cursor.getColumnIndexOrThrow( "_id" );
				final long id = cursor.getLong( column_index );

				// Height decides the label: 1280x720 counts as HD and 854x480 as SD.
				if ( mediaFormat.getHeight() >= 720 )
				{
					MyVideosSaveHelper.addVideoIDToProgramDB( this, id, MyMoviesDataSet.Quality.HD );
				}
				else
				{
					MyVideosSaveHelper.addVideoIDToProgramDB( this, id, MyMoviesDataSet.Quality.SD );
				}
			}
		}
		catch ( Exception e )
		{
			Debug.w( TAG, "Failed to add Video to ProgramDB \n" + e.getMessage() );
		}

	}

	/**
	 * removes a saved file and its database entry
	 * 
	 * @param path
	 *           path of the file
	 */
	private void removeFile( String path )
	{

		File videoFile = new File( path );
		// Does nothing unless the file exists; the MediaStore entry is removed before the file
		// itself.
		if ( path != null && !path.isEmpty() && videoFile != null && videoFile.exists() )
		{
			DatabaseUtilities.deleteMediaOfMediaStore( path, getContentResolver() );
			videoFile.delete();
		}
	}

	private void incrementExportCount()
	{
		final android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		int exportCount = sp.getInt( "preference_export_count", 0 );
		// commit writes synchronously, so the new count is stored before the handler moves on.
		sp.edit().putInt( "preference_export_count", exportCount + 1 ).commit();
	}

	private Notification createProgressNotification()
	{
		final Intent targetIntent = new Intent( this, ExportActivity.class );
		targetIntent.setFlags( Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT );
		final Intent cancelIntent = new Intent( this, EncoderServiceBroadcastReceiver.class ).setAction( "video_export_action_cancel" );

		// Tapping the notification opens ExportActivity, and the cancel button broadcasts the
		// cancel action to EncoderServiceBroadcastReceiver, which stops this service.
		// FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same request code, which
		// the error notification shares.
		final PendingIntent pi = PendingIntent.getActivity( this, 1245, targetIntent, PendingIntent.FLAG_CANCEL_CURRENT );
		final PendingIntent ci = PendingIntent.getBroadcast( this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT );
		_notificationHelper.createNew( pi, R.drawable.ic_stat_met_anim ).setNotification( R.string.notification_encoder_service_title,
			R.string.notification_encoder_service_progress_text ).addCancelButton( R.string.notification_encoder_service_cancel_action, ci ).setProgress( -1 );
		return _notificationHelper.getNotification();
	}

	private void showDoneNotification()
	{
		final Intent targetIntent = new Intent( this, MyMoviesSlidePagerActivity.class );

		// Carries every video exported by this service instance, not only the last one.
		targetIntent.putParcelableArrayListExtra( "key_android_medias", _androidMedias );
		final PendingIntent pi = PendingIntent.getActivity( this, 0, targetIntent, PendingIntent.FLAG_CANCEL_CURRENT );
		_notificationHelper.createNew( pi, R.drawable.ic_stat_met ).setNotification( R.string.notification_encoder_service_title,
			R.string.notification_encoder_service_done_text ).showNotification( R.id.video_render_service_notification_status );
	}

	private void showErrorNotification()
	{
		final Intent targetIntent = new Intent( this, MainActivityTabs.class );
		final PendingIntent pi = PendingIntent.getActivity( this, 1245, targetIntent, PendingIntent.FLAG_CANCEL_CURRENT );
		_notificationHelper.createNew( pi, R.drawable.ic_stat_met ).setNotification( R.string.notification_encoder_service_title,
			R.string.notification_encoder_service_error_text ).showNotification( R.id.video_render_service_notification_status );
	}

	/**
	 * The three end states, between which setServiceState will not switch.
	 */
	private boolean isFinishedState( EncoderServiceConstants.ServiceState state )
	{
		return state == EncoderServiceConstants.ServiceState.DONE || state == EncoderServiceConstants.ServiceState.ERROR ||
				  state == EncoderServiceConstants.ServiceState.STOPPED;
	}

	private boolean isFinished()
	{
		return isFinishedState( getServiceState() );
	}

	private boolean isDone()
	{
		return getServiceState() == EncoderServiceConstants.ServiceState.DONE;
	}

	private boolean isError()
	{
		return getServiceState() == EncoderServiceConstants.ServiceState.ERROR;
	}

	private boolean isStopped()
	{
		return getServiceState() == EncoderServiceConstants.ServiceState.STOPPED;
	}

	private boolean isRunning()
	{
		return getServiceState() == EncoderServiceConstants.ServiceState.RUNNING;
	}

}
