package com.dravalor.android.utilities;

import android.view.View;

import com.dravalor.android.logging.Debug;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewsUtilities {

    private static final String TAG = ViewsUtilities.class.getSimpleName();

    /**
     * IDs start at 50000 and stay at or below 0x00FFFFFF, so the top byte of a generated ID is
     * always zero.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(50000);

    /**
     * Listener lists keyed by the view's hash code. An entry stays until one of the removal
     * methods drops it.
     */
    private static final HashMap<Integer, ArrayList<View.OnClickListener>> onClickListeners = new HashMap<Integer, ArrayList<View.OnClickListener>>();
    /**
     * A single dispatcher shared by all views. On each click it looks up the list for the clicked
     * view.
     */
    private static final OverrideOnClickListener overrideOnClickListener = new OverrideOnClickListener();

    /**
     * Provides a unique, sequentially generated id used for view associations
     *
     */
    public static int generateViewId() {
        // Compare-and-set retries if another thread advanced the counter first, so concurrent
        // callers get distinct values until the counter wraps back to 1.
        int result, newValue;
        do {
            result = sNextGeneratedId.get();
            newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
        } while (!sNextGeneratedId.compareAndSet(result, newValue));

        Debug.i(TAG, "Generated ID: "+result);

        return result;
    }


    /**
     * Reads the view's OnClickListener via reflection.
     *
     * @param view The view to extract the listener from
     * @return The OnClickListener or null if the view has no listener
     */
    public static View.OnClickListener getViewOnClickListener(View view) {
        try {
            // Reads the private View fields by reflection. If a field is missing or access fails,
            // the exception is printed and null is returned. A view that never had a listener has
            // no listener info and also yields null.
            Field listenerInfoField = Class.forName("android.view.View").getDeclaredField("mListenerInfo");
            if (listenerInfoField != null) {
                listenerInfoField.setAccessible(true);
            }
            Object listenerInfo = listenerInfoField.get(view);

            Field listenerField = Class.forName("android.view.View$ListenerInfo").getDeclaredField("mOnClickListener");
            if (listenerField != null && listenerInfo != null) {
                return (View.OnClickListener) listenerField.get(listenerInfo);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Adds an OnClickListener to the view so it can be removed later. The listeners are kept in an ArrayList.
     *
     * @param view The view to attach the listener to
     * @param listener OnClickListener which will be added to the end of the listeners ArrayList
     */
    public static void addViewOnClickListener(View view, View.OnClickListener listener) {
        if (view != null && listener != null) {
            // The view already has the dispatcher, so only the list changes. Adding a listener
            // that is already present does nothing.
            if (onClickListeners.containsKey(view.hashCode())) {
                ArrayList<View.OnClickListener> listenerList = onClickListeners.get(view.hashCode());

                // Add the new listener to the end of the chain
                if (!listenerList.contains(listener)) {
                    listenerList.add(listener);
                }
            } else {
                // Get the original listener, if any, and save it
                final View.OnClickListener originalListener = getViewOnClickListener(view);

                ArrayList<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
                // The view's existing listener goes first in the list, so it fires first and can
                // be restored later. It is skipped if it is the new listener or the dispatcher
                // itself.
                if (originalListener != listener && originalListener != null && !(originalListener instanceof OverrideOnClickListener)) {
                    listenerList.add(originalListener);
                } else if (originalListener != listener) {
                    // No original listener: a null entry stands in for it so it can be restored
                    listenerList.add(null);
                }

                // Add the new listener to the list
                listenerList.add(listener);
                onClickListeners.put(view.hashCode(), listenerList);

                // Finally override onClickListener with override method
                view.setOnClickListener(overrideOnClickListener);
            }
        }
    }

    /**
     * Removes an OnClickListener from the view if it's part of the listeners list.
     *
     * @param view The view to remove the listener from
     * @param listener The listener to be removed
     */
    public static void removeViewOnClickListener(View view, View.OnClickListener listener) {
        if (view != null && listener != null && onClickListeners.containsKey(view.hashCode())) {
            ArrayList<View.OnClickListener> listenerList = onClickListeners.get(view.hashCode());

            if (listenerList != null && listenerList.contains(listener)) {
                listenerList.remove(listener);
            }

            // If only one listener is left, set it directly on the view and remove the listener entry
            if (listenerList != null && listenerList.size() <= 1) {
                View.OnClickListener originalListener = listenerList.isEmpty() ? null : listenerList.get(0);
                view.setOnClickListener(originalListener);

                onClickListeners.remove(view.hashCode());
            }
        }
    }

    /**
     * Removes all endpoint OnClickListener from the view and sets onClickListener to first (original listener) in
     * listeners list.
     *
     * @param view The view to remove the listeners from
     */
    public static void removeAllViewOnClickListeners(View view) {
        if (view != null && onClickListeners.containsKey(view.hashCode())) {
            final ArrayList<View.OnClickListener> listenerList = onClickListeners.get(view.hashCode());

            if (listenerList != null) {
                // Replace onClickListener with original listener
                View.OnClickListener originalListener = listenerList.get(0);
                view.setOnClickListener(originalListener);
            }

            // Remove whole listener entry
            onClickListeners.remove(view.hashCode());
        }
    }

    /**
     * Calls all listeners connected to the view
     */
    public static class OverrideOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Calls the listeners in insertion order, so the original listener runs first. Null
            // entries and dispatcher instances are skipped.
            if (onClickListeners.containsKey(view.hashCode())) {
                final ArrayList<View.OnClickListener> listenerList = onClickListeners.get(view.hashCode());

                if (listenerList != null) {
                    for (View.OnClickListener onClickListener : new ArrayList<View.OnClickListener>(listenerList)) {
                        if (onClickListener != null && !(onClickListener instanceof OverrideOnClickListener)) {
                            onClickListener.onClick(view);
                        }
                    }
                }
            }
        }
    }

}
