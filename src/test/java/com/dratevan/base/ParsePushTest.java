package com.dratevan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;

import com.dratevan.base.activities.StartActivity;
import com.parse.Parse;
import com.parse.ParseConfig;
import com.parse.ParseInstallation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Parse at app start, push receive and push open, against the backend in stubs/parse. */
@RunWith(RobolectricTestRunner.class)
public class ParsePushTest {

    /**
     * Set only when this class launched the stub, so stopBackend leaves a server started elsewhere
     * running.
     */
    private static Process backend;

    /**
     * Cast to PatchedApplication to reach its parseInitializer, which restartParse calls.
     */
    private PatchedApplication app;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Reuses a server that already answers on the port. Otherwise it launches the stub with
        // its output discarded and polls every 100 ms, at most 100 times (about 10 s). If the
        // server never comes up the loop simply ends, and later backend calls fail.
        if (!reachable()) {
            backend = new ProcessBuilder("python3", "stubs/parse/parse_server.py")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            for (int i = 0; i < 100 && !reachable(); i++) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) {
            backend.destroy();
        }
    }

    @Before
    public void setUp() throws Exception {
        app = (PatchedApplication) RuntimeEnvironment.getApplication();
        // a normal permission: granted on install on a device, not under Robolectric
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Waits for work queued by the application's start to finish before the test begins.
        backgroundDone();
    }

    @Test
    public void appStartRegistersInstallationFetchesConfigAndTracksOpen() throws Exception {
        // nanoTime makes the value unique to this run, so neither the config value nor the push
        // hash can match data an earlier run left on the backend.
        String value = "v" + System.nanoTime();
        // The config is stored on the backend before the restart, so the fetch made during start
        // can return it.
        call("PUT", "config", "{\"params\":{\"greeting\":\"" + value + "\"}}");
        restartParse(app);

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation created at start must be saved on the backend with the same
        // installation id and the device type "android".
        JSONObject held = call("GET", "classes/_Installation/" + installation.getObjectId(), null);
        assertEquals(installation.getInstallationId(), held.getString("installationId"));
        assertEquals("android", held.getString("deviceType"));
        // The config arrives in the background, so this polls up to 100 times, 50 ms apart, until
        // the greeting matches.
        for (int i = 0; i < 100 && !value.equals(ParseConfig.getCurrentConfig().getString("greeting")); i++) {
            Thread.sleep(50);
        }
        assertEquals(value, ParseConfig.getCurrentConfig().getString("greeting"));

        // Launching StartActivity with a com.parse.Data extra that carries this push_hash must
        // record exactly one AppOpened event for that hash.
        Robolectric.buildActivity(StartActivity.class,
                new Intent().putExtra("com.parse.Data", "{\"push_hash\":\"" + value + "\"}")).setup();
        assertEquals(1, appOpened(value, 1));

        // an empty id: Parse is left alone and the log says why
        final Resources res = app.getResources();
        // The wrapper Resources reuses the app's assets, display metrics and configuration. It
        // returns "" only for the Parse application id string and passes every other lookup
        // through.
        restartParse(new android.app.Application() {
            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == AppResources.StringIds.parseApplicationId ? "" : super.getString(id);
                    }
                };
            }
        });
        // Parse's isInitialized is called through the reflective parse() helper.
        assertFalse((Boolean) parse("isInitialized"));
        assertTrue(ShadowLog.getLogsForTag("ParseService").stream()
                .anyMatch(l -> l.msg.equals("No parse because of no ids")));
    }

    @Test
    public void pushReceiveShowsNotificationAndResetsAppVersion() {
        // Storing 7 first makes it visible that receiving a push resets appversion to 0.
        app.getSharedPreferences("spice", Context.MODE_PRIVATE).edit().putInt("appversion", 7).commit();
        // A received push must post exactly one notification, whose content text is the alert.
        push("com.parse.push.intent.RECEIVE", "{\"alert\":\"New hearts\"}");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("New hearts", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
        assertEquals(0, app.getSharedPreferences("spice", Context.MODE_PRIVATE).getInt("appversion", -1));
    }

    @Test
    public void pushOpenTracksOnceAndStartsUriOrStartActivity() throws Exception {
        // Parse must be initialised for opens to be tracked.
        restartParse(app);
        // TaskStackBuilder starts through Instrumentation.execStartActivitiesAsUser, which only a monitor sees here
        final List<Intent> started = new ArrayList<>();
        // Returning a non-null ActivityResult from onStartActivity makes Instrumentation record
        // the intent and skip the real start.
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                started.add(intent);
                return new Instrumentation.ActivityResult(0, null);
            }
        });
        // Baseline count of events without a push_hash. With enough set to 0, it returns after 10
        // settling polls.
        int before = appOpened("", 0);
        // Three payloads cover three cases: one with a uri, one with only an alert, and one that
        // is not valid JSON.
        String[] data = {"{\"uri\":\"http://127.0.0.1/love\"}", "{\"alert\":\"hi\"}", "{bad"};
        for (String d : data) {
            push("com.parse.push.intent.OPEN", d);
        }

        // Every open starts an activity. The uri payload starts a VIEW intent for that address,
        // and the other two, including the malformed one, start StartActivity. Each intent carries
        // the original data string.
        assertEquals(3, started.size());
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        assertEquals("http://127.0.0.1/love", started.get(0).getDataString());
        for (int i = 0; i < 3; i++) {
            assertEquals(data[i], started.get(i).getStringExtra("com.parse.Data"));
        }
        assertEquals(StartActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals(StartActivity.class.getName(), started.get(2).getComponent().getClassName());
        // without a push_hash (Parse skips one it has seen), each track call reaches the backend
        assertEquals(before + 3, appOpened("", before + 3));
    }

    private void push(String action, String data) {
        // setPackage limits the broadcast to this app's receivers, and idling the looper runs them
        // before push returns.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** AppOpened events the backend holds for a push hash, counted half a second after there were enough. */
    private static int appOpened(String hash, int enough) throws Exception {
        // Polls every 50 ms, at most 200 times (10 s). Each poll that finds at least enough events
        // lowers settle by one, so the count is returned 10 such polls (500 ms) later, which also
        // catches late duplicates. For example, with enough = 1 and the event first seen on poll
        // 3, it returns after poll 12. If enough is never reached, the last count is returned
        // after 200 polls.
        int count = -1;
        for (int i = 0, settle = 10; i < 200 && settle > 0; i++, settle -= count >= enough ? 1 : 0) {
            Thread.sleep(50);
            JSONArray events = call("GET", "events/AppOpened", null).getJSONArray("results");
            count = 0;
            for (int e = 0; e < events.length(); e++) {
                // optString gives "" when push_hash is missing, so the hash "" counts the events
                // that have none.
                count += hash.equals(events.getJSONObject(e).optString("push_hash")) ? 1 : 0;
            }
        }
        return count;
    }

    /** Starts Parse again as the application's start does, whatever an earlier test left in Parse. */
    private void restartParse(android.app.Application application) throws Exception {
        // Parse's destroy is called reflectively before initParse; backgroundDone then waits for
        // the tasks that initialisation queues.
        parse("destroy");
        app.parseInitializer.initParse(application);
        backgroundDone();
    }

    private static Object parse(String method) throws Exception {
        java.lang.reflect.Method m = Parse.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(null);
    }

    /** Waits for the AsyncTasks started so far, which run one after another. */
    private static void backgroundDone() throws InterruptedException {
        // A task added to the serial executor runs only after every task queued before it, so
        // awaiting its latch waits for those tasks. There is no timeout, so a task that hangs
        // blocks the test.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    private static JSONObject call(String method, String path, String body) throws Exception {
        // Paths are relative to the stub's /parse/ root, for example "classes/_Installation/<id>"
        // or "events/AppOpened".
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8391/parse/" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // For status 400 and above, HttpURLConnection throws from getInputStream, so the error
        // stream is read instead and the backend's JSON error body is still returned.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    private static boolean reachable() {
        // A successful TCP connect counts as reachable, and the socket is closed at once.
        try (Socket s = new Socket("127.0.0.1", 8391)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
