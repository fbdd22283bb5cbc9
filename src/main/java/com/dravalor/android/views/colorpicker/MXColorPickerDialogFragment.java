/*
 * Shows one color picker dialog built from an inflated layout that holds a picker field, a current
 * and a new color swatch with captions, and a hex entry box. The static show method builds the
 * fragment, which keeps the views and the listener in final fields, and a static reference stops a
 * second call from opening another dialog until onDismiss clears it. The picker field, the hex box
 * and the current swatch drive one another through listeners set in onCreateDialog, and a flag
 * stops the hex box from echoing text written by code back into the field. OK reports the last
 * picked color and Cancel reports a cancel.
 */
package com.dravalor.android.views.colorpicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravalor.android.utilities.ScreenUtilities;
import com.dravalor.android.views.R;

import java.lang.reflect.Method;

/**
 * Color picker dialog
 */
@SuppressLint("NewApi")
public class MXColorPickerDialogFragment extends DialogFragment
{
    public interface OnColorSetListener
    {
        void onColorSet(int color);
        void onCancel();
    }

    /*
     * Members
     */
    private static final String TAG = MXColorPickerDialogFragment.class.getSimpleName();
    /**
     * Holds the dialog that is open, from show until onDismiss; while it is set, show returns this
     * instance and ignores its new arguments.
     */
    private static MXColorPickerDialogFragment handler = null;

    /**
     * True only while onColorChanged writes the hex box, so the text watcher does not send that
     * text back into the picker field and start a loop.
     */
    private boolean blockTextChangedListener;
    private int initialColor = 0xFFFF0000;
    /**
     * Color reported by OK; only onColorChanged updates it, so it stays at the red default until
     * the field reports a change.
     */
    private int currentColor = 0xFFFF0000;
    private final View layoutView;
    private final MXColorPickerView fieldView;
    private final View currentColorView;
    private final View newColorView;
    private final TextView currentColorTextView;
    private final TextView newColorTextView;
    private final EditText hexColorEditText;
    private final OnColorSetListener onColorSetListener;

    /*
     * Constructor
     */
    @SuppressLint("InflateParams")
	private MXColorPickerDialogFragment(final Activity activity, final OnColorSetListener listener, final int initColor)
    {
        // Inflated with no parent, outside the fragment lifecycle, so that setTexts can run before
        // the dialog exists; onCreateDialog later hands this view to the AlertDialog.
        layoutView = activity.getLayoutInflater().inflate(R.layout.dialog_colorpicker, null);
        fieldView = (MXColorPickerView)layoutView.findViewById(R.id.dialog_colorpicker_field);
        currentColorView = layoutView.findViewById(R.id.dialog_colorpicker_color_current);
        newColorView = layoutView.findViewById(R.id.dialog_colorpicker_color_new);
        currentColorTextView = (TextView)layoutView.findViewById(R.id.dialog_colorpicker_text_current);
        newColorTextView = (TextView)layoutView.findViewById(R.id.dialog_colorpicker_text_new);
        hexColorEditText = (EditText)layoutView.findViewById(R.id.dialog_colorpicker_hexcolor);

        initialColor = initColor;
        onColorSetListener = listener;

        // Both swatches start at the initial color; only the new swatch follows later picks.
        currentColorView.setBackgroundColor(initialColor);
        newColorView.setBackgroundColor(initialColor);
    }

    /**
     * Used when the system recreates the dialog, for example after a rotation. Views and listener
     * can't be restored, so onCreate closes such a dialog at once.
     */
    public MXColorPickerDialogFragment()
    {
        layoutView = null;
        fieldView = null;
        currentColorView = null;
        newColorView = null;
        currentColorTextView = null;
        newColorTextView = null;
        hexColorEditText = null;
        onColorSetListener = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only the no-argument constructor leaves the views null, and such an instance has nothing
        // to show, so it is closed as soon as it is created.
        if (layoutView == null)
        {
            setShowsDialog(false);
            dismiss();
        }
    }

    /*
     * Methods
     */
    /**
     * Show a color picker dialog
     *
     * @param activity The parent activity
     * @param initColor Initial color
     */
    public static MXColorPickerDialogFragment show(final Activity activity, final int initColor, final String currentText, final String newText)
    {
        return show(activity, null, initColor, currentText, newText);
    }

