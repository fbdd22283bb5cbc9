/*
 * Builds the volume dialog for the selected playlist entry. It finds the entry's audio effect,
 * adding a volume effect if none exists, and maps that effect's default parameter onto a seekbar.
 * Every seekbar change is written to the effect at once, and a double tap resets it to the
 * default. The dialog has only an OK button, so closing it keeps whatever was committed. With the
 * checkbox ticked, OK copies the value to each video entry on track 0 that starts at or after the
 * selected one.
 */
package com.dravalor.android.moviedroid.gui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.gui.DialogBuilder;
import com.dravalor.android.moviedroid.gui.EffectGUIHelper;
import com.dravalor.android.moviedroid.vimapp.effects.audio.AudioEffectType;
import com.dravalor.android.moviedroid.vimapp.effects.audio.VolumeEffect;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.mixlist.interfaces.IEffectUser;
import com.dravalor.android.views.textseekbar.TextSeekbar;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.lang.ref.WeakReference;

public class VolumeDialogCreator
{

  public static AlertDialog createDialog(final MainActivityTabs _mainActivityTabs, final ProjectAdapter projectAdapter)
  {

    View videoDialogView = _mainActivityTabs.getLayoutInflater().inflate(R.layout.dialog_volume, null);
    final TextSeekbar videoMusicSeekkBar = (TextSeekbar) videoDialogView.findViewById(R.id.dialog_video_seekbar);
    videoMusicSeekkBar.setProgressTextFormatter(new TextSeekbar.ProgressTextFormatter()
    {
      @Override
      public String format(int currentProgress)
      {
        String text;
        // Label in rounded dB with an explicit sign: a value rounding to 3 shows "+3 db", to 0 "+0
        // db", and to -2 "-2 db".
        if (Math.round(VolumeEffect.nativeValueTodB(currentProgress)) >= 0)
        {
          text = "+" + String.valueOf(Math.round(VolumeEffect.nativeValueTodB(currentProgress))) + " db";
        }
        else
        {
          text = String.valueOf(Math.round(VolumeEffect.nativeValueTodB(currentProgress))) + " db";
        }
        return text;
      }
    });
    final CheckBox checkBox = (CheckBox) videoDialogView.findViewById(R.id.dialog_volume_apply_to_all);
    final WeakReference<IPlaylistEntry> _currentPlaylistEntry = _mainActivityTabs.getSelectedPlaylistEntryReference();
    final IEffect fx = setAndGetVolumeEffect(_currentPlaylistEntry, projectAdapter);
    final IEffectParameterDescription<? super Number> _fxParam = (IEffectParameterDescription<? super Number>) EffectGUIHelper.getDefaultParameter(fx);
    // One seekbar position per parameter step.
    videoMusicSeekkBar.setMax(_fxParam.getStepCount());
    int progress = EffectGUIHelper.getCurrentSeekBarValue(_fxParam);
    videoMusicSeekkBar.setProgress(progress);
    VolumeTouchListener listener = new VolumeTouchListener(_mainActivityTabs, videoMusicSeekkBar, fx);
    videoMusicSeekkBar.setOnTouchListener(listener);
    videoMusicSeekkBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {

      @Override
      public void onStopTrackingTouch(SeekBar seekBar)
      {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar)
      {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        if (_fxParam != null)
        {
          // Linear map from seekbar position to effect range: with min -20, max 10, seekbar max 30
          // and progress 20, rel is 0.667 and the value -20 + 30 * 0.667 = 0.
          float relProgress = (float) progress / seekBar.getMax();
          float fxProgress = ((Number) _fxParam.getRangeMin()).floatValue()
              + (((Number) _fxParam.getRangeMax()).floatValue() - ((Number) _fxParam.getRangeMin()).floatValue()) * relProgress;
          _fxParam.setCurrentValue(fxProgress);
          // Committed while dragging, so the effect follows the thumb without waiting for OK.
          fx.commitParameter(_fxParam);
        }
      }

    });

