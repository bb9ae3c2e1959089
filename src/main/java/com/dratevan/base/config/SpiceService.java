/*
 * Supplies the images of the first group of the current SpiceConfigVersion: start creates the
 * ImageLoader, Downloader and SpiceManager, and stop saves unlocks and tears them down. A drawable
 * is decoded locally when its file exists; otherwise a placeholder is returned and a download is
 * queued, whose completion moves the file into the cache and redraws the waiting ImageView.
 * fetchItem instead downloads synchronously with retries, and resolveItem and releaseItem create
 * and delete decrypted copies. Per-index unlock times, persisted under the config key, decide
 * between full and preview images and expire after an hour.
 */
package com.dratevan.base.config;

import android.app.Activity;
import android.backport.webp.WebPFactory;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import com.dratevan.base.AppResources;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.config.model.SpiceConfig.SpiceConfigGroup;
import com.dratevan.base.config.model.SpiceConfig.SpiceConfigItem;
import com.dratevan.base.config.model.SpiceConfig.SpiceConfigVersion;
import com.dratevan.base.helpers.AI;
import com.dratevan.base.helpers.AesStreamCipher;
import com.dratevan.base.helpers.CacheFileUtils;
import com.dratevan.base.helpers.CloseHelper;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.helpers.FileHelper;
import com.dratevan.base.helpers.MemoryUtils;
import com.dratevan.base.helpers.StringUtils;
import com.dratevan.base.service.ActivityHost;
import com.dratevan.base.service.DownloadCallback;
import com.dratevan.base.service.DownloadRequest;
import com.dratevan.base.service.Downloader;
import com.dratevan.base.tasks.CancelToken;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("WeakerAccess")
public final class SpiceService extends ActivityHost<EditorActivity> implements DownloadCallback {
    private Downloader downloader;
    private ImageLoader imageLoader;
    /**
     * Null until setConfig is called; item lookups return null or 0 until then.
     */
    private SpiceConfigVersion config;
    private Throwable lastError;
    private SpiceManager manager;
    /**
     * Unlock time per item index, saved and restored under config.key.
     */
    private AI unlockedTimes = new AI();

    public SpiceService(EditorActivity e) {
        super(e);
    }

