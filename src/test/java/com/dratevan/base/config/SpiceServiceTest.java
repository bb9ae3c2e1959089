/*
 * Tests the editor's effect service against a local data server. Class setup runs the server
 * script from stubs/spicedata as a child JVM on a free loopback port; each launch points the app's
 * datahost metadata at it, writes a current image, opens EditorActivity and waits until the
 * service has loaded its config. The tests then check gallery previews and unlocking by a watched
 * video, the version callback's choice to reload, how long unlocks are kept, decryption of items
 * to copies, and which fetch failures are retried. The port and server process are shared by all
 * tests; the controller is torn down after each one.
 */
package com.dratevan.base.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.appodeal.ads.RewardedVideoCallbacks;
import com.dratevan.base.AppConfig;
import com.dratevan.base.AppResources;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.config.model.SpiceConfig.*;
import com.dratevan.base.controls.Control;
import com.dratevan.base.helpers.AI;
import com.dratevan.base.service.DownloadRequest;
import com.dratevan.base.tasks.CancelToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

/** Runs against the data server of stubs/spicedata, started here on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class SpiceServiceTest {
    /**
     * The directory the server serves, relative to the working directory; tests also read expected
     * bytes from it.
     */
    private static final Path FILES = Paths.get("stubs/spicedata/files");
    private static Process server;
    private static int port;
    /**
     * Set by launch and destroyed after each test, so every test must call launch at least once.
     */
    private ActivityController<EditorActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        // Runs the single-file source with the JVM that runs the tests; inheritIO sends the
        // server's output to the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/spicedata/DataServer.java",
                String.valueOf(port), FILES.toString()).inheritIO().start();
        // Tries to connect up to 300 times, 100 ms apart (about 30 s), and returns on the first
        // connection that succeeds.
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        fail("data server did not start");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @After
    public void closeEditor() {
        controller.pause().stop().destroy();
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; the socket is closed again before the port is
        // handed on.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void waitFor(final Callable<Boolean> condition) throws Exception {
        // Checks the condition and, between tries, sleeps 20 ms and advances the main looper by
        // 100 ms, failing once 15 s of wall time have passed.
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // also runs what was posted with a delay, e.g. the gallery's reload of a downloaded preview
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The editor on a photo, its config downloaded from the data server. */
    private EditorActivity launch() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The data host goes into the app's manifest metadata before the activity is built, so the
        // service reads the local server's address.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.dratevan.datahost", "http://127.0.0.1:" + port);
        // The editor opens on this current-image file: a 64x64 PNG.
        try (OutputStream out = app.openFileOutput(".dratevan.current.bmp", 0)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller = Robolectric.buildActivity(EditorActivity.class).setup();
        // the banner's layout, 100 ms on, needs the screen still standing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        final SpiceService service = controller.get().getSpiceService();
        // The config arrives asynchronously; waiting here lets every test start with it loaded.
        waitFor(() -> service.getConfig() != null);
        return controller.get();
    }

    @Test
    public void galleryShowsPreviewsAndChosenLockedEffectIsAddedOnlyAfterItsVideoWasWatched() throws Exception {
        final EditorActivity activity = launch();
        activity.findViewById(AppResources.ViewIds.effectsButton).performClick();
        final Gallery gallery = activity.findViewById(AppResources.ViewIds.effectGallery);
        final View root = activity.getWindow().getDecorView();
        // The gallery gets no child views until the decor view is measured and laid out; an exact
        // 480x800 size gives room for both cells.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // The served config offers two effects.
        assertEquals(2, gallery.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            final ImageView view = (ImageView) gallery.getChildAt(i);
            // the placeholder (64 px) until the preview (48 px) is downloaded
            waitFor(() -> ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 48);
        }
        // locked: its video is asked for (tracked on another thread); the ad service has none, so
        // it stays locked and nothing is added
        gallery.performItemClick(gallery.getChildAt(1), 1, 1);
        // The video request is tracked with the item's index as its value, here 1.
        waitFor(() -> ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("category=appodeal")
                && l.msg.contains("action=showFor") && l.msg.contains("value=1")));
        assertFalse(activity.getSpiceService().isUnlocked(1));
        // No progress dialog has appeared, since nothing is being added yet.
        assertNull(ShadowDialog.getLatestDialog());
        // Only the photo itself is in the editor state.
        assertEquals(1, activity.getEditorState().items.length);
        // the ad service reports the video watched: unlocked, the full picture (96 px) shows, added
        ((RewardedVideoCallbacks) AppConfig.videoAdHandler).onRewardedVideoFinished(1, "unlock");
        // The unlock takes effect at once, and the add runs behind a progress dialog.
        assertTrue(activity.getSpiceService().isUnlocked(1) && ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> activity.getEditorState().items.length == 2);
        waitFor(() -> ((BitmapDrawable) ((ImageView) gallery.getChildAt(1)).getDrawable()).getBitmap().getWidth() == 96);
        assertTrue(activity.getEditorState().items[1].selected);
        // The added control has the full picture's width, not the preview's.
        assertEquals(96, ((Control) activity.getEditorState().items[1].layer.content).width);
    }

    @Test
    public void versionFileDecidesWhetherTheConfigIsDownloadedAgain() throws Throwable {
        final EditorActivity activity = launch();
        final SpiceService service = activity.getSpiceService();
        final SpiceConfigVersion loaded = service.getConfig();
        // A fresh callback for the running activity; its errors show up as the activity service's
        // last error.
        final ConfigVersionCallback callback = new ConfigVersionCallback(activity, new SpiceManager(activity));
        final DownloadRequest req = new DownloadRequest("x");
        req.content = "v2".getBytes();
        // A non-numeric version body throws, and the same exception is also kept as the service's
        // last error.
        assertThrows(NumberFormatException.class, () -> callback.onDownloadComplete(req));
        assertTrue(service.getLastError() instanceof NumberFormatException);
        req.content = "2".getBytes();
        // Version 2 clears the last error; the one-second sleep and looper run give any download
        // time to finish, and the config object is still the same afterwards.
        callback.onDownloadComplete(req);
        assertNull(service.getLastError());
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(loaded, service.getConfig());
        req.content = "3".getBytes();
        // Version 3 makes the service load a new config, which waitFor then detects.
        callback.onDownloadComplete(req);
        waitFor(() -> service.getConfig() != loaded);
    }

    @Test
    public void unlocksLastAnHourAndSurviveStopAndStart() throws Exception {
        final SpiceService first = launch().getSpiceService();
        assertFalse(first.isUnlocked(0));
        // Only item 1 is unlocked; item 0 never was.
        first.unlock(1);
        assertTrue(first.isUnlocked(1));
        // After the editor is destroyed, the store under the key "valentine-fx" holds one entry.
        controller.pause().stop().destroy();
        final Application app = RuntimeEnvironment.getApplication();
        final AI saved = AI.restore(app, "valentine-fx");
        assertEquals(1, saved.size());
        // Sets item 0's entry to one hour and 1 ms ago, so a service loading the store must treat
        // that unlock as expired.
        saved.put(0, System.currentTimeMillis() - 3600001L);
        AI.save(app, "valentine-fx", saved);
        // Each key has its own store: an unused key restores empty.
        assertEquals(0, AI.restore(app, "another-key").size());

        // launch reassigns the controller, so the after hook destroys this second editor.
        final SpiceService second = launch().getSpiceService();
        assertTrue(second.isUnlocked(1));
        assertFalse(second.isUnlocked(0));
    }

    @Test
    public void encryptedItemIsDecryptedToACopyAndPlainItemIsUsedAsItIs() throws Exception {
        final EditorActivity activity = launch();
        final SpiceService service = activity.getSpiceService();
        // Fetched by index with no cancel token; index 1 is the encrypted star and index 0 the
        // plain heart.
        final ConfigItem star = service.fetchItem(activity, 1, null);
        final ConfigItem heart = service.fetchItem(activity, 0, null);
        assertTrue(star.encrypted);
        assertFalse(heart.encrypted);
        // resolveItem sets decodedFile: a decrypted copy for an encrypted item, the downloaded
        // file itself for a plain one.
        service.resolveItem(activity, star);
        service.resolveItem(activity, heart);
        // The decrypted copy matches the picture kept under i/star.png in the server's files.
        assertArrayEquals(Files.readAllBytes(FILES.resolve("i/star.png")), Files.readAllBytes(star.decodedFile.toPath()));
        assertEquals(heart.file, heart.decodedFile);
        final File copy = star.decodedFile;
        // Releasing deletes only the decrypted copy; both downloaded files stay.
        SpiceService.releaseItem(star);
        SpiceService.releaseItem(heart);
        assertFalse(copy.exists());
        assertTrue(star.file.exists() && heart.file.exists());
    }

    @Test
    public void fetchRetriesOnNetworkErrorsOnly() throws Exception {
        final EditorActivity activity = launch();
        final SpiceService service = activity.getSpiceService();
        // Nothing listens on this port yet, so the first download attempts fail to connect.
        final int late = freePort();
        // A hand-built config: one group builds its URLs from the late port, with item 0 served
        // once the server starts and item 1 answered with 404.
        final SpiceConfigVersion config = new SpiceConfigVersion();
        config.key = "k";
        final SpiceConfigGroup group = new SpiceConfigGroup();
        group.pngFormat = "http://127.0.0.1:" + late + "/%s";
        group.items = new SpiceConfigItem[]{new SpiceConfigItem(), new SpiceConfigItem()};
        group.items[0].pngName = "late.png";
        group.items[1].pngName = "missing.png";
        config.groups = new SpiceConfigGroup[]{group};
        service.setConfig(config);

        final List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());
        // Never cancels and records each status id in order; the list is synchronized because the
        // fetch thread writes to it.
        final CancelToken token = new CancelToken() {
            public boolean isCancelled() {
                return false;
            }

            public void setStatus(final int id) {
                statuses.add(id);
            }
        };
        final ConfigItem[] result = new ConfigItem[2];
        // fetchItem blocks, so it runs on its own thread while the test starts the server later.
        final Thread fetch = new Thread(() -> {
            try {
                result[0] = service.fetchItem(activity, 0, token);
                result[1] = service.fetchItem(activity, 1, token);
            } catch (InterruptedException ignored) {
            }
        });
        fetch.start();
        // Gives the fetch one second of failed connections before the server appears.
        Thread.sleep(1000);
        final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), late), 0);
        http.createContext("/", exchange -> {
            final boolean found = exchange.getRequestURI().getPath().equals("/late.png");
            // Every response has the 3-byte body abc, with status 200 only for /late.png.
            exchange.sendResponseHeaders(found ? 200 : 404, 3);
            exchange.getResponseBody().write("abc".getBytes());
            exchange.close();
        });
        http.start();
        try {
            // Waits up to 15 s and stops the server whether or not the thread finished.
            fetch.join(15000);
        } finally {
            http.stop(0);
        }
        assertArrayEquals("abc".getBytes(), Files.readAllBytes(result[0].file.toPath()));
        // The 404 produces null instead of another try.
        assertNull(result[1]);
        // Item 0 is retried after its failed connections and ends downloaded; item 1 gets no
        // retrying status, and its 404 ends the fetch.
        assertEquals(Arrays.asList(AppResources.StringIds.loading, AppResources.StringIds.downloading,
                AppResources.StringIds.downloading, AppResources.StringIds.retrying, AppResources.StringIds.downloading,
                AppResources.StringIds.downloaded,
                AppResources.StringIds.loading, AppResources.StringIds.downloading, AppResources.StringIds.downloading), statuses);
    }
}
