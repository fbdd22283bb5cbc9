package com.dravalor.android.utilities.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;
import com.dravalor.android.utilities.PackageUtilities;
import com.dravalor.android.utilities.ViewsUtilities;
import com.dravalor.moviedroid.application.MovieDroidApplication;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Singleton helper class for the tutorial
 */
public class TutorialHelper {

  /**
   * Tutorial event triggered callback to update current ShowcaseView instance with the new Target if needed.
   */
  public interface GetTargetCallback {
    Target getTarget();
  }

  /**
   * Callback invoked when the tutorial continues to the next step.
   */
  public interface OnContinueListener {
    void onContinue();
  }

  private static final String PREFS_TUTORIAL_INTERNAL = "tutorial_internal";
  private static final String KEY_TUTORIAL_MODE = "preference_tutorial_mode";

  private static final String TAG = TutorialHelper.class.getSimpleName();
  /**
   * LinkedHashMap keeps the XML order, which is the step order. A repeated event id replaces the
   * earlier step but keeps its original position.
   */
  private final LinkedHashMap<String, TutorialStep> tutorialSteps;

  private final OnNextListener onNextListener;
  /**
   * getInstance is unsynchronized. Delayed events also run on the main looper.
   */
  private static TutorialHelper handler;
  private Context context;

  /**
   * Walks tutorialSteps.values(). The map is filled only in readTutorialSteps, before the iterator
   * is created.
   */
  private Iterator<TutorialStep> iterator;
  /**
   * Only the current step reacts to triggers. nextStep is fetched one step ahead. displayedStep is
   * the step on screen, or null after hideShowcase.
   */
  private TutorialStep currentStep;
  private TutorialStep previousStep;
  private TutorialStep nextStep;
  private TutorialStep displayedStep;
  private OnContinueListener onContinueListener;
  private ShowcaseView showcaseView;
  private View onClickView;

  private SharedPreferences sharedPrefs;
  private boolean isTutorialMode;
  private boolean isShown;

  /**
   * Private constructor
   */
  private TutorialHelper() {

    tutorialSteps = new LinkedHashMap<>();

    onNextListener = new OnNextListener();

    context = MovieDroidApplication.getContext();
    sharedPrefs = context.getSharedPreferences(PREFS_TUTORIAL_INTERNAL, Context.MODE_PRIVATE);

    // Steps must be loaded before resetTutorialSteps iterates over them.
    readTutorialSteps();
    readTutorialProperties();

    if (isTutorialMode) {
      // Starts at the first step. false means the first step is not skipped.
      resetTutorialSteps(false);
    }

  }

  /**
   * Returns the singleton instance, creating it on first use.
   * @return instance of TutorialHelper class
   */
  public static TutorialHelper getInstance() {
    if (handler == null) {
      handler = new TutorialHelper();
    }
    return handler;
  }

  /**
   * Triggers tutorial event without delay. Displays ShowcaseView only when tutorial event is id of currentStep.
   * @param triggerId - tutorial event id
   * @param activity - current running activity
   * @param target - tutorial target
   * @param onContinueListener - on continue callback
   */
  public void triggerEvent(String triggerId, Activity activity, Target target, OnContinueListener onContinueListener) {

    if (!isTutorialMode) {
      return;
    }

    // Events are ignored unless the tutorial is on, the id is known, the step is current and it is
    // not already displayed. This stops repeated triggers from rebuilding the showcase.
    if (!tutorialSteps.containsKey(triggerId)) {
      return;
    }

    TutorialStep step = tutorialSteps.get(triggerId);

    if (!isCurrentStep(step)) {
      return;
    }

    if (step == displayedStep) {
      return;
    }

    // Stored for OnNextListener. A null listener makes the next click hide the showcase.
    this.onContinueListener = onContinueListener;

    // An explicit target replaces any earlier one. findStepTargetById fills in a target only when
    // the step has none.
    if (target != null) {
      step.setTarget(target);
    } else {
      findStepTargetById(step, activity);
    }

    // Errors from the showcase library are logged only. The tutorial stays on the same step.
    try {
      setShowcase(step, activity, onContinueListener);
    } catch (IllegalArgumentException e) {
      Debug.e(TAG, e);
    }
  }

