/*
 * Holds a title's text, font name, size, colour and view size, with setters that return this so
 * calls can be chained. Defaults come in three layers. First come the field initializers. For font
 * name, size and colour, the values saved in the default SharedPreferences come next, and any
 * non-null or non-zero constructor argument wins over both. The colour is stored with red and blue
 * swapped compared with an Android colour int and with alpha zero, and getAndroidColor and
 * setAndroidColor convert between the two forms.
 */
package com.dravalor.moviedroid;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.dravalor.moviedroid.application.MovieDroidApplication;
import com.dravalor.moviedroid.vimapp.ITitleConfig;
import com.dravalor.moviedroid.vimapp.ITitleConfigCreator;
import com.dravalor.moviedroid.vimapp.MxFontHelper;

public class TitleStreamConfiguration implements ITitleConfig, ITitleConfigCreator
{
    /**
     * Keys for the only values saved between configs. Text and view size are never written to
     * preferences.
     */
    public static final String KEY_FONT_NAME = "preference_title_font_name";
    public static final String KEY_FONT_SIZE = "preference_title_font_size";
    public static final String KEY_FONT_COLOR = "preference_title_font_color";

    private String _titleText = "";
    private String _fontName = MxFontHelper.getDefaultFontName();
    private int _fontSize = 40;
    /**
     * Red sits in the low byte and blue in bits 16 to 23, with alpha zero. 0xFFFFFF is white in
     * both layouts.
     */
    private int _fontColor = 0xFFFFFF;
    private int _viewWidth = 1920;
    private int _viewHeight = 1080;

    /**
     * Read once per instance through MovieDroidApplication.getContext, so that application's
     * onCreate must have run before any config is built.
     */
    private final SharedPreferences _preferences = PreferenceManager.getDefaultSharedPreferences(MovieDroidApplication.getContext());

    public TitleStreamConfiguration(String text, String fontName, int fontSize, int fontColor, int viewWidth, int viewHeight)
    {
        // Null or 0 means "not given". Text and view size then fall back to the field defaults,
        // while font values fall back to the saved preference or, without one, the field default.
        // A colour of 0 can therefore never be set through the constructor.
        _titleText = text == null ? _titleText : text;
        _fontName = fontName == null ? _preferences.getString(KEY_FONT_NAME, _fontName) : fontName;
        _fontSize = fontSize == 0 ? _preferences.getInt(KEY_FONT_SIZE, _fontSize) : fontSize;
        _fontColor = fontColor == 0 ? _preferences.getInt(KEY_FONT_COLOR, _fontColor) : fontColor;
        _viewWidth = viewWidth == 0 ? _viewWidth : viewWidth;
        _viewHeight = viewHeight == 0 ? _viewHeight : viewHeight;
    }

    public TitleStreamConfiguration()
    {
        this(null, null, 0, 0, 0, 0);
    }

    public TitleStreamConfiguration(String text, String fontName, int fontSize, int fontColor)
    {
        this(text, fontName, fontSize, fontColor, 0, 0);
    }

    @Override
    public String getText()
    {
        return _titleText;
    }

    @Override
    public TitleStreamConfiguration setText(String text)
    {
        _titleText = text;
        return this;
    }

    @Override
    public String getFontName()
    {
        return _fontName;
    }

    @Override
    public TitleStreamConfiguration setFontName(String fontName)
    {
        return setFontName(fontName, false);
    }
    @Override
    public TitleStreamConfiguration setFontName(String fontName, boolean saveToPreference)
    {
        _fontName = fontName;
        if (saveToPreference)
        {
            // The in-memory value is set before commit, which writes synchronously, so the config
            // changes even if the write fails.
            _preferences.edit().putString(KEY_FONT_NAME, fontName).commit();
        }

        return this;
    }

    @Override
    public int getFontSize()
    {
        return _fontSize;
    }

    @Override
    public TitleStreamConfiguration setFontSize(int fontSize)
    {
        return setFontSize(fontSize, false);
    }

    @Override
    public TitleStreamConfiguration setFontSize(int fontSize, boolean saveToPreferences)
    {
        _fontSize = fontSize;
        if (saveToPreferences)
        {
            _preferences.edit().putInt(KEY_FONT_SIZE, fontSize).commit();
        }
        return this;
    }

    @Override
    public int getFontColor()
    {
        return _fontColor;
    }

    @Override
    public TitleStreamConfiguration setFontColor(int fontColor)
    {
        // Takes the stored, swapped layout directly and has no variant that saves to preferences.
        _fontColor = fontColor;
        return this;
    }

    @Override
    public int getAndroidColor()
    {
        // Swaps red and blue back and forces full alpha. For example, 0xFFC000 gives argb(255,
        // 0x00, 0xC0, 0xFF), which is 0xFF00C0FF.
        return Color.argb(255, Color.blue(_fontColor), Color.green(_fontColor), Color.red(_fontColor));
    }

    @Override
    public TitleStreamConfiguration setAndroidColor(int androidColor)
    {
        return setAndroidColor(androidColor, false);
    }

    @Override
    public TitleStreamConfiguration setAndroidColor(int androidColor, boolean saveToPreferences)
    {
        // Reverses the swap and drops alpha. For example, 0xFF112233 gives argb(0, 0x33, 0x22,
        // 0x11), which is 0x00332211, and that stored value is also what gets saved.
        _fontColor = Color.argb(0, Color.blue(androidColor), Color.green(androidColor), Color.red(androidColor));
        if (saveToPreferences)
        {
            _preferences.edit().putInt(KEY_FONT_COLOR, _fontColor).commit();
        }
        return this;
    }

    @Override
    public int getViewWidth()
    {
        return _viewWidth;
    }

    @Override
    public TitleStreamConfiguration setViewWidth(int width)
    {
        _viewWidth = width;
        return this;
    }

    @Override
    public int getViewHeight()
    {
        return _viewHeight;
    }

    @Override
    public TitleStreamConfiguration setViewHeight(int height)
    {
        _viewHeight = height;
        return this;
    }

    public static TitleStreamConfiguration getDefaultConfig()
    {
        return new TitleStreamConfiguration();
    }

    @Override
    public ITitleConfig createConfig()
    {
        // Each call builds a fresh instance, which picks up whatever font values are saved in
        // preferences at that moment.
        return new TitleStreamConfiguration();
    }
}
