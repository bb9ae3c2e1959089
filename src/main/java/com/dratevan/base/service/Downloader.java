package com.dratevan.base.service;

import android.content.Context;
import android.content.Intent;

import com.dratevan.base.helpers.CacheFileUtils;
import com.dratevan.base.helpers.CloseHelper;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.tasks.CancelToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Fetches files over HTTP: queued requests one at a time on a worker thread, by priority, each
 * told to its callback; download fetches one request on the calling thread.
 */
public final class Downloader {
    private final Context context;
    private final PriorityBlockingQueue<DownloadRequest> queue = new PriorityBlockingQueue<>(16,
            new Comparator<DownloadRequest>() {
                @Override
                public int compare(final DownloadRequest a, final DownloadRequest b) {
                    return a.priority != b.priority ? Integer.compare(b.priority, a.priority) : Long.compare(a.sequence, b.sequence);
                }
            });
    private volatile Thread worker;
    private long sequence;

    public Downloader(final Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Starts the worker; a started downloader stays as it is. The intent is not used.
     */
    public final synchronized void start(final Context context, final Intent intent) {
        if (this.worker == null) {
            this.worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    runQueue();
                }
            }, "Downloader");
            this.worker.setDaemon(true);
            this.worker.start();
        }
    }

    /**
     * Drops the queued requests and ends the worker; a download under way finishes without its
     * callback being told. The intent is not used.
     */
    public final synchronized void stop(final Context context, final Intent intent) {
        final Thread t = this.worker;
        this.worker = null;
        this.queue.clear();
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * A request whose cancelToken is cancelled by the time its turn comes is skipped.
     */
    public final synchronized void enqueue(final DownloadRequest request, final CancelToken cancelToken) {
        request.sequence = this.sequence++;
        request.cancelToken = cancelToken;
        this.queue.add(request);
    }

    private void runQueue() {
        final Thread self = Thread.currentThread();
        while (this.worker == self) {
            final DownloadRequest req;
            try {
                req = this.queue.take();
            } catch (final InterruptedException e) {
                break;
            }
            try {
                if (req.cancelToken == null || !req.cancelToken.isCancelled()) {
                    download(req, req.cancelToken);
                    if (req.callback != null && this.worker == self) {
                        req.callback.onDownloadComplete(req);
                    }
                }
            } catch (final Throwable e) {
                ErrorLogger.log(req.callback != null ? req.callback.getCallbackName() : "Downloader", e, "download failed: " + req.url);
            } finally {
                // a file the callback did not take is not kept
                if (req.destPath != null) {
                    new File(req.destPath).delete();
                }
            }
        }
    }

    /**
     * Fetches request.url into request.content and a new temporary file at request.destPath.
     * Network failures throw their java.net exceptions; an answer other than 200 throws
     * IOException. A cancelled token stops it before it starts.
     */
    public final void download(final DownloadRequest request, final CancelToken cancelToken) throws IOException, InterruptedException {
        if (cancelToken != null && cancelToken.isCancelled()) {
            throw new InterruptedException("cancelled");
        }
        final HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + request.url);
            }
            final InputStream in = connection.getInputStream();
            try {
                request.content = CloseHelper.readAll(in);
            } finally {
                CloseHelper.closeQuietly(in);
            }
        } finally {
            connection.disconnect();
        }
        request.fileName = request.url.substring(request.url.lastIndexOf('/') + 1);
        final File dir = CacheFileUtils.getFile(this.context, "downloads");
        dir.mkdirs();
        final File dest = File.createTempFile("download", ".tmp", dir);
        final FileOutputStream out = new FileOutputStream(dest);
        try {
            out.write(request.content);
        } finally {
            CloseHelper.closeQuietly(out);
        }
        request.destPath = dest.getAbsolutePath();
    }
}