  /**
   * Triggers tutorial event without delay. Displays ShowcaseView only when tutorial event is id of currentStep.
   * @param triggerId - tutorial event id
   * @param activity - current running activity
   */
  public void triggerEvent(String triggerId, Activity activity) {
    triggerEvent(triggerId, activity, null, null);
  }

  /**
   * Triggers tutorial event without delay. Displays ShowcaseView only when tutorial event is id of currentStep.
   * @param triggerId - tutorial event id
   * @param activity - current running activity
   * @param target - tutorial target
   */
  public void triggerEvent(String triggerId, Activity activity, Target target) {
    triggerEvent(triggerId, activity, target, null);
  }


  /**
   * Triggers tutorial event without delay. Displays ShowcaseView only when tutorial event is id of currentStep.
   * @param triggerId - tutorial event id
   * @param activity - current running activity
   * @param onContinueListener - on continue callback
   */
  public void triggerEvent(String triggerId, Activity activity, OnContinueListener onContinueListener) {
    triggerEvent(triggerId, activity, null, onContinueListener);
  }


  /**
   * Triggers tutorial event after a specified delay. Displays ShowcaseView only when tutorial event is id of currentStep.
   * @param triggerId - tutorial event id
   * @param activity - current running activity
   * @param delay - tutorial delay for triggered step
   * @param target - tutorial target
   * @param callback - callback to get tutorial target
   * @param onContinueListener - on continue callback
   */
  public void triggerDelayedEvent(String triggerId, final Activity activity, int delay, Target target, GetTargetCallback callback, OnContinueListener onContinueListener) {

    if (!isTutorialMode) {
      return;
    }

    if (!tutorialSteps.containsKey(triggerId)) {
      return;
    }

    final TutorialStep step = tutorialSteps.get(triggerId);

    if (!isCurrentStep(step)) {
      return;
    }

    if (step == displayedStep) {
      return;
    }

    // A negative delay drops the event. A delay of 0 still posts to a later turn of the main loop.
    if (delay < 0) {
      return;
    }

    final OnContinueListener finalOnContinueListener = onContinueListener;
    final GetTargetCallback getTargetCallback = callback;
    final Target finalTarget = target;
    // The checks above run at trigger time, not when the Runnable runs on the main thread.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        TutorialHelper.this.onContinueListener = finalOnContinueListener;
        // Precedence is callback, then fixed target, then lookup by id. The callback is asked at
        // run time, so it can return a view created during the delay.
        if (getTargetCallback != null) {
            step.setTarget(getTargetCallback.getTarget());
        } else if (finalTarget != null) {
          step.setTarget(finalTarget);
        } else {
          findStepTargetById(step, activity);
        }

        try {
          setShowcase(step, activity, finalOnContinueListener);
        } catch (IllegalArgumentException e) {
          Debug.e(TAG, e);
        }
      }
    }, delay);
  }


  /**
   * Triggers tutorial event after a specified delay. Displays ShowcaseView only when tutorial event is id of currentStep.
   * @param triggerId - tutorial event id
   * @param activity - current running activity
   * @param delay - tutorial delay for triggered step
   */
  public void triggerDelayedEvent(String triggerId, Activity activity, int delay) {
    triggerDelayedEvent(triggerId, activity, delay, null, null, null);
  }

  /**
   * Triggers tutorial event after a specified delay. Displays ShowcaseView only when tutorial event is id of currentStep.
   * @param triggerId - tutorial event id
   * @param activity - current running activity
   * @param delay - tutorial delay for triggered step
   * @param target - tutorial target
   */
  public void triggerDelayedEvent(String triggerId, Activity activity, int delay, Target target) {
    triggerDelayedEvent(triggerId, activity, delay, target, null, null);
  }


  /**
   * Triggers tutorial event after a specified delay. Displays ShowcaseView only when tutorial event is id of currentStep.
   * @param triggerId - tutorial event id
   * @param activity - current running activity
   * @param delay - tutorial delay for triggered step
   * @param callback - callback to get tutorial target
   */
  public void triggerDelayedEvent(String triggerId, Activity activity, int delay, GetTargetCallback callback) {
    triggerDelayedEvent(triggerId, activity, delay, null, callback, null);
  }


  /**
   * Triggers tutorial event after a specified delay. Displays ShowcaseView only when tutorial event is id of currentStep.
   * @param triggerId - tutorial event id
   * @param activity - current running activity
   * @param delay - tutorial delay for triggered step
   * @param target - tutorial target
   * @param onContinueListener - on continue callback
   */
  public void triggerDelayedEvent(String triggerId, Activity activity, int delay, Target target,
                                  OnContinueListener onContinueListener) {
    triggerDelayedEvent(triggerId, activity, delay, target, null, onContinueListener);
  }

  /**
   * Triggers tutorial event after a specified delay. Displays ShowcaseView only when tutorial event is id of currentStep.
   * @param triggerId - tutorial event id
   * @param activity - current running activity
   * @param delay - tutorial delay for triggered step
   * @param callback - callback to get tutorial target
   * @param onContinueListener - on continue callback
   */
  public void triggerDelayedEvent(String triggerId, Activity activity, int delay, GetTargetCallback callback,
                                  OnContinueListener onContinueListener) {
    triggerDelayedEvent(triggerId, activity, delay, null, callback, onContinueListener);
  }

  public boolean isTutorialMode() {
    return isTutorialMode;
  }

  public void disableTutorial() {
    setTutorialMode(false, false);
  }

  public void resetTutorial() {
    setTutorialMode(true, true);
  }

  /**
   * isFirstStepTrigger is passed on as skipFirstStep, so true starts at the second step.
   */
  public void resetTutorial(boolean isFirstStepTrigger) {
    setTutorialMode(true, isFirstStepTrigger);
  }

  public void setTutorialMode(boolean isTutorialMode) {
    setTutorialMode(isTutorialMode, false);
  }

  public void setTutorialMode(boolean isTutorialMode, boolean isFirstStepTrigger) {
    this.isTutorialMode = isTutorialMode;

    // Saved with apply() and read back by readTutorialProperties on the next construction.
    sharedPrefs.edit().putBoolean(KEY_TUTORIAL_MODE, isTutorialMode).apply();

    if (isTutorialMode) {
      resetTutorialSteps(isFirstStepTrigger);
    }
  }

  public boolean isShown() {
    return isShown;
  }

  /**
   * Hides ShowcaseView
   */
  public void hideShowcase() {
    // Clearing displayedStep lets a later trigger show the same step again. currentStep is
    // unchanged.
    if (showcaseView != null) {
      showcaseView.hide();
    }
    displayedStep = null;
    isShown = false;
  }

  /**
   * Reads tutorial steps from tutorial.xml file
   */
  private void readTutorialSteps() {

    Context context = MovieDroidApplication.getContext();
    AssetManager assetManager = context.getResources().getAssets();

    Serializer serializer = new Persister();
    TutorialModel tutorialModel;

    try {
      // A missing file or a parse error is logged and leaves the tutorial with no steps.
      InputStream is = assetManager.open("tutorial/tutorial.xml");
      tutorialModel = serializer.read(TutorialModel.class, is);
      List<TutorialStep> steps = tutorialModel.getTutorialSteps();

      for (TutorialStep ts : steps) {
        tutorialSteps.put(ts.getEvent(), ts);
      }
    } catch (Exception e) {
      Debug.w(TAG, e);
    }
  }

  /**
   * Reads tutorial properties from SharedPreferences
   */
  private void readTutorialProperties() {
    // Defaults to true, so without a stored value the tutorial starts on.
    isTutorialMode = sharedPrefs.getBoolean(KEY_TUTORIAL_MODE, true);
  }

  /**
   * Initialize tutorial steps iterator and set first currentStep for action.
   * @param skipFirstStep - whether to skip the first tutorial currentStep or not
   * @return currentStep object value
   */
  private TutorialStep resetTutorialSteps(boolean skipFirstStep) {

    // Example with steps A, B, C: skipFirstStep false gives current A and next B. true gives
    // previous A, current B and next C. With no steps, current is null.
    iterator = tutorialSteps.values().iterator();
    currentStep = iterator.hasNext() ? iterator.next() : null;

    if (skipFirstStep) {
      previousStep = currentStep;
      currentStep = iterator.hasNext() ? iterator.next() : null;
    }
    nextStep = iterator.hasNext() ? iterator.next() : null;

    return currentStep;
  }

  /**
   * Iterates through next tutorial steps.
   * @return next currentStep value
   */
  private TutorialStep advanceStep() {
    // Shifts the window by one step. Moving past the last step makes current null and turns
    // tutorial mode off, and that is persisted.
    previousStep = currentStep;
    currentStep = nextStep;
    nextStep = iterator.hasNext() ? iterator.next() : null;

    if (currentStep == null) {
      disableTutorial();
    }
    return currentStep;
  }

  /**
   * Returns whether tutorial event is current step.
   * @param step - tutorial step object
   * @return true if tutorial event is current step otherwise false
   */
  private boolean isCurrentStep(TutorialStep step) {
    // Identity comparison. Steps are the same instances that are stored in the map.
    return step == currentStep;
  }

  /**
   * Finds the target by its id to be displayed by Showcaseview
   * @param step - tutorial step object
   * @param activity - current running activity
   */
  private void findStepTargetById(TutorialStep step, Activity activity) {

    if (step == null) {
      return;
    }

    // A target may already be set on the step.
    // If step.getTarget() is set and has a view we skip the process of getting ID.
    if ((step.getTarget() == null
      || (step.getTarget() instanceof ViewTarget && ((ViewTarget) step.getTarget()).getView() == null))
      && step.getTargetID() != null && !step.getTargetID().isEmpty()) {
      String target = step.getTargetID();
      String targetName = target;

      // Only the part after the last dot is the R.id name, e.g. "R.id.button_ok" becomes
      // "button_ok". An id of 0 or less means not found.
      int pointId = targetName.lastIndexOf(".");
      if (pointId > -1) {
        targetName = targetName.substring(pointId + 1);
      }

      int targetResID = PackageUtilities.getResourceId(targetName, R.id.class);
      if (targetResID > 0) {
        // The view can be null. setShowcase then returns without showing anything.
        View targetView = activity.findViewById(targetResID);
        step.setTarget(new ViewTarget(targetView));
      }
    }

  }

  /**
   * Sets and builds the showcase object. Configures the showcase object regarding step properties.
   * @param step - tutorial step object
   * @param activity - current running activity
   * @param onContinueListener - on continue callback
   */
  private void setShowcase(TutorialStep step, Activity activity, final OnContinueListener onContinueListener) {

    Target target = step.getTarget();
    String title = getStringFromResource(step.getTitleID(), activity);
    String text = getStringFromResource(step.getTextID(), activity);

    // Reset so a step without a clickable view does not remove listeners from the previous step's
    // view.
    onClickView = null;

    if (target != null && target instanceof ViewTarget) {
      View view = ((ViewTarget) target).getView();

      // A missing or hidden view returns before displayedStep is set, so a later trigger can
      // retry.
      if (view == null) {
        return;
      }

      if (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
        return;
      }

      if (step.isViewOnClickAllowed()) {
        ViewsUtilities.addViewOnClickListener(view, onNextListener);
        onClickView = view;
      }
    }

    // Set before building, so triggers for this step are ignored while it is shown.
    displayedStep = step;

    // The existing ShowcaseView is reused while shown. A new one is built only after hideShowcase.
    if (!isShown()) {
      showcaseView = createNewShowcaseView(activity, target, text, title);
      showcaseView.setButtonText(activity.getString(R.string.help_button_skip));
    } else {
      updateShowcaseView(activity, target, text, title);
    }

    showcaseView.setNextListener(onNextListener);
    // Skip turns tutorial mode off persistently, hides the showcase and removes the listeners on
    // the target view.
    showcaseView.overrideButtonClick(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setTutorialMode(false);
        hideShowcase();
        ViewsUtilities.removeAllViewOnClickListeners(onClickView);
      }
    });
    showcaseView.setAllowViewOnClick(step.isViewOnClickAllowed());
    showcaseView.setNextOnCircleClick(true);

    if (step.isBackButtonEnabled()) {
      showcaseView.setPrevButtonText(activity.getString(R.string.help_button_prev));
      // Prev only hides the showcase. It does not move back a step.
      showcaseView.setPrevButtonListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hideShowcase();
        }
      });
    } else {
      showcaseView.hidePrevButton();
    }

    // A step without a target always gets an enabled next button, since there is no highlighted
    // view to click.
    if (step.isNextButtonEnabled() || target == null) {
      showcaseView.setNextButtonEnabled(true);
      showcaseView.setNextButtonText(activity.getString(R.string.help_button_next));
    } else if (step.isBackButtonEnabled()) {
      showcaseView.setNextButtonEnabled(false);
      showcaseView.setNextButtonText(activity.getString(R.string.help_button_next));
    } else {
      showcaseView.hideNextButton();
    }
  }

  /**
   * Creates a new showcase instance
   * @param activity - current running activity
   * @param target - tutorial target
   * @param text - tutorial text
   * @param title - tutorial title
   * @return A configured ShowcaseView instance
   */
  private ShowcaseView createNewShowcaseView(Activity activity, Target target, String text, String title) {
    // isShown is set only here and cleared only in hideShowcase.
    isShown = true;
    return new ShowcaseView.Builder(activity).setStyle(R.style.TutorialStyle)
      .setTarget(target).setContentTitle(title).setContentText(text).build();
  }

  /**
   * Updates existing showcase instance with new target, text and title
   * @param activity - current running activity
   * @param target - tutorial target
   * @param text - tutorial text
   * @param title - tutorial title
   */
  private void updateShowcaseView(Activity activity, Target target, String text, String title) {
    boolean shouldAnimate = false;

    // Animates only when the previous step had a target to move from.
    if (previousStep != null && previousStep.getTarget() != null) {
      shouldAnimate = true;
    }

    if (target != null) {
      showcaseView.setShowcase(target, shouldAnimate);
    } else {
      showcaseView.setTarget(null);
    }

    showcaseView.setContentTitle(title);
    showcaseView.setContentText(text);
  }

  /**
   * Obtains text from resource id.
   * @param resourceString - name of the string resource
   * @param context - context used to resolve the string
   * @return the resolved string or null if the resource was not found
   */
  private String getStringFromResource(String resourceString, Context context) {

    int resID = PackageUtilities.getResourceId(resourceString,
      R.string.class);

    // An unknown or null resource name gives a null title or text.
    return resID > 0 ? context.getString(resID) : null;
  }

  /**
   * Click listener that advances the tutorial to the next step
   */
  public class OnNextListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

      // Clicks after the last step, when currentStep is null, are ignored.
      if (currentStep == null){
        return;
      }

      if (currentStep.isViewOnClickAllowed()) {
        ViewsUtilities.removeAllViewOnClickListeners(onClickView);
      }

      // Advancing before the callback means its trigger for the new step passes isCurrentStep.
      advanceStep();

      // Without a listener the showcase hides and waits for the next trigger. With one, it stays
      // open to be updated.
      if (onContinueListener == null) {
        hideShowcase();
      } else {
        onContinueListener.onContinue();
      }
    }

  }
}
