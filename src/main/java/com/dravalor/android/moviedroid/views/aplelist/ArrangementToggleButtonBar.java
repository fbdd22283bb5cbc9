/*
 * A LinearLayout that keeps at most one ArrangementToggleButton checked, like a radio group keyed
 * by track id. addToggleButton attaches a listener to each button; when a button becomes checked,
 * the bar records its track id, toggles the previously checked button off, remembers the new one
 * and reports it to the item listener. setActiveButton casts every child, so only
 * ArrangementToggleButton children may be added.
 */
package com.dravalor.android.moviedroid.views.aplelist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ArrangementToggleButtonBar extends LinearLayout{

	private OnItemCheckedListener _onItemCheckedListener = null;
	private ArrangementToggleButton _currentlyCheckedButton = null;
	
	/**
	 * Stays 0 until a button is checked, and is not cleared when a button is unchecked.
	 */
	private int _activeID = 0;
	
	public ArrangementToggleButtonBar(final Context context) {
		super(context);
	}
	
	public ArrangementToggleButtonBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ArrangementToggleButtonBar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public int getActiveTrackID(){
		return _activeID;
	}
	
	/**
	 * Checks the first child whose track id matches; an already-checked match is left alone so no
	 * repeat notification fires, and no match changes nothing.
	 */
	public void setActiveButton(int trackID){
		for (int i = 0; i<getChildCount(); i++){
			ArrangementToggleButton atb = (ArrangementToggleButton) getChildAt(i);
			if (atb.getTrackID()==trackID){
				if (!atb.isChecked())
					atb.setChecked(true);
				break;
			}
		}
	}
	
	public void addToggleButton(ArrangementToggleButton button, boolean checked){
		addView(button);
		button.setOnCheckedChangeListener(new ArrangementToggleButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(ArrangementToggleButton toggleButton, boolean isChecked) {
				if (isChecked){
					_activeID = toggleButton.getTrackID();
					// Toggling the old button calls this listener again with false, which the
					// isChecked test ignores.
					if (_currentlyCheckedButton != null)
						_currentlyCheckedButton.toggle();
					_currentlyCheckedButton = toggleButton;
					if (_onItemCheckedListener != null)
						_onItemCheckedListener.onItemChecked(_currentlyCheckedButton);
				}
			}
		});
		// Called after the listener is attached so that a true value goes through it, becomes the
		// current button and unchecks the previous one.
		button.setChecked(checked);
	}
	
	public void setOnItemCheckedListener(OnItemCheckedListener onItemCheckedListener) {
		_onItemCheckedListener = onItemCheckedListener;
	}

	public interface OnItemCheckedListener {
		void onItemChecked(ArrangementToggleButton toggleButton);
	}
}
