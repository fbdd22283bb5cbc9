/*
 * Runs in-app billing work, meaning the purchase flow and batched inventory queries, on one
 * background thread once the helper's asynchronous setup has succeeded. Work requested before
 * setup finishes waits in _setupFinishedTasks and goes to the executor when the setup callback
 * reports no error. If setup fails, queued work stays queued and a toast shows the error. The
 * hosting activity must forward activity results through handleResult so a purchase started by
 * buyFeature can complete. dispose releases the helper and drops the reference.
 */
package com.dravalor.android.videoapp.utils.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.example.android.trivialdrivesample.util.IabException;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.videoapp.utils.billing.Interfaces.OnPurchaseListener;
import com.dravalor.android.videoapp.utils.billing.Interfaces.OnSetupFinishedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BillingManager {

    /**
     * Request code for launchPurchaseFlow; activity results carrying this code should be passed to
     * handleResult.
     */
    public static final int BILLING_PREMIUM_INTENT_REQUESTCODE = 10001;
    /**
     * Maximum number of SKUs per queryInventory call; longer lists are split into batches of this
     * size.
     */
    private static final int SKU_SPLIT_SIZE = 5;

    private final String TAG = BillingManager.class.getSimpleName();
    private BillingHelper _billingHelper;
    /**
     * Set only from the successful setup callback; executeIfReady uses it to choose between
     * running a task now and queuing it.
     */
    private boolean _isHelperSetup = false;
    private ArrayList<Runnable> _setupFinishedTasks = new ArrayList<Runnable>();
    private Activity _activity;
    private Toast _toast;

    /**
     * Single-thread executor, so billing tasks run one at a time in submission order.
     */
    ExecutorService _executorService;

    public BillingManager(Activity activity, String base64PublicKey) {
        _activity = activity;
        _executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                // Exceptions escaping a task are only logged; the single-thread executor starts a
                // fresh worker for later tasks.
                thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable ex) {
                        Debug.e(TAG, ex.getMessage());
                    }
                });
                return thread;
            }
        });
        // Setup starts right away, so tasks submitted just after construction are queued until it
        // reports back.
        initBillingHelper(activity, base64PublicKey);
    }

    public void dispose() {
        if (_billingHelper != null) {
            _billingHelper.dispose();
            _billingHelper = null;
        }
    }

    public void buyFeature(final String sku, final OnPurchaseListener onPurchaseListener) {

        // blameFunctionCaller always throws, so a null listener or SKU never reaches the code
        // below.
        if (onPurchaseListener == null || sku == null) {
            blameFunctionCaller();
        }

        // Null means the Play Store is installed and the network is reachable. Any other value is
        // passed to onError and no purchase starts.
        final String error = BillingUtils.doBasicConnectionCheck(_activity);
        if (error != null) {
            onPurchaseListener.onError(error);
        } else {

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Looper.prepare throws if the thread already has a Looper, and the reused
                    // executor thread keeps the one prepared by an earlier task, hence the check.
                    if (Looper.myLooper() == null) Looper.prepare();
                    _billingHelper.launchPurchaseFlow(_activity, sku, BILLING_PREMIUM_INTENT_REQUESTCODE, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            if (result.isFailure()) {
                                // 7: item already owned
                                if (result.getResponse() == 7) {
                                    onPurchaseListener.onAlreadyPurchased();
                                } else {
                                    onPurchaseListener.onError(result.getMessage());
                                }
                            } else {
                                onPurchaseListener.onPurchase();
                                Debug.d(TAG, "Purchase successful.");
                            }
                        }
                    });
                }
            };

            // Runs on the executor now if setup has succeeded; otherwise the task waits in the
            // pending list.
            executeIfReady(task);

        }

    }


    private void initBillingHelper(Activity activity, String base64PublicKey) {
        _billingHelper = new BillingHelper(activity, base64PublicKey);
        // On success the ready flag is set before the queue is drained, so tasks submitted
        // afterwards go straight to the executor.
        _billingHelper.setup(activity.getBaseContext(), new OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(String errorMsg) {
                Debug.i(TAG, "onSetupFinished " + errorMsg);
                if (errorMsg == null) {
                    _isHelperSetup = true;
                    executePendingTasks();
                } else {
                    Debug.e(TAG, errorMsg);
                    showToast(errorMsg);
                }
            }
        });
    }

    private void executeIfReady(Runnable runnable) {
        if (_isHelperSetup) {
            _executorService.execute(runnable);
        } else {
            _setupFinishedTasks.add(runnable);
        }
    }

    /**
     * Submits tasks in insertion order, then clears the list so that no task is submitted twice.
     */
    private void executePendingTasks() {
        for (Runnable runnable : _setupFinishedTasks) {
            _executorService.execute(runnable);
        }
        _setupFinishedTasks.clear();
    }

    /**
     * Queries the SKUs in batches and merges the results into one Inventory. A batch that throws
     * IabException is logged and skipped, so its SKUs are missing from the inventory handed to the
     * listener.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final IabHelper.QueryInventoryFinishedListener finishedListener) {
        if (moreSkus == null || finishedListener == null) {
            blameFunctionCaller();
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) Looper.prepare();
                Inventory result = null;
                // query the SKUs in batches of SKU_SPLIT_SIZE and merge the inventories
                for (int i = 0; i < (moreSkus.size() + SKU_SPLIT_SIZE - 1) / SKU_SPLIT_SIZE; i++) {
                    int startOfList = i * SKU_SPLIT_SIZE;
                    int endOfList = (i + 1) * SKU_SPLIT_SIZE;
                    // Clamps the last batch to the end of the list so subList never goes past
                    // size.
                    if (endOfList > moreSkus.size()) endOfList = moreSkus.size();
                    // subList is a view over moreSkus, so the caller's list should not be changed
                    // structurally while the task runs.
                    List<String> filteredList = moreSkus.subList(startOfList, endOfList);
                    try {
                        Inventory inventory = _billingHelper.queryInventory(querySkuDetails, filteredList);
                        // The first successful batch becomes the result object, and later batches
                        // are merged into it with addInventory.
                        if (result == null) {
                            result = inventory;
                        } else {
                            result.addInventory(inventory);
                        }
                    } catch (IabException e) {
                        Debug.e(TAG, e);
                    }
                }
                Debug.d(TAG, "queryInventoryAsync loaded skus: " + result.getSkuCollection().size());

                // Response 0 with an empty message is built here rather than taken from the
                // batches, so skipped batches are not reflected in it.
                IabResult iabResult = new IabResult(0, "");
                finishedListener.onQueryInventoryFinished(iabResult, result);
            }
        };

        executeIfReady(task);
    }

    /**
     * Throws unconditionally; the public entry points use it as their null-argument guard.
     */
    private void blameFunctionCaller() {
        throw new RuntimeException("One does not simply call functions with a null Argument!");
    }

    private void showToast(int resId) {
        showToast(_activity.getString(resId));
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the current toast instead of
     * stacking another.
     */
    private void showToast(String message) {
        if (_toast == null) {
            _toast = Toast.makeText(_activity, message, Toast.LENGTH_LONG);
        } else {
            _toast.setText(message);
        }
        _toast.show();
    }

    /**
     * Passes the activity result to the helper, which finishes a purchase flow started with
     * BILLING_PREMIUM_INTENT_REQUESTCODE.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        _billingHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
