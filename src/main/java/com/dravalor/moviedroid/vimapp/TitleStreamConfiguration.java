package com.dravalor.moviedroid.vimapp;

import android.graphics.Color;

/**
 * Mutable title settings whose setters return this for chaining. Defaults are empty text, size 80,
 * white, and a 1920x1080 view.
 */
public class TitleStreamConfiguration {
	
	private String _titleText = "";
	private String _fontName = MxFontHelper.getDefaultFontName();
	private int _fontSize = 80;
	/**
	 * The stored color has red and blue swapped relative to Android and alpha 0. All-ones RGB is
	 * white in either order.
	 */
	private int _fontColor = 0x00FFFFFF;
	private int _viewWidth = 1920;
	private int _viewHeight = 1080;
	
	public TitleStreamConfiguration() {
	}
	
	public TitleStreamConfiguration(String titleText, String fontName, int fontSize, int fontColor, int viewWidth, int viewHeight) {
		_titleText = titleText;
		_fontName = fontName;
		_fontSize = fontSize;
		_fontColor = fontColor;
		_viewWidth = viewWidth;
		_viewHeight = viewHeight;
	}
	
	/**
	 * @return the titleText
	 */
	public String getText() {
		return _titleText;
	}
	/**
	 * @param titleText the titleText to set
	 */
	public TitleStreamConfiguration setText(String titleText) {
		this._titleText = titleText;
		return this;
	}
	/**
	 * @return the fontName
	 */
	public String getFontName() {
		return _fontName;
	}
	/**
	 * @param fontName the fontName to set
	 */
	public TitleStreamConfiguration setFontName(String fontName) {
		this._fontName = fontName;
		return this;
	}
	/**
	 * @return the fontSize
	 */
	public int getFontSize() {
		return _fontSize;
	}
	/**
	 * @param fontSize the fontSize to set
	 */
	public TitleStreamConfiguration setFontSize(int fontSize) {
		this._fontSize = fontSize;
		return this;
	}
	/**
	 * Dabei ist z.B. Color.BLACK im BGRA System NICHT die Zahl 0xFF000000 !!!
	 * 
	 * @return the fontColor
	 */
	public int getFontColor() {
		return _fontColor;
	}
	/**
	 * Dabei ist z.B. Color.BLACK im BGRA System NICHT die Zahl 0xFF000000 !!!
	 * 
	 * @param fontColor the fontColor to set
	 */
	public TitleStreamConfiguration setFontColor(int fontColor) {
		this._fontColor = fontColor;
		return this;
	}
	/**
	 * @return the font color as an opaque Android color
	 */
	public int getAndroidColor() {
		// Swaps red and blue back and forces full alpha. For example, stored 0x00332211 gives
		// 0xFF112233.
		return Color.argb(255, Color.blue(_fontColor), Color.green(_fontColor),  Color.red(_fontColor));
	}
	/**
	 * @param androidColor an Android color, stored with swapped red and blue channels
	 */
	public TitleStreamConfiguration setAndroidColor(int androidColor) {
		// Swaps red and blue and drops alpha to 0. For example, 0xFF112233 is stored as
		// 0x00332211.
		this._fontColor = Color.argb(0, Color.blue(androidColor), Color.green(androidColor), Color.red(androidColor));
		return this;
	}
	/**
	 * @return the viewWidth
	 */
	public int getViewWidth() {
		return _viewWidth;
	}
	/**
	 * @param viewWidth the viewWidth to set
	 */
	public TitleStreamConfiguration setViewWidth(int viewWidth) {
		this._viewWidth = viewWidth;
		return this;
	}
	/**
	 * @return the viewHeight
	 */
	public int getViewHeight() {
		return _viewHeight;
	}
	/**
	 * @param viewHeight the viewHeight to set
	 */
	public TitleStreamConfiguration setViewHeight(int viewHeight) {
		this._viewHeight = viewHeight;
		return this;
	}
	
	/**
	 * A new instance on every call, so callers may modify it freely.
	 */
	public static TitleStreamConfiguration getDefaultConfig() {
		TitleStreamConfiguration TitleStreamConfiguration = new TitleStreamConfiguration();
		return TitleStreamConfiguration;
	}
}
