/*
 * A FrameLayout that inflates a media control bar (play/pause, rewind, fast-forward,
 * next/previous, seek bar and time labels) and drives an MXVideoView with it. setAnchorView builds
 * the child views and sets the parent that show() attaches this bar to, at the bottom, and hide()
 * detaches it. setMediaPlayer binds the video that the buttons and seek bar control. A Handler
 * holding a weak reference hides the bar when FADE_OUT arrives. On SHOW_PROGRESS it refreshes the
 * seek bar and time labels, reposting itself while the bar shows, the video plays and no drag is
 * in progress. Seek events are forwarded to an optional outside listener, and play/pause clicks
 * notify an optional IPlayPauseListener.
 */
package com.dravalor.android.mediabrowser.fragments;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.mediabrowser.R;
import com.dravalor.android.views.video.MXVideoView;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class MXVideoController extends FrameLayout {

	/**
	 * Auto-hide delay in milliseconds, used by show() and by every button and seek handler.
	 */
	private static final int DEFAULT_TIMEOUT = 3000;

	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;

	private MXVideoView _mxVideoView;
	private ViewGroup _anchor;
	private ProgressBar _progress;
	private TextView _endTime, _currentTime;
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch; while set, setProgress leaves the
	 * bar alone and the handler stops reposting SHOW_PROGRESS.
	 */
	private boolean _dragging;
	/**
	 * Tracks whether this view is currently a child of _anchor; show() adds it only when false,
	 * and hide() resets it.
	 */
	private boolean _showing;
	private boolean _useFastForward;
	private boolean _fromXml;
	private boolean _listenersSet;
	/**
	 * Static, so it is shared by all instances and the last setMediaPlayer call sets it; it is the
	 * period used to align progress refreshes, never below 1.
	 */
	private static int _messageDelay;
	private View.OnClickListener _nextListener, _prevListener;
	StringBuilder _formatBuilder;
	Formatter _formatter;
	private ImageButton _pauseButton;
	private ImageButton _fullscreenButton;
	private ImageButton _fwdButton;
	private ImageButton _rewButton;
	private ImageButton _nextButton;
	private ImageButton _prevButton;
	private Context _context;
	private View _rootView;
	private IPlayPauseListener _pauseListener;

	private SeekBar.OnSeekBarChangeListener _barChangeListener;

	private Handler _handler = new MessageHandler(this);

	/**
	 * The XML path sets _fromXml, so initControllerView keeps the layout's own visibility for the
	 * rewind, fast-forward, next and previous buttons.
	 */
	public MXVideoController(Context context, AttributeSet attr) {
		super(context, attr);
		_context = context;
		_rootView = null;

		_context = context;
		_useFastForward = true;
		_fromXml = true;
	}

	/**
	 * Here _fromXml and _useFastForward stay false, so initControllerView sets rewind and
	 * fast-forward to GONE, and next/previous too while _listenersSet is false.
	 */
	public MXVideoController(Context context) {
		super(context);
		_context = context;
	}

	/** Sets an SeekbarChangeListener. */
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
		_barChangeListener = onSeekBarChangeListener;
	}

	public ProgressBar getProgressBar() {
		return _progress;
	}

	/**
	 * player must be non-null, since its duration is read right away; e.g. 250000 ms gives a delay
	 * of 250, while 500 ms gives 0, which becomes 1.
	 */
	public void setMediaPlayer(MXVideoView player) {
		this._mxVideoView = player;
		updatePausePlay();
		_messageDelay = _mxVideoView.getPlayerDuration() / 1000;
		_messageDelay = _messageDelay == 0 ? 1 : _messageDelay;
	};

	@Override
	public void onFinishInflate() {
		if (_rootView != null) {
			initControllerView(_rootView);
		}
	}

	/**
	 * Set the view that acts as the anchor for the control view.
	 *
	 * @param view
	 *            The view to which to anchor the controller when it is visible.
	 */
	public void setAnchorView(ViewGroup view) {
		this._anchor = view;

		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		// Clears any earlier controller view, so repeated calls leave exactly one inflated bar
		// filling this frame.
		removeAllViews();
		View v = makeControllerView();
		addView(v, frameParams);
	}

	protected View makeControllerView() {
		LayoutInflater inflate = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the layout params come from addView in setAnchorView.
		_rootView = inflate.inflate(R.layout.media_controller, null);

		initControllerView(_rootView);

		return _rootView;
	}

	/**
	 * Each control is null-checked, so the layout may omit any of them; this also replaces the
	 * formatter that stringForTime writes through.
	 */
	private void initControllerView(View v) {
		_pauseButton = (ImageButton) v.findViewById(R.id.pause);
		if (_pauseButton != null) {
			_pauseButton.requestFocus();
			_pauseButton.setOnClickListener(mPauseListener);
		}

		_fwdButton = (ImageButton) v.findViewById(R.id.ffwd);
		if (_fwdButton != null) {
			_fwdButton.setOnClickListener(mFfwdListener);
			if (!_fromXml) {
				_fwdButton.setVisibility(_useFastForward ? View.VISIBLE
						: View.GONE);
			}
		}

		_rewButton = (ImageButton) v.findViewById(R.id.rew);
		if (_rewButton != null) {
			_rewButton.setOnClickListener(mRewListener);
			if (!_fromXml) {
				_rewButton.setVisibility(_useFastForward ? View.VISIBLE
						: View.GONE);
			}
		}

		// Next button
		_nextButton = (ImageButton) v.findViewById(R.id.next);
		if (_nextButton != null && !_fromXml && !_listenersSet) {
			_nextButton.setVisibility(View.GONE);
		}

		// Previous button
		_prevButton = (ImageButton) v.findViewById(R.id.prev);
		if (_prevButton != null && !_fromXml && !_listenersSet) {
			_prevButton.setVisibility(View.GONE);
		}

		_progress = (ProgressBar) v.findViewById(R.id.progress);
		if (_progress != null) {
			if (_progress instanceof SeekBar) {
				SeekBar seeker = (SeekBar) _progress;
				seeker.setOnSeekBarChangeListener(mSeekListener);
			}
			// The bar works in thousandths of the duration, which setProgress and
			// onProgressChanged both convert to and from.
			_progress.setMax(1000);
		}

		_endTime = (TextView) v.findViewById(R.id.time);
		_currentTime = (TextView) v.findViewById(R.id.time_current);
		_formatBuilder = new StringBuilder();
		_formatter = new Formatter(_formatBuilder, Locale.getDefault());
	}

	public void updatePausePlay() {
		// No-op until the controller view is inflated and a player is bound.
		if (_rootView == null || _pauseButton == null || _mxVideoView == null) {
			return;
		}

		if (_mxVideoView.isPlayerPlaying()) {
			_pauseButton.setImageResource(R.drawable.ic_pause_black);
		} else {
			_pauseButton.setImageResource(R.drawable.ic_play_black);
		}
	}

	private void doPauseResume() {
		if (_mxVideoView == null) {
			return;
		}

		// The listener is told before the player changes state, and the icon is refreshed
		// afterwards to match the new state.
		if (_mxVideoView.isPlayerPlaying()) {
			if (_pauseListener != null) {
				_pauseListener.onPause();
			}
			_mxVideoView.pausePlayer();
		} else {
			if (_pauseListener != null) {
				_pauseListener.onPlay();
			}
			_mxVideoView.startPlayer();
		}
		updatePausePlay();
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/**
	 * Show the controller on screen. It will go away automatically after the
	 * given timeout in milliseconds; a timeout of 0 keeps it visible.
	 */
	public void show(int timeout) {
		// Attaching happens only once; later calls just refresh the icons and restart the timers
		// below.
		if (!_showing && _anchor != null) {
			setProgress();
			if (_pauseButton != null) {
				_pauseButton.requestFocus();
			}
			disableUnsupportedButtons();

			FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

			_anchor.addView(this, tlp);
			_showing = true;
		}
		updatePausePlay();
		updateFullScreen();

		// cause the progress bar to be updated even if _showing
		// was already true. This happens, for example, if we're
		// paused with the progress bar showing the user hits play.
		_handler.sendEmptyMessage(SHOW_PROGRESS);

		Message msg = _handler.obtainMessage(FADE_OUT);
		if (timeout != 0) {
			// Removing before sending keeps at most one pending fade-out, so every show restarts
			// the countdown from now.
			_handler.removeMessages(FADE_OUT);
			_handler.sendMessageDelayed(msg, timeout);
		}
	}

	/**
	 * Disables both seek-step buttons whenever a player is bound; it runs each time show()
	 * attaches the bar.
	 */
	private void disableUnsupportedButtons() {
		if (_mxVideoView == null) {
			return;
		}
		try {
			_rewButton.setEnabled(false);
			_fwdButton.setEnabled(false);
		} catch (IncompatibleClassChangeError ex) {
		}
	}

	public void updateFullScreen() {
	}

	public void hide() {
		if (_anchor == null) {
			return;
		}

		// Clearing SHOW_PROGRESS stops the refresh loop while detached; a second removal is only
		// logged, and _showing is cleared either way.
		try {
			_anchor.removeView(this);
			_handler.removeMessages(SHOW_PROGRESS);
		} catch (IllegalArgumentException ex) {
			Debug.w("MediaController", "already removed");
		}
		_showing = false;
	}

	/**
	 * Returns the current position in ms, or 0 without touching the UI when no player is bound, a
	 * drag is active or playback is paused.
	 */
	private int setProgress() {
		if (_mxVideoView == null || _dragging
				|| !_mxVideoView.isPlayerPlaying()) {
			return 0;
		}

		int position = _mxVideoView.getCurrentPlayerPosition();
		int duration = _mxVideoView.getPlayerDuration();
		if (_progress != null) {
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				_progress.setProgress((int) pos);
			}
		}

		if (_endTime != null)
			_endTime.setText(stringForTime(duration));
		if (_currentTime != null)
			_currentTime.setText(stringForTime(position));

		return position;
	}

	/**
	 * Truncates to whole seconds: 3725000 ms gives "1:02:05" and 65000 ms gives "01:05". The
	 * shared builder is reset first, so each result holds only this call's text.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		_formatBuilder.setLength(0);
		if (hours > 0) {
			return _formatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return _formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	private View.OnClickListener mPauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// onStart fires only when no player is bound yet but the view and listener exist,
			// before the toggle attempt.
			if (_mxVideoView == null && _rootView != null
					&& _pauseButton != null && _pauseListener != null) {
				_pauseListener.onStart();
			}
			doPauseResume();
			show(DEFAULT_TIMEOUT);
		}
	};

	private View.OnClickListener mRewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_mxVideoView != null) {
				int pos = _mxVideoView.getCurrentPlayerPosition();
				// Steps back 5 s from the current position, then refreshes the bar and restarts
				// the hide countdown.
				pos -= 5000; // milliseconds
				_mxVideoView.seekPlayerTo(pos);
				setProgress();

				show(DEFAULT_TIMEOUT);
			}
		}
	};

	private View.OnClickListener mFfwdListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_mxVideoView != null) {
				int pos = _mxVideoView.getCurrentPlayerPosition();
				// Steps forward 5 s, handled the same way as rewind.
				pos += 5000; // milliseconds
				_mxVideoView.seekPlayerTo(pos);
				setProgress();

				show(DEFAULT_TIMEOUT);
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// A one-hour timeout keeps the bar up during the drag; onStopTrackingTouch replaces it
			// with the default.
			show(3600000);

			_dragging = true;

			// By removing these pending progress messages we make sure
			// that a) we won't update the progress while the user adjusts
			// the seekbar and b) once the user is done dragging the thumb
			// we will post one of these messages to the queue again and
			// this ensures that there will be exactly one message queued up.
			_handler.removeMessages(SHOW_PROGRESS);

			if (_barChangeListener != null) {
				_barChangeListener.onStartTrackingTouch(bar);
			}
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (_barChangeListener != null) {
				_barChangeListener.onProgressChanged(bar, progress, fromuser);
			}

			if (_mxVideoView == null) {
				return;
			}

			if (!fromuser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			long duration = _mxVideoView.getPlayerDuration();
			// Maps thousandths back to milliseconds: duration 200000 and progress 250 seek to
			// 50000.
			long newposition = (duration * progress) / 1000L;
			_mxVideoView.seekPlayerTo((int) newposition);
			if (_currentTime != null)
				_currentTime.setText(stringForTime((int) newposition));
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			if (_barChangeListener != null) {
				_barChangeListener.onStopTrackingTouch(bar);
			}

			// _dragging must be cleared before setProgress, or it would return early and the bar
			// would not catch up.
			_dragging = false;
			setProgress();
			updatePausePlay();
			show(DEFAULT_TIMEOUT);

			// Ensure that progress is properly updated in the future,
			// the call to show() does not guarantee this because it is a
			// no-op if we are already showing.
			_handler.sendEmptyMessage(SHOW_PROGRESS);
		}
	};

	/**
	 * Static with a weak reference, so queued messages do not keep a discarded controller alive;
	 * messages are dropped once it is gone or has no player.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<MXVideoController> mView;

		MessageHandler(MXVideoController view) {
			mView = new WeakReference<MXVideoController>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			int pos;
			MXVideoController view = mView.get();
			if (view == null || view._mxVideoView == null) {
				return;
			}

			switch (msg.what) {
			case FADE_OUT:
				view.hide();
				break;
			case SHOW_PROGRESS:
				pos = view.setProgress();
				if (!view._dragging && view._showing
						&& view._mxVideoView.isPlayerPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					// Aligns the next tick to a multiple of _messageDelay in playback position:
					// with a delay of 90 and pos 45100, 45100 % 90 is 10, so the next tick comes
					// in 80 ms.
					sendMessageDelayed(msg, _messageDelay - (pos % _messageDelay));
				}
				break;
			}
		}
	}

	// / ---------------- Inner Interface ---------------- /
	interface IPlayPauseListener {
		/**
		 * Called from the pause click when no player has been bound yet.
		 */
		void onStart();

		/**
		 * Called just before the player is started.
		 */
		void onPlay();

		/**
		 * Called just before the player is paused.
		 */
		void onPause();
	}

	public IPlayPauseListener getPauseListener() {
		return _pauseListener;
	}

	public void setPauseListener(IPlayPauseListener t) {
		_pauseListener = t;
	}

}
