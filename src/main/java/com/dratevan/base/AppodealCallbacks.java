/*
 * Bridges the Appodeal ad SDK to the app, acting both as the AdHandler that activities call and as
 * the listener for the SDK's interstitial and video events. showBanner places a banner view in the
 * activity's banner container, initializes the SDK on the first call in the process and shows the
 * banner. pause hides the banner and shows it again after a second from a Timer thread. showVideo
 * remembers the caller's AdCallback and placement, and each of the three video-finished events
 * passes that placement back. Every SDK event is also logged as an "appodeal" event through the
 * activity last given to showBanner.
 */
package com.dratevan.base;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.NonSkippableVideoCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.SkippableVideoCallbacks;
import com.dratevan.base.activities.BaseActivity;
import com.dratevan.base.helpers.AppSettings;
import com.dratevan.base.helpers.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

final class AppodealCallbacks implements InterstitialCallbacks, NonSkippableVideoCallbacks,
        RewardedVideoCallbacks, SkippableVideoCallbacks, AdHandler {

    /**
     * Static, so it is shared across instances and activities; -1 means no id has been taken yet,
     * and a positive value also marks that the SDK was initialized in this process.
     */
    private static int bannerViewId = -1;

    /**
     * callback and placement are overwritten by each showVideo call and never cleared, so only the
     * latest pair is notified.
     */
    private AdCallback callback;
    private Integer placement;
    /**
     * Set only by showBanner; logEvent dereferences it, so SDK events rely on showBanner having
     * run first.
     */
    private WeakReference<BaseActivity> activityRef;
    /**
     * The pending re-show scheduled by pause, or null; it is read and written only while holding
     * this object's lock.
     */
    private Timer hideTimer;

    @Override
    public final void showBanner(final BaseActivity activity) {
        this.activityRef = new WeakReference<>(activity);

        // Checked before the id is assigned, so bound is false only on the first call in the
        // process, and initialize runs just that once.
        boolean bound = bannerViewId > 0;
        if(!bound) {
            bannerViewId = ViewUtils.next();
        }

        final FrameLayout container = (FrameLayout)activity.findViewById(AppResources.ViewIds.bannerContainer);
        // A container that already has a child is left alone, so repeated calls add one banner
        // view per container.
        if(container.getChildCount() == 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            BannerView bannerView = new BannerView(activity, null);
            bannerView.setLayoutParams(params);
            bannerView.setBackgroundColor(Color.TRANSPARENT);
            // The banner view starts GONE while its container is made visible.
            bannerView.setVisibility(View.GONE);
            bannerView.setId(bannerViewId);

            container.addView(bannerView);
            container.setVisibility(View.VISIBLE);

            // Tells the SDK which view id to fill; this happens for each newly added view.
            Appodeal.setBannerViewId(bannerViewId);
        }

        // The order matters: the view is registered before initialize, and initialize runs before
        // show.
        if(!bound) {
            String appKey = AppSettings.getString(activity, "com.dratevan.apdk");
            Appodeal.initialize(activity, appKey, 4);
        }

        // Uses the same type value 64 that resume and pause use.
        Appodeal.show(activity, 64);

        // Asks the container and its parent for a new layout 100 ms after show, so the container
        // must still have a parent by then.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.requestLayout();
                container.getParent().requestLayout();
            }

        }, 100);
    }

    @Override
    public void resume(BaseActivity activity) {
        Appodeal.onResume(activity, 64);
    }

    @Override
    public void pause(final BaseActivity activity) {
        // Takes the same lock as the timer task, so cancelling, replacing and clearing hideTimer
        // do not interleave.
        synchronized (this) {
            if (hideTimer != null) {
                // A re-show still pending from an earlier pause is dropped, so at most one is
                // scheduled at a time.
                hideTimer.cancel();
                hideTimer = null;
            }
            Appodeal.hide(activity, 64);
            // Show the banner again after a second unless the activity is finishing by then
            final Timer timer = hideTimer = new Timer();
            hideTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's own background thread, which ends after this task; the
                    // banner is shown on the main thread.
                    timer.cancel();
                    synchronized (AppodealCallbacks.this) {
                        hideTimer = null;
                        if (!activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Appodeal.show(activity, 64);
                                }
                            });
                        }
                    }
                }
            }, 1000);
        }
    }

    @Override
    public final boolean showVideo(BaseActivity activity, Object key, AdCallback callback) {
        this.callback = callback;
        // key must be an Integer: any other type throws ClassCastException here, and a null key
        // fails at intValue below.
        this.placement = (Integer)key;

        // Shows with type value 131 and returns true whether or not a video is actually available.
        Appodeal.show(activity, 131);
        // The placement number becomes the event value; for example, key 3 is sent as value 3
        // under "appodeal"/"showFor".
        activity.trackEvent("appodeal", "showFor", placement.intValue());

        return true;
    }

    @Override public void onInterstitialClicked() {
        logEvent("InterstitialClicked");
    }

    @Override public void onInterstitialClosed() {
        logEvent("InterstitialClosed");
    }

    @Override public void onInterstitialFailedToLoad() {
        logEvent("InterstitialFailedToLoad");
    }

    @Override public void onInterstitialLoaded(boolean isPrecache) {
        logEvent("InterstitialLoaded");
    }

    @Override public void onInterstitialShown() {
        logEvent("InterstitialShown");
    }

    @Override public void onRewardedVideoFailedToLoad() {
        logEvent("RewardedVideoFailedToLoad");
    }

    @Override public void onRewardedVideoFinished(int reward, String name) {
        logEvent("RewardedVideoFinished");
        // Of all the SDK events, only the three finished events notify the stored callback; the
        // closed events ignore their finished flag.
        videoWatched();
    }

    @Override public void onRewardedVideoLoaded() {
        logEvent("RewardedVideoLoaded");
    }

    @Override public void onRewardedVideoShown() {
        logEvent("RewardedVideoShown");
    }

    @Override public void onNonSkippableVideoFailedToLoad() {
        logEvent("NonSkippableVideoFailedToLoad");
    }

    @Override public void onNonSkippableVideoFinished() {
        logEvent("NonSkippableVideoFinished");
        videoWatched();
    }

    @Override public void onNonSkippableVideoLoaded() {
        logEvent("NonSkippableVideoLoaded");
    }

    @Override public void onNonSkippableVideoShown() {
        logEvent("NonSkippableVideoShown");
    }

    @Override public void onSkippableVideoFailedToLoad() {
        logEvent("SkippableVideoFailedToLoad");
    }

    @Override public void onSkippableVideoFinished() {
        logEvent("SkippableVideoFinished");
        videoWatched();
    }

    @Override public void onSkippableVideoLoaded() {
        logEvent("SkippableVideoLoaded");
    }

    @Override public void onSkippableVideoShown() {
        logEvent("SkippableVideoShown");
    }

    @Override public void onRewardedVideoClosed(boolean finished) {
        logEvent("RewardedVideoClosed");
    }

    @Override public void onNonSkippableVideoClosed(boolean finished) {
        logEvent("NonSkippableVideoClosed");
    }

    @Override public void onSkippableVideoClosed(boolean finished) {
        logEvent("SkippableVideoClosed");
    }

    /**
     * Tells the last showVideo callback, if any, that its video was watched.
     */
    private void videoWatched() {
        // callback and placement stay set after this call, so another finished event reports the
        // same placement again until showVideo replaces them.
        if(callback != null) {
            callback.videoWatched(placement);
        }
    }

    private void logEvent(String name) {
        // The activity is weakly held, so the event is dropped once that activity has been
        // collected.
        final BaseActivity activity = activityRef.get();
        if(activity != null) {
            activity.trackEventWithoutValue("appodeal", name);
        }
    }
}
