/*
 * A Button that stores its checked state in the view's selected flag and switches its text color
 * between a checked and an unchecked color. Every setChecked call notifies the single listener,
 * even when the state does not change. A click only ever checks the button; unchecking happens
 * through setChecked or toggle, which is how ArrangementToggleButtonBar keeps one button active.
 */
package com.dravalor.android.moviedroid.views.aplelist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

import com.dravalor.android.met.R;

public class ArrangementToggleButton extends Button implements Checkable {

	/**
	 * Both colors stay 0, which is fully transparent, when the code-only constructor is used,
	 * because setAttr is not called there.
	 */
	private int _color_checked = 0;
	private int _color_unchecked = 0;

	/**
	 * The track this button stands for; it stays -1 until setTrackID is called.
	 */
	private int _id = -1;
	
	private OnCheckedChangeListener _onCheckedChangeListener;

	public ArrangementToggleButton(Context context) {
		super(context);
	}

	public ArrangementToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttr(attrs);
	}

	public ArrangementToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAttr(attrs);
	}

	private void setAttr(AttributeSet attrs) {
		// Skipped in the layout editor preview. Styleable indices 0 and 1 are the checked and
		// unchecked colors, with cyan and white as defaults, and setChecked(false) applies the
		// unchecked color.
		if (!isInEditMode()) {
			final TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.ArrangementToggleButton);
			_color_checked = t.getColor(0, Color.CYAN);
			_color_unchecked = t.getColor(1, Color.WHITE);
			setChecked(false);
			t.recycle();
		}
	}

	public void setTrackID(int id){
		_id=id;
	}
	
	public int getTrackID(){
		return _id;
	}
	
	@Override
	public boolean isChecked() {
		return isSelected();
	}

	@Override
	public void setChecked(boolean checked) {
		setSelected(checked);
		if (checked) {
			setTextColor(_color_checked);
		} else {
			setTextColor(_color_unchecked);
		}
		if (_onCheckedChangeListener != null) {
			_onCheckedChangeListener.onCheckedChanged(this, checked);
		}
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
	}

	/**
	 * An already-checked button stays checked on click, so clicking the active button never leaves
	 * the bar with none checked.
	 */
	@Override
	public boolean performClick() {
		if (!isChecked()) {
			toggle();
		}
		return super.performClick();
	}

	public OnCheckedChangeListener getOnCheckedChangeListener() {
		return _onCheckedChangeListener;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		_onCheckedChangeListener = onCheckedChangeListener;
	}

	
	public interface OnCheckedChangeListener {
		void onCheckedChanged(ArrangementToggleButton toggleButton, boolean isChecked);
	}
}