    return new DialogBuilder(_mainActivityTabs).setView(videoDialogView).setTitle(R.string.dialog_volume_title)
        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
        {

          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            // The selected entry already holds this value from onProgressChanged; the same mapping
            // is recomputed here only to spread it to later entries.
            if (checkBox.isChecked())
            {
              if (_fxParam != null)
              {
                float relProgress = (float) videoMusicSeekkBar.getProgress() / videoMusicSeekkBar.getMax();
                float fxProgress = ((Number) _fxParam.getRangeMin()).floatValue()
                    + (((Number) _fxParam.getRangeMax()).floatValue() - ((Number) _fxParam.getRangeMin()).floatValue()) * relProgress;
                applyChangesToAllFollowing(_currentPlaylistEntry.get(), fxProgress);
              }
            }
          }
        }).create();
  }

  /**
   * Walks the entries of track 0 in the current arrangement. It picks the video entries whose
   * start time is not before the selected entry's, which includes the selected entry itself. Each
   * gets its volume effect, created if missing, and the value set directly in effect units.
   */
  private static void applyChangesToAllFollowing(IPlaylistEntry currentPLE, float value)
  {
    final ProjectAdapter projectAdapter = ProjectAdapter.getInstance();
    for (WeakReference<IPlaylistEntry> pleReference : projectAdapter.getCurrentArrangement().getPlaylistEntries(0))
    {
      IPlaylistEntry ple = pleReference.get();
      if ((ple.getSpecialType() == IPlaylistEntry.SpecialType.Video) && ple.getStartTime() >= currentPLE.getStartTime())
      {
        IEffect fx = setAndGetVolumeEffect(pleReference, projectAdapter);
        IEffectParameterDescription<? super Number> _fxParam = (IEffectParameterDescription<? super Number>) EffectGUIHelper.getDefaultParameter(fx);
        _fxParam.setCurrentValue(value);
        fx.commitParameter(_fxParam);
      }
    }
  }

  /**
   * Returns the first effect whose type is an AudioEffectType. If there is none, it asks the
   * project adapter to add a VOLUME_LEVEL effect and scans the list again. The result is null when
   * the entry is missing, is not an IEffectUser, or still has no audio effect after the add.
   */
  private static IEffect setAndGetVolumeEffect(WeakReference<IPlaylistEntry> ple, ProjectAdapter projectAdapter)
  {
    WeakReference<IArrangement> arrangement = new WeakReference<IArrangement>(projectAdapter.getCurrentArrangement());
    IEffect fx = null;
    if ((arrangement != null) && (ple != null) && (ple.get() instanceof IEffectUser))
    {
      boolean bFound = false;
      int i = 0;
      while (i < ((IEffectUser) ple.get()).getEffectListSize())
      {
        fx = ((IEffectUser) ple.get()).getEffect(i);
        IEffectType effectType = fx.getID();
        if (effectType instanceof AudioEffectType)
        {
          bFound = true;
          break;
        }
        // Reset so that fx ends the loop as null when nothing matches.
        fx = null;
        i++;
      }
      if (!bFound)
      {
        // add volume effect automatically
        projectAdapter.addEffect(arrangement.get(), ple.get(), AudioEffectType.VOLUME_LEVEL);        
        i = 0;
        while (i < ((IEffectUser) ple.get()).getEffectListSize())
        {
          fx = ((IEffectUser) ple.get()).getEffect(i);
          IEffectType effectType = fx.getID();
          if (effectType instanceof AudioEffectType)
          {
            return fx;
          }
          fx = null;
          i++;
        }
      }
    }
    return fx;
  }

  /**
   * Text after the last slash, or the whole name when there is none, since lastIndexOf gives -1
   * and the substring starts at 0; "/a/b/clip.mp4" becomes "clip.mp4".
   */
  private static String getPLEName(IPlaylistEntry entry)
  {
    return entry.getFileName().substring(entry.getFileName().lastIndexOf("/") + 1);
  }

  /**
   * Resets the effect to its default value on a double tap.
   */
  public static class VolumeGestureListener extends GestureDetector.SimpleOnGestureListener
  {
    SeekBar _videoSeekBar;
    IEffect _effect;

    public VolumeGestureListener(SeekBar videoMusicSeekkBar, IEffect fx)
    {
      _videoSeekBar = videoMusicSeekkBar;
      _effect = fx;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
      // Claiming the down event keeps the detector tracking the gesture, which double-tap
      // detection needs.
      return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
      IEffectParameterDescription<? super Number> fxParam = (IEffectParameterDescription<? super Number>) EffectGUIHelper.getDefaultParameter(_effect);
      int defaultValue = EffectGUIHelper.getDefaultSeekBarValue(fxParam);
      // The seekbar is disabled and then re-enabled 100 ms later through a delayed post.
      disableFor(_videoSeekBar, 100);
      // Setting progress can fire onProgressChanged, which commits the step-mapped value; the next
      // lines then set and commit the exact default.
      _videoSeekBar.setProgress(defaultValue);
      fxParam.setCurrentValue((Number) fxParam.getDefaultValue());
      _effect.commitParameter(fxParam);
      return true;
    }

    private void disableFor(final View view, int timeInMS)
    {
      view.setEnabled(false);
      // Handler on the current looper, the UI thread during touch handling.
      Handler h = new Handler();
      h.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          view.setEnabled(true);
        }
      }, 100);
    }
  }

  /**
   * Feeds each touch event on the seekbar to the gesture detector.
   */
  public static class VolumeTouchListener implements View.OnTouchListener
  {
    private GestureDetector _gestureDetector;

    public VolumeTouchListener(Context context, SeekBar videoMusicSeekkBar, IEffect fx)
    {
      _gestureDetector = new GestureDetector(context, new VolumeGestureListener(videoMusicSeekkBar, fx));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
      // When the detector returns true, the seekbar's own touch handling is skipped for that
      // event.
      return _gestureDetector.onTouchEvent(event);
    }

  }

}
