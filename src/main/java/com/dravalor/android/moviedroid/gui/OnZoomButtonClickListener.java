/*
 * Toggles zoom on a video slider. Each click either disables zoom and scaling or enables both,
 * mirrors the new state in the button's activated flag, then moves the slider back to the
 * preview's current position.
 */
package com.dravalor.android.moviedroid.gui;

import android.view.View;
import android.widget.ImageButton;

import com.dravalor.android.views.video.MXZoomVideoSlider;
import com.dravalor.moviedroid.fragments.PreviewFragment;

public class OnZoomButtonClickListener implements View.OnClickListener
{
  MXZoomVideoSlider _zoomVideoSlider;
  PreviewFragment _previewFragment;
  ImageButton _button;

  public OnZoomButtonClickListener(MXZoomVideoSlider zoomVideoSlider, PreviewFragment previewFragment, ImageButton button)
  {
    super();
    _zoomVideoSlider = zoomVideoSlider;
    _previewFragment = previewFragment;
    _button = button;
  }

  @Override
  public void onClick(View v)
  {
    // The slider's own isZoomed state, not the button's activated flag, decides which way the
    // toggle goes.
    if (_zoomVideoSlider.isZoomed())// currently zoomed in
    {
      _zoomVideoSlider.disableZoom();
      _zoomVideoSlider.disableScale();
      _button.setActivated(false);
    }
    else
    {
      _zoomVideoSlider.enableZoom(15000);
      _zoomVideoSlider.enableScale();
      _button.setActivated(true);
    }
    // Runs after either branch, so the slider is realigned to the current position after every
    // zoom change.
    _previewFragment.setSliderToCurrentPosition();
  }

}
