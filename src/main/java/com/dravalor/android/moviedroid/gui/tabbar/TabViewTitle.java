/*
 * A panel that edits the project's single title: its text, font face, font size and color, plus
 * deleting it. All of this goes through the shared TitleHandler instance. The constructor inflates
 * the layout and finds the buttons, but setup must run before the panel is used: it stores the
 * activity, wires every button and shows or hides the premium overlays. Size and color dialogs
 * pause the preview while open and resume it when they close. Slider changes are debounced through
 * a main-looper handler, and updateGUI can be called from any thread.
 */
package com.dravalor.android.moviedroid.gui.tabbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.TitleHandler;
import com.dravalor.android.moviedroid.billing.PremiumLockManager;
import com.dravalor.android.moviedroid.gui.DialogBuilder;
import com.dravalor.android.moviedroid.gui.dialogs.TitleTextDialogFragment;
import com.dravalor.android.views.colorpicker.MXColorPickerDialogFragment;
import com.dravalor.android.views.textseekbar.TextSeekbar;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.vimapp.ITitleConfig;
import com.dravalor.moviedroid.vimapp.MxFontHelper;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.util.ArrayList;

public class TabViewTitle extends LinearLayout
{
  private static final String     TAG                        = TabViewTitle.class.getSimpleName();

  /**
   * Bound to the main looper, so the debounced size runnable always runs on the UI thread,
   * whichever thread scheduled it.
   */
  private final Handler           _updateTitleSizeHandler    = new Handler(Looper.getMainLooper());
  /**
   * Stays null until setup runs; the preview, close and UI-thread helpers below check it and do
   * nothing while it is null.
   */
  private MainActivityTabs        _mainActivityTabs          = null;
  /**
   * Font names may load after setup, so this stays false until the font dialog is actually built,
   * and updateGUIOnUiThread retries the build on each refresh.
   */
  private boolean                 _fontSelectDialogInitialized;
  private ArrayAdapter<String>    _fontsAdapter;
  /**
   * Size in points read when the size dialog opens; cancelling the dialog restores it.
   */
  private int                     _oldFontSizePt             = 0;
  /**
   * Latest slider value in points, previewed by the debounced runnable and saved on OK.
   */
  private int                     _currentFontSize           = 0;
  /**
   * Overlays that cover the font, size and color buttons; they are visible and catch clicks only
   * for users without premium.
   */
  private final int[]             _promoOverlayIDs           = new int[] {R.id.tab_title_promo_overlay_font, R.id.tab_title_promo_overlay_fontsize, R.id.tab_title_promo_overlay_colorpicker};

  private final ImageButton       _buttonTitleText;
  private final Button            _buttonColorPicker;
  private final Button            _buttonFontSize;
  private final ImageButton       _buttonDelete;
  private final Button            _buttonFontFace;
  private final TitleHandler      _titleHandler              = TitleHandler.getInstance();
  /**
   * Layer 1 of this drawable is a ColorDrawable that updateGUIOnUiThread recolors to the current
   * title color. The button shows this same instance, so the change appears on it.
   */
  private final LayerDrawable     _colorPickerBackground;

  /**
   * Applies the pending size as a live preview only; nothing is saved until the dialog's OK
   * button.
   */
  private final Runnable   _updateTitleSizeRunnable  = new Runnable()
  {
    @Override
    public void run()
    {
      _titleHandler.updateTitleFontSize(pointToPixel(_currentFontSize));
      if (_mainActivityTabs != null && _mainActivityTabs.getPreviewFragment() != null)
      {
        _mainActivityTabs.getPreviewFragment().refreshCurrentFrame();
      }
    }
  };

  public TabViewTitle(Context context)
  {
    this(context, null);
  }

