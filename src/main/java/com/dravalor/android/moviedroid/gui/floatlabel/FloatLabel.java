/*
 * Builds a vertical pair of a label above a single-line EditText and gives both the android:hint
 * text read from the XML attributes. A TextWatcher on the field shows the label while the field
 * holds text and hides it when the field is empty. Callers read and write the text through getText
 * and setText, or reach the field itself through getEditText.
 */
package com.dravalor.android.moviedroid.gui.floatlabel;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text field whose hint (android:hint) floats above it as a label once text is entered.
 */
public class FloatLabel extends LinearLayout {

    private final TextView _label;
    private final EditText _editText;

    public FloatLabel(Context context) {
        this(context, null);
    }

    public FloatLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);

        // Only the hint attribute is requested, so index 0 of the typed array is that attribute;
        // when the attribute is missing, getText returns null and both views start without text.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint });
        CharSequence hint = a.getText(0);
        a.recycle();

        _label = new TextView(context);
        _label.setText(hint);
        // INVISIBLE, unlike GONE, keeps the label's height in the layout, so the field does not
        // move down when the label appears.
        _label.setVisibility(View.INVISIBLE);
        _editText = new EditText(context);
        _editText.setHint(hint);
        _editText.setSingleLine(true);
        addView(_label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(_editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        _editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // the hint is hidden in a filled field, so the label takes its place
                _label.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    public EditText getEditText() {
        return _editText;
    }

    public String getText() {
        return _editText.getText().toString();
    }

    /**
     * The text goes through the field, so the watcher updates the label's visibility just as it
     * does for typed text.
     */
    public void setText(CharSequence text) {
        _editText.setText(text);
    }
}
