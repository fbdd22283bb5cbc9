/*
 * Holds a HoloColorPicker wheel with an SV bar beneath it in a vertical layout. setInitialColor
 * sets the old colour shown in the wheel's centre, and setNewColor moves the current selection.
 * The library's colour callbacks reach callers through this view's own listener interface.
 */
package com.dravalor.android.views.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

/**
 * Colour field of the colour picker dialog: the served HoloColorPicker hue wheel with its
 * saturation/value bar. The centre of the wheel shows the initial colour beside the new one.
 */
public class MXColorPickerView extends LinearLayout
{
    public interface OnColorChangedListener
    {
        void onColorChanged(int color);
    }

    private final ColorPicker colorPicker;

    public MXColorPickerView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        colorPicker = new ColorPicker(context);
        final SVBar svBar = new SVBar(context);
        addView(colorPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(svBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // addSVBar links the bar to the wheel, so moving the bar changes the saturation and value
        // of the wheel's colour.
        colorPicker.addSVBar(svBar);
    }

    public void setInitialColor(final int color)
    {
        colorPicker.setOldCenterColor(color);
    }

    /**
     * Shows the colour on the wheel and the bar; the listener receives it.
     */
    public void setNewColor(final int color)
    {
        colorPicker.setColor(color);
    }

    /**
     * Each call replaces the previous wrapper. The listener must not be null, because the wrapper
     * calls it without a check.
     */
    public void setOnColorChangedListener(final OnColorChangedListener listener)
    {
        colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener()
        {
            @Override
            public void onColorChanged(final int color)
            {
                listener.onColorChanged(color);
            }
        });
    }
}
