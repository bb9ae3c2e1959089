/*
 * Sends session start and stop, tracking variables and events to a background TrackingThread by
 * posting messages to its handler. Each message carries a TrackingAction ordinal in arg1 and a
 * Bundle keyed by TrackingKey names. onCreate starts the thread and waits up to about one second
 * for its handler to appear. onStart and onStop report the session state, and onDestroy quits the
 * thread's looper. Every sender goes through getTrackingHandler, and when it returns null the
 * message is simply dropped.
 */
package com.dratevan.base.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dratevan.base.helpers.ErrorLogger;

public abstract class TrackedActivity extends LoggedActivity {
    /**
     * Stays null if creating or starting the thread throws in onCreate.
     */
    private TrackingThread trackingThread;

    private void sendSessionState(final boolean start) {
        final Handler trackingHandler = getTrackingHandler();
        if (trackingHandler == null) {
            return;
        }

        final Message msg = trackingHandler.obtainMessage();
        // Only the action ordinal is sent; no Bundle is attached for session messages.
        msg.arg1 = start ? TrackingThread.TrackingAction.START.ordinal()
                : TrackingThread.TrackingAction.STOP.ordinal();
        trackingHandler.sendMessage(msg);
    }

    public final void setTrackingVariable(final String key, final String value) {
        final Handler trackingHandler = getTrackingHandler();
        if (trackingHandler == null) {
            return;
        }

        final Message msg = trackingHandler.obtainMessage();
        msg.arg1 = TrackingThread.TrackingAction.SET_VAR.ordinal();

        final Bundle bundle = new Bundle();
        bundle.putString(TrackingThread.TrackingKey.NAME.toString(), key);
        bundle.putString(TrackingThread.TrackingKey.VALUE.toString(), value);

        msg.setData(bundle);
        trackingHandler.sendMessage(msg);
    }

    /**
     * When hasValue is false the VALUE key is left out, and the receiver reads 0 in its place.
     */
    private void sendTrackingEvent(final String category, final String action, final boolean hasValue, final long value) {
        final Handler trackingHandler = getTrackingHandler();
        if (trackingHandler == null) {
            return;
        }

        final Message msg = trackingHandler.obtainMessage();
        msg.arg1 = TrackingThread.TrackingAction.EVENT.ordinal();
        final Bundle bundle = new Bundle();
        bundle.putString(TrackingThread.TrackingKey.CATEGORY.toString(), category);
        bundle.putString(TrackingThread.TrackingKey.ACTION.toString(), action);
        if (hasValue) {
            bundle.putLong(TrackingThread.TrackingKey.VALUE.toString(), value);
        }
        msg.setData(bundle);
        trackingHandler.sendMessage(msg);
    }

    public final void trackEvent(final String category, final String action, final long value) {
        sendTrackingEvent(category, action, true, value);
    }

    public final void trackEventWithoutValue(final String category, final String action) {
        sendTrackingEvent(category, action, false, 0);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The handler is created on the new thread, so it can still be null right after start
            // returns.
            trackingThread = new TrackingThread(this);
            trackingThread.start();

            // wait briefly for the tracking thread to create its handler
            int tries = 0;
            // Trace of the wait: tries 0 through 9 each lead to a 100 ms sleep, and the check at
            // tries 10 breaks, so the wait is at most 10 sleeps, about one second. If the handler
            // is still null after that, senders drop messages until it appears, because
            // getTrackingHandler reads the field on each call.
            while (trackingThread.handler == null) {
                if (tries++ >= 10) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (final InterruptedException ignored) {
                    break;
                }
            }
        } catch (final Throwable ex) {
            // Any failure is logged so that creating the activity goes on without tracking.
            ErrorLogger.log(this, ex);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent after the superclass start, so subclasses that call super first see the session
        // already reported.
        sendSessionState(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sendSessionState(false);
    }

    @Override
    protected void onDestroy() {
        // Quitting the looper ends TrackingThread.run. After that, getTrackingHandler finds a dead
        // thread and later calls do nothing.
        final Handler trackingHandler = getTrackingHandler();
        if (trackingHandler != null) {
            trackingHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    private Handler getTrackingHandler() {
        // isAlive is false both before start and after run returns, which makes every sender a
        // no-op once the looper has quit.
        if (trackingThread == null || !trackingThread.isAlive()) {
            return null;
        }
        return trackingThread.handler;
    }
}
