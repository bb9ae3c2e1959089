package com.dratevan.base.service;

import com.dratevan.base.tasks.CancelToken;

/**
 * One file to fetch. After the fetch, content holds the body, destPath a temporary file with the
 * same bytes and fileName the last segment of url, the name to keep it under.
 */
public final class DownloadRequest {
    public final String url;
    public byte[] content;
    public String fileName;
    public String destPath;
    /** Given back to the callback with the request, e.g. the view to reload. */
    public Object tag;
    public DownloadCallback callback;

    int priority;
    long sequence;
    CancelToken cancelToken;

    public DownloadRequest(final String url) {
        this.url = url;
    }

    /**
     * Queued requests with a higher priority run first; equal ones in the order they were queued.
     */
    public final void setPriority(final int priority) {
        this.priority = priority;
    }
}
