/*
 * Drives StartActivity under Robolectric through its image sources. A launch action, or a tap on
 * the start screen's source list, starts a picker for result; the test then writes or names a
 * small image and feeds back a result. On success the picked bytes must be copied to the
 * current-image file in app storage, the editor must be started and a source event must be logged
 * under the Analytics tag. On cancel or an unreadable result nothing is started and no current
 * file is left. The helpers keep no state, and each test builds its own activity.
 */
package com.dratevan.base.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.dratevan.base.AppResources;
import com.dratevan.base.sources.SourceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartActivitySourceTest {

    /**
     * Builds the activity through create, start and resume with the given intent action; a null
     * action gives the plain start screen.
     */
    private static StartActivity launch(final String action) {
        return Robolectric.buildActivity(StartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartActivity.class).setAction(action)).setup().get();
    }

    /** Taps the source on the start screen and takes the picker request it sent. */
    private static IntentForResult open(final StartActivity activity, final SourceType source) {
        ((ViewGroup) activity.findViewById(AppResources.ViewIds.imageSource)).getChildAt(source.ordinal()).performClick();
        // Pops the same request from the plain started-activity queue, so later checks of that
        // queue see only what follows, such as the editor launch.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static File image(final File file, final Bitmap.CompressFormat format) throws Exception {
        // A 4x4 opaque red bitmap is enough for a decodable file in either format; the quality of
        // 90 matters only for JPEG.
        final Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    private static File current(final Activity activity) {
        // The file the start screen copies the chosen image to; the tests check its bytes and
        // whether it exists.
        return activity.getFileStreamPath(".dratevan.current.bmp");
    }

    private static void assertOpened(final StartActivity activity, final File photo, final String label)
            throws Exception {
        // Runs the work the result handler posted to the main looper before the copied file is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Byte-for-byte equality shows the picked file was copied as it is.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(current(activity).toPath()));
        assertEquals(EditorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the event goes out on the tracking thread
        final long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for a log line whose message has both category=source and
        // action=<label>, failing once the 5 s deadline has passed.
        while (ShadowLog.getLogsForTag("Analytics").stream().noneMatch(
                l -> l.msg.contains("category=source") && l.msg.contains("action=" + label))) {
            assertTrue("no source event for " + label, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void pickedPhotoBecomesCurrentImageAndOpensEditor() throws Exception {
        // the launching action opens the camera straight away
        StartActivity activity = launch("com.dratevan.base.source.CAMERA");
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The camera request uses code 11; the gallery request below uses 10.
        assertEquals(11, request.requestCode);
        // The photo is written to the path the capture intent names in EXTRA_OUTPUT, as a camera
        // app would, and the result then arrives with no data intent.
        File photo = image(new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()),
                Bitmap.CompressFormat.JPEG);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertOpened(activity, photo, "camera");

        activity = launch(null);
        request = open(activity, SourceType.GALLERY);
        assertEquals(10, request.requestCode);
        photo = image(new File(activity.getCacheDir(), "picked.png"), Bitmap.CompressFormat.PNG);
        // The gallery result carries the file uri in its data intent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertOpened(activity, photo, "gallery");
    }

    @Test
    public void cancelledPickLeavesStartScreen() {
        // The intro-skip action leaves the start screen open with no picker started.
        final StartActivity activity = launch("com.dratevan.base.intro.skip");
        // Reset once, before the loop, so the final count covers the cancels of every source.
        ShadowToast.reset();
        for (final SourceType source : SourceType.values()) {
            shadowOf(activity).receiveResult(open(activity, source).intent, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(current(activity).exists());
        }
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void unreadablePickShowsCannotOpenImage() {
        final StartActivity activity = launch("com.dratevan.base.intro.skip");
        final Intent missing = new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "missing.png")));
        // the gallery gives a uri that cannot be read; the camera wrote no photo
        for (final SourceType source : SourceType.values()) {
            // Reset per source so each check reads the toast raised by that source's result.
            ShadowToast.reset();
            // The same data intent, naming a file that does not exist, goes to every source.
            shadowOf(activity).receiveResult(open(activity, source).intent, Activity.RESULT_OK, missing);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Cannot open image", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(current(activity).exists());
        }
    }
}
