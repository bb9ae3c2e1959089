package com.dratevan.base.config;

import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.config.model.SpiceConfig.SpiceConfigVersion;
import com.dratevan.base.helpers.AppSettings;
import com.dratevan.base.service.DownloadRequest;

/**
 * Keeps the editor's config current: attach queues the download of the version file, whose
 * callback fetches the config when it is newer. After detach the pending callbacks find no
 * service and do nothing.
 */
public final class SpiceManager {
    private volatile EditorActivity activity;

    public SpiceManager(final EditorActivity activity) {
        this.activity = activity;
    }

    /**
     * The version file is {@code <data host>/c/01/<package without trailing digits>.ver}, a
     * decimal number.
     */
    public final void attach() {
        final EditorActivity a = this.activity;
        final SpiceService service = getSpiceService();
        if (service != null && service.getDownloader() != null) {
            final String url = String.format("%s/c/01/%s.ver", AppSettings.getString(a, "com.dratevan.datahost"),
                    a.getPackageName().replaceFirst("\\d+$", ""));
            final DownloadRequest req = new DownloadRequest(url);
            req.callback = new ConfigVersionCallback(a, this);
            service.getDownloader().enqueue(req, null);
        }
    }

    public final void detach() {
        this.activity = null;
    }

    public final SpiceService getSpiceService() {
        final EditorActivity a = this.activity;
        return a == null ? null : a.getSpiceService();
    }

    public final SpiceConfigVersion getConfig() {
        final SpiceService service = getSpiceService();
        return service == null ? null : service.getConfig();
    }

    public final void setLastError(final Throwable error) {
        final SpiceService service = getSpiceService();
        if (service != null) {
            service.setLastError(error);
        }
    }
}
