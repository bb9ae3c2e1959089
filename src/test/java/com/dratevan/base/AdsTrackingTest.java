/*
 * Robolectric tests that drive StartActivity and check ad and analytics behaviour through log
 * lines under the "Appodeal" and "Analytics" tags and through started intents. Before each test, a
 * static banner view id in AppodealCallbacks is reset and the intro is marked as skipped, so
 * setup() lands straight on the start layout. The count helper waits, runs the main looper and
 * then counts matching log lines, so work posted from other threads is included. The tests cover
 * banner placement and re-show timing after pauses, tracking of a video request and its failures,
 * house-ad store links with a browser fallback, and activity events reaching the tracker.
 */
package com.dratevan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appodeal.ads.BannerView;
import com.dratevan.base.activities.StartActivity;
import com.dratevan.base.controls.HouseadsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTrackingTest {

    @Before
    public void skipIntro() throws Exception {
        // The field is static, so it keeps its value from one test to the next in the same JVM;
        // setting it to -1 by reflection stops an id stored by an earlier test from carrying into
        // this one.
        java.lang.reflect.Field bannerId = AppodealCallbacks.class.getDeclaredField("bannerViewId");
        bannerId.setAccessible(true);
        bannerId.setInt(null, -1);
        // This is the preferences file and key StartActivity reads, as AppStartTest shows.
        // commit() writes synchronously, so the flag is stored before setup() runs and no intro is
        // started.
        RuntimeEnvironment.getApplication().getSharedPreferences("dratevan.prefs", 0).edit()
                .putBoolean("skipIntro", true).commit();
    }

    /**
     * Sleeps 300 ms so background threads can post their work, runs everything queued on the main
     * looper, then counts log entries for the tag whose message contains the text. The count
     * covers every matching line logged so far in the test, not only new ones.
     */
    private static long count(String tag, String text) throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void bannerIsAddedOnceAndPauseReshowsItOnce() throws Exception {
        // The first activity keeps its controller so that its lifecycle can be driven later; the
        // second is only inspected.
        ActivityController<StartActivity> first = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        for (StartActivity screen : new StartActivity[] {first.get(), second}) {
            FrameLayout container = screen.findViewById(AppResources.ViewIds.bannerContainer);
            // Each screen's container must hold exactly one child, a BannerView, even though two
            // screens were set up.
            assertEquals(1, container.getChildCount());
            assertTrue(container.getChildAt(0) instanceof BannerView);
        }
        // Two activities were set up, but the SDK initialisation line must appear only once.
        assertEquals(1, count("Appodeal", "initialized with key cutevalentine-appodeal-key"));

        // Later show counts are compared with this baseline rather than with a fixed number.
        long shown = count("Appodeal", "show 64");
        first.pause();
        first.pause();
        // Each of the two pause calls logs its own hide.
        assertEquals(2, count("Appodeal", "hide 64"));
        // Waits long enough for the re-show timer started by the pauses to fire; the later check
        // expects only one extra show, even though pause ran twice.
        Thread.sleep(1300);
        // the timer hands the banner to the main thread, which has not run yet
        assertEquals(shown, ShadowLog.getLogsForTag("Appodeal").stream().filter(l -> l.msg.contains("show 64")).count());
        // count() idles the main looper, and the posted show then runs exactly once.
        assertEquals(shown + 1, count("Appodeal", "show 64"));

        // Once the activity is finishing, a pause followed by a longer wait must leave the show
        // count unchanged.
        first.get().finish();
        first.pause();
        Thread.sleep(1200);
        assertEquals(shown + 1, count("Appodeal", "show 64"));
    }

    @Test
    public void videoRequestAndItsFailureAreTracked() throws Exception {
        StartActivity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Placement 7 is passed with a callback that fails the test if it is ever invoked;
        // showVideo must still return true when no video loads.
        assertTrue(AppConfig.videoAdHandler.showVideo(screen, 7, placement -> fail("no video was watched")));
        assertEquals(1, count("Analytics", "action=showFor"));
        // The value 7 passed to showVideo appears in the tracked showFor event.
        assertEquals(1, count("Analytics", "value=7"));
        assertEquals(1, count("Analytics", "action=RewardedVideoFailedToLoad"));
        assertEquals(1, count("Analytics", "action=SkippableVideoFailedToLoad"));
        // The trailing comma matches only this exact action name, not a longer name that starts
        // with the same text.
        assertEquals(1, count("Analytics", "action=InterstitialFailedToLoad,"));
    }

    @Test
    public void houseAdShowsASiblingAndOpensItsStore() throws Exception {
        StartActivity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        HouseadsView ad = screen.findViewById(AppResources.ViewIds.houseAds);
        // Loads the ad 30 times and checks each choice. No loaded ad may carry either excluded
        // title, and each click must open a market link.
        for (int i = 0; i < 30; i++) {
            ad.loadAd();
            String title = ((Button) ad.findViewById(AppResources.ViewIds.actionButton)).getText().toString();
            String text = ((TextView) ad.findViewById(AppResources.ViewIds.textView)).getText().toString();
            assertFalse(title, title.equals("Cute Easter") || title.equals("Cute Valentine"));
            ad.findViewById(AppResources.ViewIds.actionButton).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent.
            Uri uri = shadowOf(screen).getNextStartedActivity().getData();
            // "Rate us" points at the app's own package. Any other ad uses "com.dratevan.cute"
            // plus the lowercased first word of its text, so the text "Hearts collage" gives
            // "com.dratevan.cutehearts".
            String expected = title.equals("Rate us") ? "com.dratevan.cutevalentinefree"
                    : "com.dratevan.cute" + text.split(" ")[0].toLowerCase();
            assertEquals("market", uri.getScheme());
            assertEquals(expected, uri.getQueryParameter("id"));
        }
        // With activity checking on, starting an intent that no activity handles fails, so the
        // market link can no longer be opened. A browser activity is then registered for https
        // VIEW intents, and the next click must start an https intent instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(browser, https);
        ad.findViewById(AppResources.ViewIds.actionButton).performClick();
        Intent fallback = shadowOf(screen).getNextStartedActivity();
        assertEquals("https", fallback.getData().getScheme());
    }

    @Test
    public void activityEventsReachTheAnalyticsTracker() throws Exception {
        StartActivity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Both calls on the activity must show up as log lines under the Analytics tag.
        screen.setTrackingVariable("theme", "hearts");
        screen.trackEvent("share", "done", 3);
        assertEquals(1, count("Analytics", "set theme=hearts"));
        assertEquals(1, count("Analytics", "category=share"));
    }
}
