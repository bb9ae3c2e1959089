/*
 * Runs its own Looper on a background thread and handles the tracking messages posted by
 * TrackedActivity. The activity is held through a weak reference, and each message is dropped once
 * the activity is gone or finishing. START and STOP are accepted without any tracking call.
 * SET_VAR and EVENT are forwarded to the TrackingService that the activity's application exposes
 * as tracker.
 */
package com.dratevan.base.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dratevan.base.Named;
import com.dratevan.base.TrackedApplication;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.services.TrackingService;

import java.lang.ref.WeakReference;

final class TrackingThread extends Thread implements Named {
    enum TrackingAction {
        START, STOP, SET_VAR, EVENT
    }

    enum TrackingKey {
        VALUE, NAME, CATEGORY, ACTION
    }

    /**
     * Null until run has prepared the looper. It is volatile so that the UI thread polling it in
     * TrackedActivity.onCreate sees the write.
     */
    public volatile Handler handler;

    /**
     * Weak, so queued messages do not keep a destroyed activity reachable.
     */
    private final WeakReference<TrackedActivity> activityRef;

    public TrackingThread(final TrackedActivity activity) {
        this.activityRef = new WeakReference<TrackedActivity>(activity);
    }

    private static final class TrackingHandler extends Handler {
        private final TrackingThread owner;

        public TrackingHandler(final TrackingThread owner) {
            this.owner = owner;
        }

        @SuppressWarnings({"fallthrough"})
        @Override
        public final void handleMessage(final Message msg) {
            final Activity activity = owner.getActivity();
            if (activity == null || activity.isFinishing()) {
                // The original activity might not exist anymore
                return;
            }

            final Bundle bundle = msg.getData();
            // arg1 holds an ordinal of this same enum; for example, 3 maps to EVENT.
            final TrackingAction action = TrackingAction.values()[msg.arg1];

            switch (action) {
                // Session messages pass the activity check above but trigger no tracking call.
                case START:
                    // fall through
                case STOP:
                    break;
                case SET_VAR:
                    // The weak reference is read again, so a null result is checked here as well.
                    final TrackedActivity trackedActivity = owner.getActivity();
                    if (trackedActivity != null) {
                        // The cast requires the application class to be a TrackedApplication.
                        final TrackingService tracker = ((TrackedApplication) trackedActivity.getApplication()).tracker;
                        if (tracker == null) {
                            ErrorLogger.log(owner, "No tracking service found");
                        } else {
                            tracker.setVariable(bundle.getString(TrackingKey.NAME.toString()),
                                    bundle.getString(TrackingKey.VALUE.toString()));
                        }
                    }
                    break;
                case EVENT:
                    final TrackedActivity trackedActivity2 = owner.getActivity();
                    if (trackedActivity2 != null) {
                        final TrackingService tracker = ((TrackedApplication) trackedActivity2.getApplication()).tracker;
                        if (tracker == null) {
                            ErrorLogger.log(owner, "No tracking service found");
                        } else {
                            // The default 0 covers events sent by trackEventWithoutValue.
                            tracker.trackEvent(bundle.getString(TrackingKey.CATEGORY.toString()),
                                    bundle.getString(TrackingKey.ACTION.toString()),
                                    bundle.getLong(TrackingKey.VALUE.toString(), 0));
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public final void run() {
        setName("track");

        Looper.prepare();
        // Created after Looper.prepare so the handler binds to this thread's looper. loop blocks
        // until TrackedActivity.onDestroy quits it, and then run returns.
        this.handler = new TrackingHandler(this);
        Looper.loop();
    }

    private TrackedActivity getActivity() {
        return activityRef.get();
    }

    /**
     * Named's getName is Thread's own, the thread's name set in run.
     */
    public final String getLogTag() {
        return "TrackingThread";
    }
}
