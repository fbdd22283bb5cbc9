/*
 * Tab-bar panel for choosing the video transition of the selected playlist entry. It shows one row
 * of image buttons: a clear button first, then one button for each transition except DEFAULT. A
 * toggle picks whether the IN or the OUT transition is being edited. setup builds the row and
 * syncs it with the activity's selected entry, and updateForNewEntry then marks the button that
 * matches the entry's transition for the current direction. Each unlocked button stores its
 * listener under KEY_LISTENERTAG and its transition under KEY_TRANSITION, so a direction change
 * can retarget listeners and selection checks can compare tags.
 */
package com.dravalor.android.moviedroid.gui.tabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.billing.PremiumLockManager;
import com.dravalor.android.moviedroid.gui.EffectGUIHelper;
import com.dravalor.android.moviedroid.vimapp.interfaces.IMixEffectUser;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.videoengine.mixlist.entries.transitions.VideoTransition;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry.TransitionDirection;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.fragments.ArrangerListFragment;
import com.dravalor.moviedroid.fragments.PreviewFragment;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TabViewTransition extends LinearLayout
{
	private static final String TAG = TabViewTransition.class.getSimpleName();

	/**
	 * View-tag keys: setTag(int, Object) needs resource ids as keys, hence the R.id values.
	 * KEY_LISTENERTAG holds a button's click listener, and KEY_TRANSITION holds its
	 * VideoTransition, which is null on the clear button.
	 */
	private final int KEY_LISTENERTAG = R.id.tabbar_transition_key_listener;
	private final int KEY_TRANSITION = R.id.tabbar_transition_key_id;

	private final ImageButton _toggleButton;
	private final TextView _transitionTextView;
	private final LinearLayout _transitionContainer;

	/**
	 * Every button in the row, the clear button included, in display order. It is emptied and
	 * refilled only by createTransitionButtons.
	 */
	private final ArrayList<ImageButton> _transitionButtons = new ArrayList<ImageButton>();

	private ImageButton _clearTransitionButton;
	/**
	 * Last non-null entry passed to updateForNewEntry. The toggle re-reads it when the direction
	 * flips, and it stays null until an entry arrives.
	 */
	private IPlaylistEntry _currentEntry;

	public TabViewTransition(final Context context)
	{
		this(context, null);
	}

	public TabViewTransition(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TabViewTransition(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);

		// Many later methods cast getContext() to MainActivityTabs, so this check makes those
		// casts fail at construction instead.
		if (!(context instanceof MainActivityTabs))
		{
			throw new RuntimeException(TAG + " needs to be embedded in MainActivityTabs");
		}

		LayoutInflater.from(context).inflate(R.layout.tab_feature_transitions, this, true);

		_toggleButton = (ImageButton) findViewById(R.id.tab_transition_switch);
		_transitionTextView = (TextView) findViewById(R.id.tab_feature_name);
		_transitionContainer = (LinearLayout) findViewById(R.id.tab_buttoncontainer);
	}

	/**
	 * Must run before any updateForNewEntry call, because it creates _clearTransitionButton, which
	 * that method dereferences. The toggle is reset to unselected (OUT) before the buttons are
	 * built, so the new listeners capture OUT.
	 */
	public void setup()
	{
		_toggleButton.setOnClickListener(new ToggleButtonListener());
		_toggleButton.setSelected(false);
		_toggleButton.setImageResource(R.drawable.ic_transout_white);
		createTransitionButtons();

		MainActivityTabs activity = (MainActivityTabs) getContext();

		if (activity != null && activity.getSelectedPlaylistEntryReference() != null)
		{
			IPlaylistEntry ple = activity.getSelectedPlaylistEntryReference().get();
			updateForNewEntry(ple);
		}
	}

	public void updateForNewEntry(final IPlaylistEntry playlistEntry)
	{
		updateForNewEntry(playlistEntry, getCurrentTransitionDirection());
	}

	/**
	 * Does nothing for a null entry, and the entry must implement IMixEffectUser. Each button's
	 * KEY_TRANSITION tag is compared by identity with the entry's video transition for the given
	 * direction. For example, if the entry's OUT transition is the tag on the third button, only
	 * that button is selected and its name is shown. A null tag never equals a non-null
	 * transition, so the clear button ends up selected only when no button matched, including when
	 * the entry has no transition.
	 */
	public synchronized void updateForNewEntry(final IPlaylistEntry playListEntry, TransitionDirection direction)
	{
		if (playListEntry != null)
		{
			boolean isTransitionuSetInTabBar = false;

			for (final ImageButton btn : _transitionButtons)
			{
				ITransition trans = ((IMixEffectUser) playListEntry).getMixEffect(ProjectAdapter.MajorType.Video, direction);

				if (trans != null)
				{
					if (trans.getID() == btn.getTag(KEY_TRANSITION))
					{
						btn.setSelected(true);
						applyTransition((VideoTransition) trans.getID());

						isTransitionuSetInTabBar = true;

					} else
					{
						btn.setSelected(false);
					}
				} else
				{
					btn.setSelected(false);
				}
			}

			if (isTransitionuSetInTabBar)
			{
				_transitionTextView.setVisibility(VISIBLE);
				_clearTransitionButton.setSelected(false);
			} else
			{
				_transitionTextView.setVisibility(GONE);
				_clearTransitionButton.setSelected(true);
			}

			_currentEntry = playListEntry;
		}
	}

	/**
	 * Clearing both the list and the container keeps them in step. Premium state is read once
	 * here, so a button's lock state changes only when this runs again.
	 */
	private synchronized void createTransitionButtons()
	{
		_transitionButtons.clear();
		_transitionContainer.removeAllViews();

		addClearButton();

		boolean premiumUnlocked = PremiumLockManager.isPremiumUnlocked(getContext());

		for (VideoTransition transition : EffectGUIHelper.getTransitions())
		{
			// DEFAULT gets no button; the clear button covers having no transition.
			if (transition != VideoTransition.DEFAULT)
			{
				addTransitionButton(transition, premiumUnlocked);
			}
		}
	}

	private void addClearButton()
	{
		// The clear button's listener gets a null transition and the direction current at build
		// time. updateTransitionButtonListeners retargets that direction later.
		OnTransitionButtonClickListener listener = new OnTransitionButtonClickListener(ProjectAdapter.getInstance(), (MainActivityTabs) getContext(), null,
				getCurrentTransitionDirection());

		View buttonView = View.inflate(getContext(), R.layout.tab_feature_button, null);

		_clearTransitionButton = (ImageButton) buttonView.findViewById(R.id.tab_feature_button);
		_clearTransitionButton.setOnClickListener(listener);
		_clearTransitionButton.setTag(KEY_LISTENERTAG, listener);
		_clearTransitionButton.setImageResource(R.drawable.icon_delete);
		_clearTransitionButton.setTag(KEY_TRANSITION, null);

		_transitionContainer.addView(buttonView);
		_transitionButtons.add(_clearTransitionButton);
	}

	private void addTransitionButton(VideoTransition videoTransition, boolean premiumUnlocked)
	{
		View buttonView = View.inflate(getContext(), R.layout.tab_feature_button, null);

		ImageButton transitionButton = (ImageButton) buttonView.findViewById(R.id.tab_feature_button);
		ImageView premiumOverlay = (ImageView) buttonView.findViewById(R.id.tab_feature_button_premium_overlay);

		int resource = EffectGUIHelper.getTransitionImageId(getContext(), videoTransition);
		String name = videoTransition.getName();

		// Unlocked transitions get the regular click listener, locked ones open the purchase screen
		if (premiumUnlocked || !PremiumLockManager.isLockedVideoTransition(videoTransition))
		{
			OnTransitionButtonClickListener listener = new OnTransitionButtonClickListener(ProjectAdapter.getInstance(), (MainActivityTabs) getContext(),
					videoTransition, getCurrentTransitionDirection());

			transitionButton.setOnClickListener(listener);
			transitionButton.setTag(KEY_LISTENERTAG, listener);
		} else
		{
			premiumOverlay.setVisibility(VISIBLE);
			transitionButton.setAlpha(0.3f);

			// Locked buttons store nothing under KEY_LISTENERTAG, so direction changes skip them.
			// When the purchase screen closes, the selection is re-synced with the selected entry,
			// but the button keeps its locked look until the row is rebuilt.
			transitionButton.setOnClickListener(new OnLockedFeatureButtonClickListener((MainActivityTabs) getContext(), name)
			{
				@Override
				public void onPurchaseScreenDismissed()
				{
					super.onPurchaseScreenDismissed();
					IPlaylistEntry ple = ((MainActivityTabs) getContext()).getSelectedPlaylistEntryReference().get();
					updateForNewEntry(ple);
				}
			});
		}

		transitionButton.setImageResource(resource);
		transitionButton.setTag(KEY_TRANSITION, videoTransition);

		_transitionContainer.addView(buttonView);
		_transitionButtons.add(transitionButton);
	}

	/**
	 * The toggle's selection encodes the direction: selected means IN, unselected means OUT.
	 */
	private TransitionDirection getCurrentTransitionDirection()
	{
		if (_toggleButton != null && _toggleButton.isSelected())
		{
			return TransitionDirection.IN;
		} else
		{
			return TransitionDirection.OUT;
		}
	}

	/**
	 * Updates the transition direction of all button click listeners
	 */
	private void updateTransitionButtonListeners(TransitionDirection direction)
	{
		for (ImageButton button : _transitionButtons)
		{
			OnTransitionButtonClickListener listener = (OnTransitionButtonClickListener) button.getTag(KEY_LISTENERTAG);

			if (listener != null)
			{
				listener.setTransitionDirection(direction);
			}
		}
	}

	private class ToggleButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(final View v)
		{
			ImageButton button = (ImageButton) v;

			// Flips the direction, then re-syncs the selection for _currentEntry and retargets
			// every stored listener, so the next button click edits the new direction.
			if (!button.isSelected())
			{
				button.setSelected(true);
				button.setImageResource(R.drawable.ic_transin_white);
				updateForNewEntry(_currentEntry, TransitionDirection.IN);
				updateTransitionButtonListeners(TransitionDirection.IN);
			} else
			{
				button.setSelected(false);
				button.setImageResource(R.drawable.ic_transout_white);
				updateForNewEntry(_currentEntry, TransitionDirection.OUT);
				updateTransitionButtonListeners(TransitionDirection.OUT);
			}
		}
	}

	/** Shows the selected transition and refreshes preview, arranger and button states */
	public void onTransitionButtonSelected(VideoTransition transition)
	{
		WeakReference<IPlaylistEntry> playlistEntryReference = ((MainActivityTabs) this.getContext()).getSelectedPlaylistEntryReference();

		// Order of steps: set the label, redraw the preview frame only if a preview fragment
		// exists and is not playing, tell the arranger list its data changed, then fix the button
		// states.
		applyTransition(transition);
		updatePreviewFragmentVideo();
		updateArrangerListFragment();
		updateButtonSelections(playlistEntryReference.get(), transition);
	}

	/**
	 * The button tagged with transition flips its own selection: unselected becomes selected and
	 * selected becomes unselected. Every other button is cleared. For example, clicking an already
	 * selected button leaves no transition button selected. The clear button is then selected only
	 * when transition is null.
	 */
	private void updateButtonSelections(IPlaylistEntry ple, VideoTransition transition)
	{
		for (ImageButton ib : _transitionButtons)
		{
			VideoTransition buttonTransition = (VideoTransition) ib.getTag(KEY_TRANSITION);
			ib.setSelected(buttonTransition == transition && !ib.isSelected());
		}

		if (_clearTransitionButton != null)
		{
			_clearTransitionButton.setSelected(transition != null ? false : true);
		}
	}

	/**
	 * Null hides the label with INVISIBLE, which keeps its space, whereas updateForNewEntry uses
	 * GONE when nothing matches.
	 */
	private void applyTransition(VideoTransition transition)
	{
		if (transition != null)
		{
			_transitionTextView.setText(EffectGUIHelper.getTransitionName(getContext(), transition));
			_transitionTextView.setVisibility(View.VISIBLE);
		} else
		{
			_transitionTextView.setVisibility(View.INVISIBLE);
		}
	}

	private void updateArrangerListFragment()
	{
		ArrangerListFragment frag = ((MainActivityTabs) getContext()).getArrangerListFragment();

		if (frag != null)
		{
			frag.notifyDataSetChanged();
		}
	}

	private void updatePreviewFragmentVideo()
	{
		PreviewFragment frag = ((MainActivityTabs) getContext()).getPreviewFragment();

		if (frag != null && !frag.isPlaying())
		{
			frag.refreshCurrentFrame();
		}
	}
}
