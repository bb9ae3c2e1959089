package com.dratevan.base.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.dratevan.base.AdHandler;
import com.dratevan.base.AppResources;

/**
 * Screen base: builds the screen in routeStartup, tells the screen when no cache folder can be
 * had, and drives the screen's ad handler (banner on create, resume and pause).
 */
public abstract class BaseActivity extends PatchedActivity {

    protected boolean nextScreenLaunched;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeStartup();
        if (getExternalCacheDir() == null
                && !getSharedPreferences("dratevan.prefs", MODE_PRIVATE).getBoolean("cacheAll", false)) {
            onCacheUnavailable();
        }
        final AdHandler handler = getAdHandler();
        if (handler != null && findViewById(AppResources.ViewIds.bannerContainer) != null) {
            handler.showBanner(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final AdHandler handler = getAdHandler();
        if (handler != null) {
            handler.resume(this);
        }
    }

    @Override
    protected void onPause() {
        final AdHandler handler = getAdHandler();
        if (handler != null) {
            handler.pause(this);
        }
        super.onPause();
    }

    /**
     * Sets the screen's content; called once from onCreate.
     */
    protected abstract void routeStartup();

    /**
     * The ad handler of this screen, or null for a screen without ads.
     */
    protected AdHandler getAdHandler() {
        return null;
    }

    /**
     * Called on create when the device has no external cache folder.
     */
    protected void onCacheUnavailable() {
    }

    public void showError(final int messageId) {
        new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showMessage(final int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * Throws ActivityNotFoundException when nothing can open the url.
     */
    public void openUrl(final String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
