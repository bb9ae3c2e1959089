/*
 * Robolectric tests of what happens at start: the application object and the services it sets up,
 * the first-launch intro and the skipIntro flag it leaves behind, and a stored photo being loaded
 * before the gesture help toast appears. Each test builds activities with setup() and checks
 * started intents, views, preferences and toasts.
 */
package com.dratevan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dratevan.base.activities.AppMainIntro;
import com.dratevan.base.activities.StartActivity;
import com.dratevan.base.text.FontManager;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsItsWholeChain() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // The application Robolectric creates from the manifest is the free app's subclass of the
        // base Application.
        assertTrue(app instanceof com.dratevan.cutevalentinefree.Application);
        // ACRA is configured with a 10000 ms socket timeout and with logcat filtered by process
        // id.
        assertEquals(10000, ACRA.getConfig().socketTimeout());
        assertTrue(ACRA.getConfig().logcatFilterByPid());
        assertTrue(app.tracker instanceof AnalyticsTracker);
        assertTrue(app.textService.get() instanceof FontManager);
        // Repeated get() calls return the same FontManager instance.
        assertSame(app.textService.get(), app.textService.get());
        assertNotNull(AppConfig.adHandler);
        // One object serves as both the banner handler and the video handler.
        assertSame(AppConfig.adHandler, AppConfig.videoAdHandler);
    }

    @Test
    public void firstLaunchShowsIntroAndSkipKeepsStartLayout() {
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With no skipIntro flag stored, the first StartActivity starts the intro screen.
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(AppMainIntro.class.getName(), intro.getComponent().getClassName());

        AppMainIntro introScreen = Robolectric.buildActivity(AppMainIntro.class, intro).setup().get();
        introScreen.findViewById(AppResources.ViewIds.introStart).performClick();
        Intent back = shadowOf(introScreen).getNextStartedActivity();
        // The intro's start button sends back an intent with the skip action and finishes the
        // intro.
        assertEquals("com.dratevan.base.intro.skip", back.getAction());
        assertTrue(introScreen.isFinishing());

        // A StartActivity built from that intent starts nothing else, shows its start layout with
        // the banner container, and has stored skipIntro as true.
        StartActivity skipped = Robolectric.buildActivity(StartActivity.class, back).setup().get();
        assertNull(shadowOf(skipped).getNextStartedActivity());
        assertNotNull(skipped.findViewById(AppResources.ViewIds.imageSource));
        assertNotNull(skipped.findViewById(AppResources.ViewIds.bannerContainer));
        assertTrue(skipped.getSharedPreferences("dratevan.prefs", 0).getBoolean("skipIntro", false));

        // A later plain launch relies on the stored flag: it starts no intro and shows the gesture
        // help as a toast.
        StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(shadowOf(later).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(AppResources.StringIds.gestureHelp),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedPhotoLoadsBeforeTheHelp() throws Exception {
        // Writes a 40x30 bitmap to the file the start screen loads as the current photo.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(".dratevan.current.bmp", 0)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(shadowOf(start).getNextStartedActivity());
        ImageView view = start.findViewById(AppResources.ViewIds.photo);
        // Polls at most 50 times, 20 ms apart, running the main looper each time, until a toast
        // appears (about one second at most). By then the photo view must already show the
        // 40-pixel-wide bitmap.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }
}