    /**
     * Synchronized with stop. An IOException while creating the ImageLoader aborts start as an
     * unchecked RuntimeException before the downloader or manager exist; unlocks are restored here
     * when a config was set before start.
     */
    public final synchronized void start(Context context) {
        EditorActivity activity = this.getActivity();
        try {
            this.imageLoader = new ImageLoader(context);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        if (this.config != null) {
            this.restoreUnlocks(activity, this.config);
        }
        this.downloader = new Downloader(activity);
        this.downloader.start(context, null);

        this.manager = new SpiceManager(activity);
        this.manager.attach();
        ErrorLogger.logEvent(this, "started");
    }

    public final synchronized void stop(Context context) {
        this.saveUnlocks(context);
        // Each field is cleared before its stop or detach call, so getDownloader returns null once
        // stopping begins.
        Downloader d = this.downloader;
        if (d != null) {
            this.downloader = null;
            d.stop(context, null);
        }
        SpiceManager m = this.manager;
        if (m != null) {
            this.manager = null;
            m.detach();
        }
        this.imageLoader = null;
        ErrorLogger.logEvent(this, "stopped");
    }

    public final void flush(Context context) {
        ErrorLogger.logEvent(this, "flush");
        this.saveUnlocks(context);
    }

    /**
     * Persists only when a config exists, because its key names the storage; otherwise unsaved
     * unlocks are only logged. IOExceptions are logged, not thrown.
     */
    private void saveUnlocks(Context context) {
        if (this.config != null) {
            try {
                AI.save(context, this.config.key, this.unlockedTimes);
            } catch (IOException e) {
                ErrorLogger.logError(this, e);
            }
        } else {
            if (this.unlockedTimes != null && this.unlockedTimes.size() > 0) {
                ErrorLogger.log(this, "config was null during stop but allowed items are not!");
            }
        }
    }

    public final int getItemCount() {
        SpiceConfigGroup grp = this.getFirstGroup();
        return grp == null ? 0 : grp.items.length;
    }

    /**
     * Only groups[0] is ever used; with no config or an empty groups array every item lookup
     * yields null.
     */
    private SpiceConfigGroup getFirstGroup() {
        SpiceConfigGroup grp = null;
        if (this.config != null && this.config.groups.length > 0) {
            grp = this.config.groups[0];
        }
        return grp;
    }

    public final SpiceConfigItem getItem(int index) {
        SpiceConfigItem item = null;
        SpiceConfigGroup grp = this.getFirstGroup();
        // An index at or past the end returns null rather than throwing.
        if (grp != null && index < grp.items.length) {
            item = grp.items[index];
        }
        return item;
    }

    /**
     * An OutOfMemoryError on the first decode triggers MemoryUtils.freeMemory and one retry; a
     * second OutOfMemoryError propagates to the caller.
     */
    public final Drawable loadDrawable(Context context, View imageView, int index) {
        Drawable d;
        try {
            d = this.createDrawable(context, imageView, index, this.isUnlocked(index));
        } catch (OutOfMemoryError ex) {
            MemoryUtils.freeMemory();
            d = this.createDrawable(context, imageView, index, this.isUnlocked(index));
        }
        return d;
    }

    public final void unlock(int index) {
        ErrorLogger.log(this, "unlocked %d", index);
        // The current time is recorded so isUnlocked can expire the unlock an hour later;
        // unlocking again restarts the hour.
        this.unlockedTimes.put(index, System.currentTimeMillis());
    }

    public final boolean isUnlocked(int index) {
        boolean unlocked;
        if (this.unlockedTimes != null) {
            Long time = this.unlockedTimes.get(index);
            if (time != null) {
                // an unlock expires after one hour
                if (System.currentTimeMillis() > time + DateUtils.HOUR_IN_MILLIS) {
                    this.unlockedTimes.remove(index);
                    unlocked = false;
                } else {
                    unlocked = true;
                }
            } else {
                unlocked = false;
            }
        } else {
            unlocked = false;
        }
        ErrorLogger.log(this, "isUnlocked %d %b", index, unlocked);
        return unlocked;
    }

    /**
     * Always asks for the unlocked variant regardless of isUnlocked, and queues no download here;
     * null when the item or loader is missing.
     */
    public final Bitmap getItemBitmap(Context context, int index) {
        SpiceConfigItem item = this.getItem(index);
        ImageLoader loader = this.imageLoader;
        return item != null && loader != null ? loader.decodeItem(context, item, true) : null;
    }

    private Drawable createDrawable(Context context, View imageView, int index, boolean unlocked) {
        Drawable result;
        SpiceConfigItem item = this.getItem(index);
        ImageLoader loader = this.imageLoader;
        if (item != null && loader != null) {
            Bitmap bitmap = loader.decodeItem(context, item, unlocked);
            if (bitmap != null) {
                result = new BitmapDrawable(context.getResources(), bitmap);
            } else {
                // not available locally: show the placeholder and download the image
                result = context.getDrawable(AppResources.Drawables.placeholder);
                // grp is non-null here because getItem only returns an item when the first group
                // exists.
                SpiceConfigGroup grp = this.getFirstGroup();
                String fileName;
                String format;
                // When WebPFactory.IS_SUPPORTED is set, the webp names and the group's webp format
                // are used; otherwise the png ones are. The format is a String.format pattern that
                // takes the file name.
                if (WebPFactory.IS_SUPPORTED) {

                    fileName = unlocked ? item.webpFull : item.webpPreview;
                    format = grp.webpFormat;
                } else {
                    fileName = unlocked ? item.pngFull : item.pngPreview;
                    format = grp.pngFormat;
                }

                String url = String.format(format, fileName);

                // With this service as callback, onDownloadComplete moves the file into the cache,
                // and the ImageTarget tag lets it redraw the view; views that are not ImageViews
                // keep the placeholder with no redraw.
                DownloadRequest req = new DownloadRequest(url);
                req.callback = this;
                if (imageView instanceof ImageView) {
                    ImageTarget target = new ImageTarget();
                    target.index = index;
                    target.setImageView((ImageView) imageView);
                    req.tag = target;
                }
                this.downloader.enqueue(req, null);
            }
        } else {
            result = context.getDrawable(AppResources.Drawables.placeholder);
        }
        return result;
    }

    /**
     * Encrypted items are decrypted once with the config key and the item's IV, and the copy is
     * reused until releaseItem; plain items just point decodedFile at file. A config must be set
     * for encrypted items.
     */
    public final void resolveItem(Context context, ConfigItem item) throws IOException, CloseHelper.NetworkException, InterruptedException {
        if (item.encrypted) {
            if (item.decodedFile == null) {
                AesStreamCipher cipher = new AesStreamCipher(this.config.key);
                item.decodedFile = cipher.decryptFile(context, item.file, item.iv);
            }
        } else {
            item.decodedFile = item.file;
        }
    }

    /**
     * Only decrypted copies of encrypted items are deleted, so an unencrypted item's own file,
     * which decodedFile points to, stays in place. Deletion errors are ignored and decodedFile is
     * cleared either way, so the next resolveItem decrypts again.
     */
    public static void releaseItem(ConfigItem item) {
        if (item != null) {
            if (item.encrypted) {
                if (item.decodedFile != null) {
                    File file = item.decodedFile;
                    try {
                        FileHelper.deleteFile(file);
                    } catch (Throwable e) {
                        // ignore
                    }
                    item.decodedFile = null;
                }
            }
        }
    }

    /**
     * Blocks the calling thread and returns a ConfigItem whose file exists, or null when
     * cancelled, when the item is unknown, or when the download fails with a non-network error,
     * which is logged rather than thrown. InterruptedException is rethrown; progress strings are
     * reported on the token.
     */
    public final ConfigItem fetchItem(Context context, int index, CancelToken cancelToken) throws InterruptedException {
        ConfigItem target = null;
        boolean canceled = cancelToken != null && cancelToken.isCancelled();
        if (!canceled) {
            SpiceConfigItem item = this.getItem(index);
            if (item != null) {
                if (cancelToken != null) {
                    cancelToken.setStatus(AppResources.StringIds.loading);
                }
                SpiceConfigGroup grp = this.getFirstGroup();
                // try to find a local file
                target = this.imageLoader.prepareItem(context, item, false, false);
                // A missing local file triggers a synchronous download whose URL is built from
                // target.key, not from the item's webp or png names.
                if (target.file == null || !target.file.exists()) {
                    if (cancelToken != null) {
                        cancelToken.setStatus(AppResources.StringIds.downloading);
                    }
                    String url;
                    // A WebP item is fetched through the webp format, any other through the png
                    // format. The key fills the pattern.
                    if (target.webp) {
                        url = String.format(grp.webpFormat, target.key);
                    } else {
                        url = String.format(grp.pngFormat, target.key);
                    }
                    DownloadRequest req = new DownloadRequest(url);
                    try {
                        // Loops until a download succeeds: errors whose class is in the java.net
                        // package wait 5 s and retry at priority 1 with no retry limit, while any
                        // other error leaves the loop through the outer catch.
                        while (true) {
                            try {
                                if (cancelToken != null) {
                                    cancelToken.setStatus(AppResources.StringIds.downloading);
                                }
                                this.downloader.download(req, cancelToken);
                            } catch (Throwable e) {
                                // retry on network errors only
                                String excName = e.getClass().getName();
                                if (!excName.startsWith("java.net")) {
                                    throw e;
                                }
                                if (cancelToken != null) {
                                    cancelToken.setStatus(AppResources.StringIds.retrying);
                                }
                                req.setPriority(1);
                                Thread.sleep(5000);
                                continue;
                            }
                            if (cancelToken != null) {
                                cancelToken.setStatus(AppResources.StringIds.downloaded);
                            }
                            // The finished download is moved from its temporary destPath to the
                            // cache file named by fileName, where the second prepareItem call
                            // finds it.
                            File src = new File(req.destPath);
                            File dest = CacheFileUtils.getCacheFile(context, req.fileName);
                            FileHelper.moveFile(src, dest);
                            // wait some, then call prepareItem again (this time it will find the file)
                            Thread.sleep(100);
                            // A cancellation noticed after the move returns null, though the
                            // downloaded file stays in the cache.
                            if (cancelToken != null && cancelToken.isCancelled()) {
                                return null;
                            }
                            target = this.imageLoader.prepareItem(context, item, false, false);
                            break;
                        }
                    } catch (InterruptedException e) {
                        throw e;
                    } catch (Throwable e) {
                        ErrorLogger.logError(this, e);
                    }
                }

                // validate result
                if (target.file == null || !target.file.exists()) {
                    target = null;
                }
            }
        }
        return target;
    }

    @Override
    public final void onDownloadComplete(Object state) throws Throwable {
        DownloadRequest req = (DownloadRequest) state;
        Activity activity = this.getActivity();
        if (activity != null) {
            File from = new File(req.destPath);
            File to = CacheFileUtils.getCacheFile(activity, req.fileName);
            FileHelper.moveFile(from, to);
            Object tag = req.tag;
            if (tag != null) {
                if (tag instanceof ImageTarget) {
                    final ImageTarget target = (ImageTarget) tag;
                    final ImageView view = target.getImageView();
                    if (view != null) {
                        // trigger reload, give some delay to allow file release!
                        view.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                // loadDrawable now finds the cached file, so the view gets the
                                // real bitmap instead of the placeholder; unlock state is checked
                                // again at this moment.
                                Drawable d = SpiceService.this.loadDrawable(activity, view, target.index);
                                view.setImageDrawable(d);
                            }
                        }, 100);
                    }
                }
            }
        }
    }

    public final SpiceConfigVersion getConfig() {
        return this.config;
    }

    /**
     * A non-null config clears lastError and restores unlocks, while a null one still refreshes
     * the toolbar; the loader only receives the config while a non-finishing activity exists.
     */
    public final void setConfig(SpiceConfigVersion config) {
        EditorActivity activity = this.getActiveActivity();
        this.config = config;
        if (config != null) {
            this.lastError = null;
            this.restoreUnlocks(activity, config);
        }
        if (activity != null && !activity.isFinishing()) {
            activity.refreshBottomToolbar();
            // the loader exists only between start and stop
            if (imageLoader != null) {
                imageLoader.setConfig(config);
            }
        }
    }

    /**
     * Stored unlocks are loaded only when none are held in memory, so unlocks made before a config
     * arrived are kept, not overwritten.
     */
    private void restoreUnlocks(EditorActivity activity, SpiceConfigVersion config) {
        if (activity == null) {
            ErrorLogger.log(this, "activity is null, cannot deserialize");
        } else if (config == null) {
            ErrorLogger.log(this, "config is null, cannot deserialize");
        } else if (this.unlockedTimes == null || this.unlockedTimes.size() == 0) {
            this.unlockedTimes = AI.restore(activity, config.key);
        }
    }


    public final Throwable getLastError() {
        return lastError;
    }

    public final void setLastError(Throwable lastError) {
        this.lastError = lastError;
    }

    @Override
    public final String getCallbackName() {
        return "SpiceService";
    }

    public final Downloader getDownloader() {
        return downloader;
    }

    /**
     * Besides counting, this queues a download for each missing file. Full images are checked in a
     * first pass and previews in a second, so one item can count twice; e.g. 3 items with 2 full
     * images and 1 preview missing return 3. Returns 0 while any dependency is missing.
     */
    public final int countMissingItems() {
        Activity activity = this.getActivity();
        SpiceConfigGroup group = this.getFirstGroup();
        ImageLoader loader = this.imageLoader;
        Downloader downloader = this.downloader;
        int ret = 0;
        if (activity != null && group != null && loader != null && downloader != null) {
            SpiceConfigItem[] items = group.items;
            for (SpiceConfigItem item : items) {
                ret = queueDownload(activity, downloader, group, item, false, ret);
            }
            for (SpiceConfigItem item : items) {
                ret = queueDownload(activity, downloader, group, item, true, ret);
            }
        }
        return ret;
    }

    /**
     * ret is the running total, returned one higher when this file is missing. The queued request
     * has no tag, so its completion only moves the file into the cache.
     */
    private int queueDownload(Activity activity, Downloader downloader, SpiceConfigGroup group, SpiceConfigItem item, boolean thumbnail, int ret) {
        ConfigItem cfg = this.imageLoader.prepareItem(activity, item, thumbnail, false);
        if (!cfg.file.exists()) {
            ret++;
            String url;

            if (thumbnail) {
                // Previews depend on WebPFactory.IS_SUPPORTED alone, unlike full images, which
                // also need a webpName.
                url = WebPFactory.IS_SUPPORTED ? String.format(group.webpFormat, item.webpPreview) : String.format(group.pngFormat, item.pngPreview);
            } else {
                // Full images use webp only when WebPFactory.IS_SUPPORTED is set and the item has a
                // webpName. Otherwise they use png.
                url = WebPFactory.IS_SUPPORTED && StringUtils.hasText(item.webpName) ? String.format(group.webpFormat, item.webpName) : String.format(group.pngFormat, item.pngName);
            }
            DownloadRequest req = new DownloadRequest(url);
            req.callback = this;

            downloader.enqueue(req, null);
        }
        return ret;
    }
}
