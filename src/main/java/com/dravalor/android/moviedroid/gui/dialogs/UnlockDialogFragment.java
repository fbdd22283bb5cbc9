/*
 * Shows a single registration dialog where the user enters an email and a serial key, then runs
 * the registration and reports the result. On OK the trimmed values are copied into the
 * registration object, and a background thread runs it. The outcome is posted back to the UI
 * thread, which shows a success or failure dialog. Email and key live in static fields, so they
 * outlast a dismissal and refill the fields next time. The registration object is built in
 * onActivityCreated, after onCreateDialog has inflated the views, and saveUserValues needs both to
 * exist.
 */
package com.dravalor.android.moviedroid.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.billing.PurchaseHelper;
import com.dravalor.android.moviedroid.gui.DialogBuilder;
import com.dravalor.android.tracking.MXTracker;
import com.dravalor.android.tracking.MXTrackerMovementMethod;
import com.dravalor.client.exceptions.ClientException;
import com.dravalor.client.exceptions.ErrorResponse;
import com.dravalor.serialregistration.MXSerialRegistration;

public class UnlockDialogFragment extends DialogFragment
{

  private static final String TAG = UnlockDialogFragment.class.getSimpleName();
  /**
   * Instance currently showing; while non-null, show returns it instead of adding a second dialog,
   * and onDismiss clears it.
   */
  private static UnlockDialogFragment _handler;

  private EditText                   emailView, keyView;
  /**
   * Static so the last entered values survive across fragment instances and prefill the next
   * dialog.
   */
  private static String              email                  = "", serialKey = "";
  private MXTrackerMovementMethod    _movementMethod;
  /**
   * Bound to the thread that creates the fragment, normally the UI thread; the worker thread posts
   * its result through it.
   */
  private Handler                    _guiHandler            = new Handler();
  private MXSerialRegistration       serialRegistration;

  public static UnlockDialogFragment show(Activity activity)
  {
    if (_handler == null)
    {
      _handler = new UnlockDialogFragment();
      _handler.show(activity.getFragmentManager(), TAG);
    }
    return _handler;
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    // Runs on any dismissal, Cancel included, so typed values are kept; it needs
    // serialRegistration to be set already.
    saveUserValues();
    super.onDismiss(dialog);
    _handler = null;
    // Releases the tracking movement method obtained in onCreateDialog.
    _movementMethod.dispose();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    View registerDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_register, null);
    TextView signupView = (TextView) registerDialogView.findViewById(R.id.dialog_register_signup);
    emailView = (EditText) registerDialogView.findViewById(R.id.dialog_register_email);
    keyView = (EditText) registerDialogView.findViewById(R.id.dialog_register_key);
    emailView.setText(email);
    keyView.setText(serialKey);
    _movementMethod = MXTrackerMovementMethod.getInstance("register");
    signupView.setMovementMethod(_movementMethod);

    // Cancel has no listener and just dismisses, which still saves the fields through onDismiss.
    return new DialogBuilder(getActivity()).setTitle(R.string.dialog_register_title).setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            // Saving first puts the current email and serial into the registration object before
            // doRegistration reads them.
            saveUserValues();
            registerUser();
          }
        }).setView(registerDialogView).create();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    initializeRegistration();
  }
  
 private void initializeRegistration()
 {
  Context context = getActivity().getApplicationContext();
  // Fallback version used when the package lookup throws.
  String versionName = "1.0.0";
  try
  {
    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
  }
  catch (PackageManager.NameNotFoundException e)
  {
    Debug.e(TAG, "versionName could not be found in PackageInfo");
  }
  serialRegistration = new MXSerialRegistration(null,null,"Movie_Edit_Touch_Special_Edition", "YOUR_APP_SECRET",versionName);
 }

  /**
   * Trims both fields, stores them in the statics and passes them to the registration object.
   */
  private void saveUserValues()
  {
    email = emailView.getText().toString().trim();
    serialKey = keyView.getText().toString().trim();
    
    serialRegistration.setEmail(email);
    serialRegistration.setSerial(serialKey);
    
  }

  private void registerUser()
  {
    // Not cancelable, so it blocks input until the posted runnable dismisses it.
    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
    progressDialog.setTitle(R.string.dialog_register_title);
    progressDialog.setMessage(getString(R.string.dialog_register_progress_text));
    progressDialog.setCancelable(false);
    progressDialog.show();
    // Captured now because the result is shown later from another thread, after this fragment has
    // been dismissed.
    final Activity activity = getActivity();

    new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          // Blocking call made off the UI thread; whatever it throws, the finally block posts the
          // result step, so the progress dialog is dismissed and the outcome is read from
          // serialRegistration's state.
          serialRegistration.doRegistration();
        }
        catch (ErrorResponse er)
        {
        }
        catch (ClientException ce)
        {
        }
        finally
        {
          _guiHandler.post(new Runnable()
          {
            public void run()
            {
              progressDialog.dismiss();
              showResultDialog(activity, serialRegistration);
            }
          });
        }
      }
    }).start();
  }

  private void showResultDialog(final Activity activity, MXSerialRegistration serialRegistration)
  {
    if (serialRegistration.isSuccess())
    {
      new DialogBuilder(activity).setTitle(R.string.dialog_register_success).setMessage(R.string.billingPurchaseSuccessful)
          .setPositiveButton(android.R.string.ok, null).setOnDismissListener(new DialogInterface.OnDismissListener()
          {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
              // The listener is told only after the user closes the success dialog, and only if
              // the activity implements the interface.
              if (activity instanceof PurchaseHelper.OnPremiumUnlockedListener)
              {
                ((PurchaseHelper.OnPremiumUnlockedListener) activity).onPremiumUnlock();
              }

            }
          }).create().show();
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
      SharedPreferences.Editor editor = sharedPref.edit();
      MXTracker.trackEvent("Premium", "Register");
      MXTracker.dispatch();
      // Persisted flag marking the serial as registered; commit writes synchronously.
      editor.putBoolean("preference_serial_registered", true);
      editor.commit();
      FragmentManager fragmentManager = activity.getFragmentManager();
      // Closes the purchase dialog if one is open under its tag.
      PurchaseDialogFragment purchaseDialogFragment = (PurchaseDialogFragment) fragmentManager.findFragmentByTag(PurchaseDialogFragment.TAG);
      if (purchaseDialogFragment != null)
      {
        purchaseDialogFragment.dismiss();
      }
    }
    else
    {
      String errorTextHead = activity.getString(R.string.dialog_register_fail_text);
      // If this status is the name of a field in R.string, that string becomes the body; a null
      // status or an unknown name throws, is logged, and leaves the generic unknown-error text.
      String errorStatus = serialRegistration.getErrorStatus();
      String errorTextBody = activity.getString(R.string.registration_error_unknown);
      try
      {
        // error status names a string resource
        Class<R.string> res = R.string.class;
        int errorTextId = res.getField(errorStatus).getInt(null);
        errorTextBody = activity.getString(errorTextId);
      }
      catch (Exception e)
      {
        Debug.e(TAG, "Failed to get string id: [R.string." + errorStatus + "] " + e);
      }
      // Head and body are joined with no separator.
      new DialogBuilder(activity).setTitle(R.string.dialog_register_fail).setMessage(errorTextHead + errorTextBody)
          .setPositiveButton(android.R.string.ok, null).create().show();
    }
  }
}
