/*
 * Keeps a static cache of activation status bundles for two SIM slots and tells registered
 * listeners when a slot changes. Two broadcast actions, or an explicit refreshSimStatus call,
 * start dispatchStatusAsync. It reloads the slot from ActivateManager in an AsyncTask's background
 * step, then its onPostExecute adds the event's extras to the cached bundle and calls each
 * listener. register must run before any broadcast arrives, and unregister undoes it. The bundle
 * array, the listener list and the receiver instance are all static, so every caller in the
 * process shares them.
 */
package com.xiaomi.accountsdk.activate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class ActivateStatusReceiver extends BroadcastReceiver {

    private static final String TAG = "ActivateStatusReceiver";

    /**
     * Slot 0 and slot 1 each hold one SIM's bundle. The background load writes them and other
     * threads read them, which the atomic array makes visible. Empty starting bundles let the
     * getters return their defaults before the first load.
     */
    private static final AtomicReferenceArray<Bundle> statusBundles = new AtomicReferenceArray<Bundle>(new Bundle[]{new Bundle(), new Bundle()});

    private static ArrayList<StatusListener> listeners = new ArrayList<StatusListener>();

    /**
     * While this is non-null, register does nothing, so repeated calls never register a second
     * receiver.
     */
    private static ActivateStatusReceiver receiver = null;

    /**
     * sim_index must be 0 or 1, or the atomic array throws IndexOutOfBoundsException.
     */
    public static Bundle getStatusBundle(int sim_index) {
        return statusBundles.get(sim_index);
    }

    public static void register(Context context) {
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.xiaomi.action.ACTIVATE_STATUS_CHANGED");
            filter.addAction("com.xiaomi.action.MICLOUD_SIM_STATE_CHANGED");
            receiver = new ActivateStatusReceiver();
            context.registerReceiver(receiver, filter);
        }
    }

    public static void refreshSimStatus(Context context, int sim_index) {
        // Sends EVENT_NONE with neutral extras: no features, method 0, error -1, time -1. A
        // sim_index of -1 reloads and notifies both slots.
        dispatchStatusAsync(context, sim_index, Event.EVENT_NONE, 0, 0, -1, -1);
    }

    private static void dispatchStatusAsync(final Context context, final int simIndex, final Event event,
            final int featureIndices, final int fromCallMethod, final int errcode, final long timeInMillis) {
        // Loading runs in doInBackground, and listeners are called from onPostExecute only after
        // the load has finished.
        new AsyncTask<Void, Void, Bundle[]>() {

            @Override
            protected Bundle[] doInBackground(Void... params) {
                Bundle[] bundles = new Bundle[2];
                if (simIndex != -1) {
                    ActivateStatusReceiver.loadStatus(context, simIndex);
                } else {
                    ActivateStatusReceiver.loadStatus(context, 0);
                    ActivateStatusReceiver.loadStatus(context, 1);
                }
                return bundles;
            }

            @Override
            protected void onPostExecute(Bundle[] result) {
                if (simIndex != -1) {
                    notifyListeners(simIndex, event, featureIndices, fromCallMethod, errcode, timeInMillis);
                } else {
                    notifyListeners(0, event, featureIndices, fromCallMethod, errcode, timeInMillis);
                    notifyListeners(1, event, featureIndices, fromCallMethod, errcode, timeInMillis);
                }
            }

        }.execute();
    }

    public static void addListener(StatusListener listener) {
        // A listener already in the list is not added twice, so it gets one callback per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The cached bundle is changed in place, so later getStatusBundle calls also see the last
     * event's extras. Feature indices are written only for the three activation events and the
     * error code only for EVENT_UNACTIVATED. An EVENT_ACTIVATED therefore leaves an earlier error
     * code in place.
     */
    private static void notifyListeners(int simIndex, Event event, int featureIndices, int fromCallMethod, int errcode, long timeInMillis) {
        Bundle bundle = statusBundles.get(simIndex);
        if (bundle != null) {
            switch (event) {
                case EVENT_UNACTIVATED:
                case EVENT_ACTIVATING:
                case EVENT_ACTIVATED:
                    bundle.putInt("extra_activate_feature_indices", featureIndices);
                    break;
                default:
                    break;
            }
            if (event == Event.EVENT_UNACTIVATED) {
                bundle.putInt("extra_activate_err_code", errcode);
            }
            // Time and method are always overwritten, even with the -1 and 0 defaults that a
            // refresh passes.
            bundle.putLong("extra_activate_notify_time", timeInMillis);
            bundle.putInt("extra_activate_method", fromCallMethod);
            for (StatusListener listener : listeners) {
                listener.onActivateStatusChanged(simIndex, event, bundle);
            }
        }
    }

    public static void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public static void removeListener(StatusListener listener) {
        listeners.remove(listener);
    }

    public static boolean isSimInserted(int simIndex) {
        // A bundle without this key reports false.
        return statusBundles.get(simIndex).getBoolean("sim_inserted");
    }

    public static int getActivateStatus(int simIndex) {
        // A missing status reads as 1, the value that onReceive maps to EVENT_UNACTIVATED.
        return statusBundles.get(simIndex).getInt("activate_status", 1);
    }

    private static void loadStatus(Context context, int simIndex) {
        Bundle bundle = ActivateManager.getInstance(context.getApplicationContext()).getActivateInfo(simIndex);
        if (bundle == null) {
            Log.w(TAG, "Updating activate info with empty value");
            // A null result replaces the slot with an empty bundle, so stale values are not kept
            // and the getters fall back to their defaults.
            statusBundles.set(simIndex, new Bundle());
        } else {
            Log.v(TAG,
                    "Updating activate info for sim " + simIndex + " inserted=" + bundle.getBoolean("sim_inserted") + " status="
                            + bundle.getInt("activate_status", -1));
            statusBundles.set(simIndex, bundle);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Event event = Event.EVENT_NONE;
        int simIndex = -1;
        int featureIndices = 0;
        int errcode = -1;
        long timeInMillis = -1;
        int fromCallMethod = 0;
        String action = intent.getAction();
        // For the SIM-state action only the slot and the inserted flag are read, and the other
        // extras keep their defaults.
        if ("com.xiaomi.action.MICLOUD_SIM_STATE_CHANGED".equals(action)) {
            simIndex = intent.getIntExtra("extra_sim_index", -1);
             event = intent.getBooleanExtra("extra_sim_inserted", false) ? Event.EVENT_INSERTED : Event.EVENT_REMOVED;
        } else if ("com.xiaomi.action.ACTIVATE_STATUS_CHANGED".equals(action)) {
            simIndex = intent.getIntExtra("extra_sim_index", -1);
            int status = intent.getIntExtra("extra_activate_status", -1);
            featureIndices = intent.getIntExtra("extra_activate_feature_indices", 0);
            errcode = intent.getIntExtra("extra_activate_err_code", -1);
            timeInMillis = intent.getLongExtra("extra_activate_notify_time", -1);
            fromCallMethod = intent.getIntExtra("extra_activate_method", 0);
            // Status 1, 2 and 3 map to the three activation events. Any other value leaves
            // EVENT_NONE, which still reloads and notifies the slot.
            switch (status) {
            case 1:
                event = Event.EVENT_UNACTIVATED;
                break;
            case 2:
                event = Event.EVENT_ACTIVATING;
                break;
            case 3:
                event = Event.EVENT_ACTIVATED;
                break;
            default:
                break;
            }
        } else {
            Log.e(TAG, "Unknown action " + action);
        }
        // Only slots 0 and 1 are dispatched. Index 2, for example, is logged as invalid. A -1,
        // which comes from a missing extra or an unknown action, is dropped without a log, so a
        // broadcast never reloads both slots.
        if (simIndex >= 0 && simIndex < statusBundles.length()) {
            dispatchStatusAsync(context, simIndex, event, featureIndices, fromCallMethod, errcode, timeInMillis);
        } else if (simIndex != -1) {
            Log.w(TAG, "Invalid sim index " + simIndex);
        }
    }

    public static enum Event {
        EVENT_NONE,
        EVENT_INSERTED,
        EVENT_REMOVED,
        EVENT_UNACTIVATED,
        EVENT_ACTIVATING,
        EVENT_ACTIVATED,
    }

    public static interface StatusListener {
        /**
         * The bundle passed here is the shared cached instance for that slot, not a copy.
         */
        void onActivateStatusChanged(int simIndex, final Event event, Bundle bundle);
    }
}
