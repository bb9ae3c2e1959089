/*
 * Starts the Parse SDK off the main thread. On supported API levels it runs one AsyncTask that
 * reads the app id, client key and server address from string resources. The task then enables the
 * local datastore and crash reporting, initializes Parse, saves the current installation and, if
 * an app setting asks for it, requests the remote config. Any failure inside the task is logged
 * and ends the setup without reaching the caller, which returns at once.
 */
package com.dratevan.base;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dratevan.base.helpers.AppSettings;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.helpers.StringUtils;
import com.parse.ConfigCallback;
import com.parse.Parse;
import com.parse.ParseConfig;
import com.parse.ParseCrashReporting;
import com.parse.ParseException;
import com.parse.ParseInstallation;

public final class ParseInitializer {

	final public void initParse(final android.app.Application application) {
        // Below the supported API level nothing is started, and the log shows the device's SDK
        // level.
        if(!SdkSupport.supported) {
            Log.i("ParseService", String.format("No parse because of %d", Build.VERSION.SDK_INT));
            return;
        }

        // The blocking calls below, including installation.save(), run on the task's background
        // thread.
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                return initParse();
            }

            // Always returns null; it only runs the setup on behalf of doInBackground.
            private Void initParse() {
                try {
                    String appId = application.getResources().getString(AppResources.StringIds.parseApplicationId);
                    String clientKey = application.getResources().getString(AppResources.StringIds.parseClientKey);
                    // If either the id or the key has no text, Parse is skipped entirely, before
                    // any SDK call.
                    if (!StringUtils.hasText(appId) || !StringUtils.hasText(clientKey)) {
                        Log.i("ParseService", "No parse because of no ids");
                        return null;
                    }

                    Parse.enableLocalDatastore(application);
                    // Crash reporting has its own try, so its failure does not stop
                    // initialization.
                    try {
                        ParseCrashReporting.enable(application);
                    } catch (Throwable e) {
                        ErrorLogger.log("ParseService", e);
                    }
                    // The backend's address is a string resource beside the ids. initialize(Configuration)
                    // takes the local datastore switch from the Configuration, so it is set there too.
                    Parse.initialize(new Parse.Configuration.Builder(application)
                            .applicationId(appId)
                            .clientKey(clientKey)
                            .server(application.getResources().getString(AppResources.StringIds.parseServer))
                            .enableLocalDataStore()
                            .build());

                    ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                    // save() blocks until the installation is stored; if it fails, the outer catch
                    // logs the error and the config request is skipped.
                    installation.save();

                    // Only the exact text "true" enables the config fetch; with the literal on the
                    // left, a null setting simply counts as false.
                    if ("true".equals(AppSettings.getString(application, "com.dratevan.hasconfig"))) {
                        ParseConfig.getInBackground(new ConfigCallback() {
                            @Override
                            public void done(ParseConfig config, ParseException e) {
                            }
                        });
                    }
                } catch(Throwable e) {
                    // This catch covers the resource lookups, initialize and save, so the app
                    // keeps running with Parse set up partly or not at all.
                    ErrorLogger.log("ParseService", e);
                }

                return null;
            }
        }.execute();
    }
}