    /**
     * Show a color picker dialog
     *
     * @param activity The parent activity
     * @param listener OnColorSetListener
     * @param initColor Initial color
     */
    public static MXColorPickerDialogFragment show(final Activity activity, final OnColorSetListener listener, final int initColor, final String currentText, final String newText)
    {
        if (handler == null)
        {
            // setTexts can run before show because the caption views already exist from the
            // constructor.
            handler = new MXColorPickerDialogFragment(activity, listener, initColor);
            handler.setTexts(currentText, newText);
            handler.show(activity.getFragmentManager(), TAG);
        }

        return handler;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public AlertDialog onCreateDialog(final Bundle savedInstanceState)
    {
        // The field starts at initialColor, and its change listener below is the only writer of
        // currentColor and of the new swatch.
        fieldView.setInitialColor(initialColor);
        fieldView.setOnColorChangedListener(new MXColorPickerView.OnColorChangedListener()
        {
            @Override
            public void onColorChanged(final int color)
            {
			    // Drops the alpha byte and pads to six hex digits: 0x80123456 becomes "123456" and
			    // 0xFF0000FF becomes "0000FF".
			    final String hexColor = String.format("%06X", (0xFFFFFF & color));

                currentColor = color;
                newColorView.setBackgroundColor(color);

                blockTextChangedListener = true;
			    hexColorEditText.setText(hexColor);
                blockTextChangedListener = false;
            }
        });
        // Tapping the current swatch moves the picker back to the color the dialog opened with.
        currentColorView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                fieldView.setNewColor(initialColor);
            }
        });

        // Set before the watcher is added, so filling in the initial hex text does not call
        // setNewColor.
        hexColorEditText.setText(String.format("%06X", (0xFFFFFF & initialColor)));
        hexColorEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(final Editable s)
            {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
            {
            }

            @Override
            public void onTextChanged(final CharSequence text, final int start, final int before, final int count)
            {
                // Only a full six-character entry is parsed; shorter text, as the user types, is
                // left alone.
                if ((blockTextChangedListener == false) && (text.length() == 6))
                {
                    try
                    {
                        // Forces full opacity, so typing 00FF00 gives 0xFF00FF00. Text that
                        // parseColor rejects throws IllegalArgumentException, which is caught and
                        // ignored, so the picker keeps its color.
                        final int color = Color.parseColor("#FF" + text);
                        fieldView.setNewColor(color);
                    }
                    catch (final IllegalArgumentException e)
                    {
                    }
                }
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(layoutView)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface d, final int which)
                    {
                        // cancel() makes the fragment's onCancel run, and that forwards the cancel
                        // to the listener.
                        d.cancel();
                    }
                })
                .setPositiveButton(android.R.string.ok, new OnPositiveButtonClickListener())
                .create();
        dialog.setOnShowListener(new OnMXColorPickerShowListener());

        return dialog;
    }

    /**
     * Sets the texts above the display areas
     * @param currentText String
     * @param newText String
     */
    public void setTexts(final String currentText, final String newText)
    {
        currentColorTextView.setText(currentText);
        newColorTextView.setText(newText);
    }

    /**
     * Adjust size of dialog window
     */
    private void AdjustDialogWindowSize(final Dialog alertDialog)
    {
        if ((alertDialog != null) && (alertDialog.getWindow() != null))
        {
            final Display display = ScreenUtilities.getDisplay(getActivity());
            final Point screenSize = getDisplaySize(display);

            // Height is 90% of the screen height capped at 400 dips, and width is 1.3 times the
            // height; on a 1000 px tall screen where 400 dips come to 800 px, min(900, 800) gives
            // 800 px high and 1040 px wide.
            final int screenMaxHeightDips = 400;
            final int screenMaxHeightPix = ScreenUtilities.dipToPix(screenMaxHeightDips, getActivity().getResources());

            final float heightFactor = 0.9f;
            final int dialogHeight = Math.min(
                    Math.round(screenSize.y * heightFactor),
                    screenMaxHeightPix);

            final double dialogWidth = 1.3 * dialogHeight;

            alertDialog.getWindow().setLayout((int)Math.round(dialogWidth), dialogHeight);
        }
    }

    /**
     * Gets the display size via reflection with fallback on deprecated methods
     * @param display Display
     * @return Point
     */
    private Point getDisplaySize(final Display display)
    {
        // Calls Display.getSize(Point) through reflection, which writes into size; if the lookup
        // or the call throws, the deprecated getWidth and getHeight fill the point instead.
        final Point size = new Point();

        try
        {
            final Class<Display> disp = Display.class;
            final Class<?> point = Class.forName("android.graphics.Point");
            final Method getSizeMethod = disp.getMethod("getSize", point);
            getSizeMethod.invoke(display, size);
        }
        catch (final Exception e)
        {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        return size;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.DialogFragment#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(final DialogInterface dialog)
    {
        super.onCancel(dialog);

        // The listener may be null when the dialog was opened with the overload that takes no
        // listener.
        if (onColorSetListener != null)
        {
            onColorSetListener.onCancel();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
     */
    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // Clearing the static reference lets the next show call build a fresh dialog; this runs
        // for OK, Cancel and any other dismissal.
        handler = null;
    }

    /*
     * Inner classes
     */
    /**
     * Listener class for positive button
     */
    private class OnPositiveButtonClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (onColorSetListener != null)
            {
                // Reports currentColor; the AlertDialog closes the dialog itself after a button
                // click.
                onColorSetListener.onColorSet(currentColor);
            }
        }
    }

    /**
     * Listener class for dialog show event
     */
    private class OnMXColorPickerShowListener implements DialogInterface.OnShowListener
    {
        @Override
        public void onShow(final DialogInterface dialog)
        {
            // Runs once the dialog is shown: it sizes the window, then moves the picker field to
            // the initial color.
            AdjustDialogWindowSize((Dialog)dialog);
            fieldView.setNewColor(initialColor);
        }
    }
}
