/*
 * Handles a downloaded config version number: when no config is loaded or the number is newer than
 * the manager's current one, it builds the config URL for this device and queues that download on
 * the SpiceService's downloader, with ConfigDownloadCallback handling the result. Any error is
 * recorded on the SpiceManager and rethrown.
 */
package com.dratevan.base.config;

import android.util.DisplayMetrics;

import com.dratevan.base.activities.BaseActivity;
import com.dratevan.base.config.model.SpiceConfig.SpiceConfigVersion;
import com.dratevan.base.helpers.AppSettings;
import com.dratevan.base.service.ActivityCallback;
import com.dratevan.base.service.DownloadCallback;
import com.dratevan.base.service.DownloadRequest;
import com.dratevan.base.service.Downloader;

final class ConfigVersionCallback extends ActivityCallback<BaseActivity> implements DownloadCallback {

    private SpiceManager manager;

    public ConfigVersionCallback(BaseActivity activity, SpiceManager manager) {
        super(activity);
        this.manager = manager;
    }

    @Override
    public final String getCallbackName() {
        return "SpiceConfigVersionDownloadCallback";
    }

    @Override
    public final void onDownloadComplete(Object state) throws Throwable {
        DownloadRequest r = (DownloadRequest) state;
        // Cleared first so a successful check leaves no stale error; the catch below sets it again
        // on failure.
        this.manager.setLastError(null);
        String content = null;

        try {
            BaseActivity activity = this.getActivity();
            if (activity != null) {
                SpiceConfigVersion version = this.manager.getConfig();
                content = new String(r.content);
                // The body must be a plain decimal integer, decoded with the platform default
                // charset; anything else throws NumberFormatException, which the catch records and
                // rethrows.
                int fileVersion = Integer.parseInt(content);
                if (version == null || fileVersion > version.version) {
                    // download config
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Screens denser than DENSITY_DEFAULT (160 dpi) get the "h" variant and others
                    // "m"; e.g. 320 dpi gives "h", 160 dpi gives "m".
                    String size = dm.densityDpi > DisplayMetrics.DENSITY_DEFAULT ? "h" : "m";
                    // Trailing digits are stripped from the package name, so a package ending in
                    // "app12" requests the same file as one ending in "app".
                    String configUrl = String.format("%s/c/01/%s-%s.ps", AppSettings.getString(activity, "com.dratevan.datahost"),
                            activity.getPackageName().replaceFirst("\\d+$",""), size);

                    DownloadRequest req = new DownloadRequest(configUrl);
                    ConfigDownloadCallback cb = new ConfigDownloadCallback(activity, manager);
                    req.callback = cb;
                    req.setPriority(100);

                    SpiceService service = this.manager.getSpiceService();
                    // With no running service no request is queued and nothing is reported.
                    if (service != null) {
                        Downloader downloader = service.getDownloader();
                        downloader.enqueue(req, null);
                    }
                }
            }
        } catch (Throwable e) {
            this.manager.setLastError(e);
            r.fileName = null;
            throw e;
        }
    }
}
