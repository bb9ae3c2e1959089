package com.dratevan.base.service;

/**
 * Told by the Downloader when a queued request has been fetched; state is that DownloadRequest.
 */
public interface DownloadCallback {

    void onDownloadComplete(Object state) throws Throwable;

    /**
     * The name failures of this callback are logged under.
     */
    String getCallbackName();
}