  public TabViewTitle(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public TabViewTitle(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    // Attaching to this view means the findViewById calls below resolve the inflated children.
    LayoutInflater.from(context).inflate(R.layout.tab_feature_title, this, true);
    _buttonTitleText = (ImageButton) findViewById(R.id.tab_title_text);
    _buttonColorPicker = (Button) findViewById(R.id.tab_title_colorpicker);
    _buttonFontSize = (Button) findViewById(R.id.tab_title_fontsize);
    _buttonDelete = (ImageButton) findViewById(R.id.tab_title_delete);
    _buttonFontFace = (Button) findViewById(R.id.tab_title_font);
    // The cast requires the drawable resource to be a LayerDrawable with at least two layers,
    // since layer 1 is later used as a ColorDrawable.
    _colorPickerBackground = (LayerDrawable) getResources().getDrawable(R.drawable.feature_bar_colorbutton_background);
  }

  /**
   * The font listener is registered before the buttons are initialized, so if names load later,
   * updateGUI still builds the font dialog. Each call adds another listener. The activity must be
   * set before initializeDeleteButton, which uses it as the dialog context.
   */
  public void setup(ProjectAdapter proj, MainActivityTabs mainActivityTabs)
  {
    //we need to call updateGUI().
    MxFontHelper.getInstance().addFontNameListener(new MxFontHelper.OnFontNamesLoadedListener()
    {
      @Override
      public void onFontNamesLoaded()
      {
        updateGUI();
      }
    });
    this._mainActivityTabs = mainActivityTabs;
    initializeTitleButton(_buttonTitleText);
    initializeDeleteButton(_buttonDelete);
    initializeFontSelectDialog(_buttonFontFace);
    initializeFontSizeSelector(_buttonFontSize);
    initializeColorSelector(_buttonColorPicker);
    // Locked features are dimmed to 0.3 alpha; the overlays set up below handle their clicks.
    if (!isPremium())
    {
      _buttonFontSize.setAlpha(0.3f);
      _buttonColorPicker.setAlpha(0.3f);
      _buttonFontFace.setAlpha(0.3f);
    }
    else
    {
      _buttonFontSize.setAlpha(1.0f);
      _buttonColorPicker.setAlpha(1.0f);
      _buttonFontFace.setAlpha(1.0f);
    }
    // One listener serves all three overlays. When the purchase screen is dismissed, the labels
    // and color are refreshed.
    OnLockedFeatureButtonClickListener onLockedFeatureClickListener = new OnLockedFeatureButtonClickListener(_mainActivityTabs, "")
    {
      @Override
      public void onPurchaseScreenDismissed()
      {
        super.onPurchaseScreenDismissed();
        updateGUI();
      }

    };
    boolean isPremium = isPremium();
    // For example, without premium all three overlays are visible and open the purchase flow. With
    // premium they are gone and their listeners cleared.
    for (int id : _promoOverlayIDs)
    {
      final View overlayView = findViewById(id);
      if (isPremium)
      {
        overlayView.setVisibility(View.GONE);
        overlayView.setOnClickListener(null);
      }
      else
      {
        overlayView.setVisibility(View.VISIBLE);
        overlayView.setOnClickListener(onLockedFeatureClickListener);
      }
    }
  }

  /**
   * Open the "edit title text" dialog. If the text turns out to be empty, the title feature view is closed
   *
   * @param titleTextButton
   *          the button that opens the dialog
   */
  private void initializeTitleButton(ImageButton titleTextButton)
  {
    titleTextButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        TitleTextDialogFragment.show(_mainActivityTabs, new TitleTextDialogFragment.OnChangeListener()
        {
          @Override
          public void onChange()
          {
            // If the edited text leaves no title, the feature tabs are closed.
            if (!_titleHandler.hasTitle())
            {
              closeFeatureTabs();
            }
          }

        });
      }
    });
  }

  private void initializeFontSelectDialog(final Button fontfaceButton)
  {
    final ArrayList<String> fontNames = MxFontHelper.getInstance().getFontNameList();
    // Needs both the loaded font names and a title config. Otherwise nothing is built, the flag
    // stays false and a later updateGUI tries again.
    if (fontNames != null && _titleHandler.getTitleConfig() != null)
    {
      this._fontsAdapter = new ArrayAdapter<String>(getContext(), R.layout.dialog_select_singlechoice, fontNames);
      final String fontName = _titleHandler.getFontName();
      // An index of -1, when the saved font is not in the list, leaves no item checked and the
      // button label unchanged.
      final int index = fontNames.indexOf(fontName);
      if (index != -1)
      {
        fontfaceButton.setText(fontName);
      }
      // The dialog is built once and reused. Choosing an item saves the font at once, updates the
      // label and closes the dialog.
      final android.app.AlertDialog dialog = new DialogBuilder(getContext()).setSingleChoiceItems(_fontsAdapter, index, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int pos)
        {
          final String fontName = fontNames.get(pos);
          _titleHandler.saveTitleFont(fontName);
          fontfaceButton.setText(fontName);

          resumePreview();
          dialog.dismiss();
        }

      }).setTitle(R.string.dialog_title_font_title).create();

      fontfaceButton.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          dialog.show();
        }
      });
      this._fontSelectDialogInitialized = true;
    }
  }

  private void initializeFontSizeSelector(final Button fontSizeButton)
  {
    // Without premium no dialog or click listener is set up, so taps reach only the overlay.
    if (isPremium())
    {
      final View dialogView = android.view.View.inflate(getContext(), R.layout.dialog_title_fontsize, null);
      final TextSeekbar textSeekBar = (TextSeekbar) dialogView.findViewById(R.id.dialog_title_fontsize_seekbar);
      // seekbar progress is offset by the minimum font size of 8pt
      textSeekBar.setMax(42);
      textSeekBar.setProgress(22);
      textSeekBar.setProgressTextFormatter(new TextSeekbar.ProgressTextFormatter()
      {
        @Override
        public String format(int currentProgress)
        {
          final int value = currentProgress + 8;
          return Integer.toString(value) + "pt";
        }
      });
      textSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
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
          // For example, progress 10 becomes 18pt. It is only scheduled for preview, not saved.
          final int fontSize = progress + 8;
          scheduleTitleSizeUpdate(fontSize);
        }

      });

      final Dialog dialog = new DialogBuilder(getContext()).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // The pending runnable is removed before saving so a stale preview cannot run after the
          // save.
          fontSizeButton.setText(Integer.toString(_currentFontSize) + "pt");
          _updateTitleSizeHandler.removeCallbacks(_updateTitleSizeRunnable);
          _titleHandler.saveTitleFontSize(pointToPixel(_currentFontSize));
          resumePreview();
        }
      }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // Cancel and the cancel listener below (back key or touching outside) both restore the
          // size that was stored when the dialog opened.
          fontSizeButton.setText(Integer.toString(_oldFontSizePt) + "pt");
          _updateTitleSizeHandler.removeCallbacks(_updateTitleSizeRunnable);
          _titleHandler.saveTitleFontSize(pointToPixel(_oldFontSizePt));
          resumePreview();
        }
      }).setTitle(R.string.dialog_title_fontsize_title).setView(dialogView).create();
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface dialog)
        {
          fontSizeButton.setText(Integer.toString(_oldFontSizePt) + "pt");
          _updateTitleSizeHandler.removeCallbacks(_updateTitleSizeRunnable);
          _titleHandler.saveTitleFontSize(pointToPixel(_oldFontSizePt));
          resumePreview();
        }
      });

      fontSizeButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          stopPreview();
          // Both fields start from the stored size. A stored 18 gives progress 10, and setting it
          // may fire onProgressChanged, which schedules a harmless preview of that same size.
          _currentFontSize = _oldFontSizePt = pixelToPoint(_titleHandler.getFontSize());
          textSeekBar.setProgress(_currentFontSize - 8);
          dialog.show();
        }
      });
    }
  }

  /**
   * Debounces slider moves: each call replaces the pending runnable, so among values arriving
   * within 150ms only the last one is previewed.
   */
  private synchronized void scheduleTitleSizeUpdate(int fontSize)
  {
    _currentFontSize = fontSize;
    _updateTitleSizeHandler.removeCallbacks(_updateTitleSizeRunnable);
    _updateTitleSizeHandler.postDelayed(_updateTitleSizeRunnable, 150);
  }

  private void initializeColorSelector(final Button colorButton)
  {
    if (isPremium())
    {
      final String currentText = getContext().getString(R.string.dialog_colorpicker_current_text);
      final String newText = getContext().getString(R.string.dialog_colorpicker_new_text);

      // Uses the shared layered background, whose color layer is kept current by
      // updateGUIOnUiThread.
      colorButton.setBackground(_colorPickerBackground);
      colorButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          stopPreview();

          // The cast requires the view's context to be an Activity.
          final Activity activity = (Activity) getContext();

          MXColorPickerDialogFragment.show(activity,

          new MXColorPickerDialogFragment.OnColorSetListener()
          {
            @Override
            public void onColorSet(int color)
            {
              // The color is saved first so updateGUI recolors the button from the updated title
              // config.
              _titleHandler.saveTitleColor(color);
              updateGUI();
              resumePreview();
            }

            @Override
            public void onCancel()
            {
              resumePreview();
            }
          }, _titleHandler.getAndroidColor(), currentText, newText);

        }
      });
    }
  }

  private void initializeDeleteButton(ImageButton deleteButton)
  {
    // The dialog is built once, with the activity as its context. Confirming removes the title
    // only if one exists, then closes the tabs and resumes the preview.
    final android.app.AlertDialog confirmDialog = new DialogBuilder(_mainActivityTabs).setTitle(R.string.dialog_delete_title).setMessage(R.string.dialog_title_delete_text).setNegativeButton(
        android.R.string.cancel, null).setPositiveButton(R.string.dialog_delete_title, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        if (_titleHandler.hasTitle())
        {
          _titleHandler.removeTitleFromProject();
          closeFeatureTabs();
          resumePreview();
        }
      }
    }).create();

    deleteButton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {

        confirmDialog.show();
      }
    });

  }

  /**
   * Safe to call from background callbacks such as the font-name listener. The work is posted
   * through the activity and silently dropped before setup.
   */
  public void updateGUI()
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        updateGUIOnUiThread();
      }
    });
  }

  private void updateGUIOnUiThread()
  {
    // Builds the font dialog lazily once both the font names and the title config exist.
    if (!_fontSelectDialogInitialized)
    {
      initializeFontSelectDialog(_buttonFontFace);
    }

    // The drag handle is repositioned even when there is no title config; the button labels and
    // color are refreshed only when one exists.
    _titleHandler.updateDragHandlePosition();
    final ITitleConfig titleConfig = _titleHandler.getTitleConfig();
    if (titleConfig != null)
    {
      final ColorDrawable colorDrawable = (ColorDrawable) _colorPickerBackground.getDrawable(1);
      colorDrawable.setColor(titleConfig.getAndroidColor());
      _buttonColorPicker.setBackground(_colorPickerBackground);

      _buttonFontSize.setText(Integer.toString(pixelToPoint(titleConfig.getFontSize())) + "pt");
      _buttonFontFace.setText(titleConfig.getFontName());
    }

  }

  /**
   * Posts through the activity, so it does nothing while _mainActivityTabs is null.
   */
  private void runOnUiThread(Runnable runnable)
  {
    if (_mainActivityTabs != null)
    {
      _mainActivityTabs.runOnUiThread(runnable);
    }
  }

  /**
   * Closes the feature tabs through the media player fragment, if the activity and that fragment
   * exist.
   */
  private void closeFeatureTabs()
  {
    if (_mainActivityTabs != null && _mainActivityTabs.getMediaPlayerFragment() != null)
    {
      _mainActivityTabs.getMediaPlayerFragment().closeFeatureTabs();
    }
  }

  private void stopPreview()
  {
    if (_mainActivityTabs != null && _mainActivityTabs.getPreviewFragment() != null)
    {
      _mainActivityTabs.getPreviewFragment().pause();
    }
  }

  private void resumePreview()
  {
    if (_mainActivityTabs != null && _mainActivityTabs.getPreviewFragment() != null)
    {
      _mainActivityTabs.getPreviewFragment().resume();
    }
  }

  private boolean isPremium()
  {
    return PremiumLockManager.isPremiumUnlocked(getContext());
  }

  // currently an identity conversion
  private int pixelToPoint(int pixel)
  {
    return pixel;
  }

  // currently an identity conversion
  private int pointToPixel(int points)
  {
    return points;
  }

}
