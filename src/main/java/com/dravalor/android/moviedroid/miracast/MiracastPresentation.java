/*
 * Presentation shown on a secondary display that holds the mirrored preview: a splash screen and a
 * render view that swap visibility. onCreate inflates fragment_miracast, shows the free logo
 * unless premium is unlocked, and registers a surface-ready listener. That listener makes the
 * preview fragment redraw its current frame once the render surface exists. dismiss removes the
 * listener before closing, and the splash methods post their work to the activity's UI thread, so
 * other threads may call them.
 */
package com.dravalor.android.moviedroid.miracast;

import android.app.Activity;
import android.app.Presentation;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.billing.PremiumLockManager;
import com.dravalor.android.renderengine.surfaces.ISurfaceTextureHolder;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.fragments.PreviewFragment;

public final class MiracastPresentation extends Presentation
{
	private static final String TAG = MiracastPresentation.class.getSimpleName();

	/**
	 * Owning activity, used for UI-thread posting and to reach the preview fragment.
	 */
	private Activity _activity;
	private View _splashScreen;
	private View _textureView;
	private ProgressBar _gapModeProgressBar;

	/**
	 * Registered in onCreate and removed in dismiss, in both places only when the render view
	 * implements ISurfaceTextureHolder.
	 */
	private ISurfaceTextureHolder.OnSurfaceReadyListener _onSurfaceReadyListener = new ISurfaceTextureHolder.OnSurfaceReadyListener()
	{
		@Override
		public void onSurfaceReady()
		{
			if (_activity instanceof MainActivityTabs)
			{
				PreviewFragment frag = ((MainActivityTabs) _activity).getPreviewFragment();

				if (frag != null)
				{
					frag.refreshCurrentFrame();
				}
			}
		}
	};

	public MiracastPresentation(Activity outerActivity, Display display)
	{
		super(outerActivity, display);

		_activity = outerActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_miracast);

		if (!PremiumLockManager.isPremiumUnlocked(getContext()))
		{
			((ImageView) findViewById(R.id.miracast_splash_screen_logo)).setImageResource(R.drawable.promo_logo_free);
		}

		_textureView = findViewById(R.id.miracast_preview);

		if (_textureView instanceof ISurfaceTextureHolder)
		{
			((ISurfaceTextureHolder) _textureView).addOnSurfaceReadyListener(_onSurfaceReadyListener);
		}

		_splashScreen = findViewById(R.id.miracast_splash_screen);
		_gapModeProgressBar = (ProgressBar) findViewById(R.id.miracast_overlay_progress);
	}

	@Override
	public void dismiss()
	{
		// Unregisters before closing, so a surface that becomes ready after dismissal no longer
		// triggers preview refreshes through this presentation.
		if (_textureView instanceof ISurfaceTextureHolder)
		{
			((ISurfaceTextureHolder) _textureView).removeOnSurfaceReadyListener(_onSurfaceReadyListener);
		}

		super.dismiss();
	}

	/**
	 * Null until onCreate has run; the same holds for the progress bar getter.
	 */
	public View getRenderView()
	{
		return _textureView;
	}

	public ProgressBar getGapModeProgressBar()
	{
		return _gapModeProgressBar;
	}

	public void hideSplashScreen()
	{
		// Posting through the activity lets callers off the UI thread switch views; the splash and
		// render view are always toggled together, so exactly one of them is visible.
		_activity.runOnUiThread(new Runnable()

		{
			@Override
			public void run()
			{
				_splashScreen.setVisibility(View.GONE);
				_textureView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void showSplashScreen()
	{
		_activity.runOnUiThread(new Runnable()

		{
			@Override
			public void run()
			{
				_splashScreen.setVisibility(View.VISIBLE);
				_textureView.setVisibility(View.GONE);
			}
		});
	}
}
