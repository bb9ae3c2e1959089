/*
 * Turns the bytes of a finished download into a SpiceConfigVersion on the download thread, then
 * posts it to the UI thread, where the manager's current service adopts it and logs how many files
 * it still misses. A failure in decoding or parsing is stored on the manager and rethrown to the
 * caller of onDownloadComplete.
 */
package com.dratevan.base.config;

import com.dratevan.base.activities.BaseActivity;
import com.dratevan.base.config.model.SpiceConfig.SpiceConfigGroup;
import com.dratevan.base.config.model.SpiceConfig.SpiceConfigItem;
import com.dratevan.base.config.model.SpiceConfig.SpiceConfigVersion;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.service.ActivityCallback;
import com.dratevan.base.service.DownloadCallback;
import com.dratevan.base.service.DownloadRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Handles the downloaded config, JSON of the form
 * {@code {"version": 2, "key": "...", "groups": [{"pngFormat": "http://host/i/%s", "webpFormat": ...,
 * "items": [{"pngPreview": ..., "pngFull": ..., "pngName": ..., "webp...": ...}]}]}}.
 * The parsed config is handed to the service on the UI thread, which then queues the missing
 * files. A config that cannot be parsed is recorded as the last error.
 */
final class ConfigDownloadCallback extends ActivityCallback<BaseActivity> implements DownloadCallback {
    private final SpiceManager manager;

    public ConfigDownloadCallback(final BaseActivity activity, final SpiceManager manager) {
        super(activity);
        this.manager = manager;
    }

    @Override
    public final String getCallbackName() {
        return "SpiceConfigDownloadCallback";
    }

    @Override
    public final void onDownloadComplete(final Object state) throws Throwable {
        final DownloadRequest r = (DownloadRequest) state;
        try {
            // The bytes are decoded as UTF-8; malformed JSON or a missing required field throws a
            // JSONException, which the catch below records.
            final SpiceConfigVersion config = parse(new JSONObject(new String(r.content, StandardCharsets.UTF_8)));
            final BaseActivity activity = getActivity();
            // The service is read now and compared again on the UI thread, so a config is dropped
            // if its service was replaced or stopped before the runnable runs.
            final SpiceService service = this.manager.getSpiceService();
            // With no activity or no service, the parsed config is discarded and nothing is
            // recorded as an error.
            if (activity != null && service != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // skipped when the service was stopped in the meantime
                        if (manager.getSpiceService() == service && service.getDownloader() != null) {
                            service.setConfig(config);
                            ErrorLogger.log(ConfigDownloadCallback.this, "%d files queued", service.countMissingItems());
                        }
                    }
                });
            }
        } catch (Throwable e) {
            // Recording before rethrowing lets the manager report the failure while the download
            // code still receives the exception.
            this.manager.setLastError(e);
            throw e;
        }
    }

    private static SpiceConfigVersion parse(final JSONObject json) throws Exception {
        final SpiceConfigVersion config = new SpiceConfigVersion();
        // version and key are required: getInt and getString throw when either is absent, so the
        // whole config fails.
        config.version = json.getInt("version");
        config.key = json.getString("key");
        final JSONArray groups = json.getJSONArray("groups");
        // Arrays are sized from the JSON lengths; an empty groups array gives a config with no
        // groups and no items.
        config.groups = new SpiceConfigGroup[groups.length()];
        for (int g = 0; g < groups.length(); g++) {
            final JSONObject jg = groups.getJSONObject(g);
            final SpiceConfigGroup group = config.groups[g] = new SpiceConfigGroup();
            group.pngFormat = jg.getString("pngFormat");
            // optString with a null fallback leaves a WebP field null when it is absent, so a
            // config may carry PNG names only.
            group.webpFormat = jg.optString("webpFormat", null);
            final JSONArray items = jg.getJSONArray("items");
            group.items = new SpiceConfigItem[items.length()];
            for (int i = 0; i < items.length(); i++) {
                final JSONObject ji = items.getJSONObject(i);
                final SpiceConfigItem item = group.items[i] = new SpiceConfigItem();
                item.pngFull = ji.getString("pngFull");
                item.pngPreview = ji.getString("pngPreview");
                item.pngName = ji.getString("pngName");
                // All three WebP fields of an item are optional, while its three PNG fields must
                // be present.
                item.webpFull = ji.optString("webpFull", null);
                item.webpPreview = ji.optString("webpPreview", null);
                item.webpName = ji.optString("webpName", null);
            }
        }
        return config;
    }
}
