/*
 * Fluent settings for a title: text, view width and height, font name, color and size, plus an
 * Android color, with each setter returning an ITitleConfig so calls can be chained.
 */
package com.dravalor.moviedroid.vimapp;

public interface ITitleConfig {
  public ITitleConfig setText(String text);

  public ITitleConfig setViewWidth(int viewWidth);

  public ITitleConfig setViewHeight(int viewHeight);

  public ITitleConfig setFontName(String fontName);

  public ITitleConfig setFontColor(int fontColor);

  public ITitleConfig setFontSize(int fontSize);

  public ITitleConfig setAndroidColor(int androidColor);

  public String getText();

  public int getViewWidth();

  public int getViewHeight();

  public String getFontName();

  public int getFontColor();

  public int getFontSize();

  public int getAndroidColor();

  /**
   * Overloads that take an autoUpdate flag; what the flag triggers is left to the implementation.
   */
  public ITitleConfig setFontName(String fontName, boolean autoUpdate);

  public ITitleConfig setFontSize(int fontSize, boolean autoUpdate);

  public ITitleConfig setAndroidColor(int androidColor, boolean autoUpdate);
}
