/*
 * Chooses where the app goes at launch and brings picked images back into it. routeStartup tracks
 * the app opening when SdkSupport.supported is set. If neither a stored current image nor the
 * skipIntro preference exists, it handles the launching intent's action or opens the intro.
 * Results from image sources come back through onActivityResult, and the matching SourceHandler
 * processes them; a successful result opens the editor through launchNextScreen. onStart resumes
 * the image source view and loads house ads. On the first start only, it also loads the stored or
 * default photo and then shows gesture help.
 */
package com.dratevan.base.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.dratevan.base.AdHandler;
import com.dratevan.base.AppConfig;
import com.dratevan.base.AppResources;
import com.dratevan.base.SdkSupport;
import com.dratevan.base.controls.HouseadsView;
import com.dratevan.base.controls.ImageSourceView;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.helpers.GestureHelp;
import com.dratevan.base.helpers.MemoryUtils;
import com.dratevan.base.helpers.PhotoLoader;
import com.dratevan.base.helpers.StringUtils;
import com.dratevan.base.sources.SourceException;
import com.dratevan.base.sources.SourceHandler;
import com.dratevan.base.sources.SourceHost;
import com.dratevan.base.sources.SourceType;
import com.parse.ParseAnalytics;

import java.util.Locale;

public final class StartActivity extends BaseActivity implements SourceHost {

    /**
     * Set by source handlers through the SourceHost setter, kept across recreation by the
     * instance-state methods, and cleared once the editor is launched.
     */
    private Uri sourcePhotoUri;

    /**
     * Keeps the photo load and gesture help in onStart to the first start, so later starts only
     * resume the view and reload ads.
     */
    private boolean started;

    /**
     * Setting nextScreenLaunched makes every later onStart of this activity return early, so the
     * image source view is not resumed behind the editor.
     */
    public final void launchNextScreen() {
        final Intent i = new Intent(this, AppConfig.editorActivity);
        this.sourcePhotoUri = null;
        this.nextScreenLaunched = true;
        startActivity(i);
    }

    @Override
    protected final void routeStartup() {
        setContentView(AppResources.LayoutIds.start);

        // Overwritten by the check below on every path; the initial value is never read.
        boolean introRequired = false;
        if (SdkSupport.supported) {
            try {
                ParseAnalytics.trackAppOpenedInBackground(getIntent());
            } catch (final Throwable ex) {
                ErrorLogger.log(this, ex);
            }
        }

        SharedPreferences settings = getSharedPreferences("dratevan.prefs", MODE_PRIVATE);
        // Either of these means the user has been through the app before, so startup only shows
        // the start layout set above.
        if (getFileStreamPath(".dratevan.current.bmp").exists() || settings.getBoolean("skipIntro", false)) {
            // an image is stored or the intro was skipped before
            introRequired = false;
        } else {
            // no image, the intro is shown unless the launching action says otherwise
            introRequired = true;
        }
        if (introRequired) {
            Intent originalIntent = getIntent();
            if (originalIntent != null) {
                String originalIntentAction = originalIntent.getAction();
                // The preference is committed so later launches skip the intro; this launch stays
                // on the start layout without opening the intro.
                if ("com.dratevan.base.intro.skip".equals(originalIntentAction)) {
                    settings.edit().putBoolean("skipIntro", true).commit();
                    return;
                } else if (StringUtils.isNotEmpty(originalIntentAction)) {
                    // the action may name an image source to open directly
                    final SourceType source = SourceType.fromAction(originalIntentAction);
                    // An action that names no SourceType falls through to the intro below.
                    if (source != null) {
                        MemoryUtils.trim();

                        try {
                            // The editor opens here only when prepare returns true; either way the
                            // intro is not shown.
                            if (source.getHandler().prepare(this, this)) {
                                startActivity(new Intent(this, EditorActivity.class));
                            }
                        } catch (final SourceException ex) {
                            // Unlike a failed result in onActivityResult, a failed prepare shows
                            // an error and is also logged.
                            showError(ex.getMessageResId());
                            ErrorLogger.log(this, ex);
                        }
                        return;
                    }
                }
            }

            // Reached when the intent is null, has an empty action, or has an action that matches
            // no source.
            startActivity(new Intent(getApplicationContext(), AppMainIntro.class));
            return;
        }
    }

    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode,
            final Intent imageReturnedIntent) {
        MemoryUtils.trim();

        // request codes of the image sources start at 10
        final SourceType source = SourceType.values()[requestCode - 10];
        // With requestCode 12 the source is SourceType.values()[2], the third constant, and its
        // handler then decides whether resultCode is one it processes.
        final SourceHandler handler = source.getHandler();
        // Results the handler does not accept go to the superclass unchanged and are not tracked.
        if (!handler.accepts(resultCode)) {
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
            return;
        }

        // The event action is the source's label, lowercased with each run of whitespace turned
        // into one underscore; for example, "Photo Library" becomes "photo_library".
        trackEventWithoutValue("source",
                getResources().getString(source.getLabelRes()).toLowerCase(Locale.ENGLISH)
                        .replaceAll("\\s+", "_"));

        try {
            // A SourceException here only shows a message and is not logged, and the superclass
            // still receives the result afterwards.
            if (handler.handleResult(this, this, imageReturnedIntent, resultCode)) {
                launchNextScreen();
            }
        } catch (final SourceException ex) {
            showMessage(ex.getMessageResId());
        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    @Override
    protected final void onStop() {
        super.onStop();

        ((ImageSourceView) findViewById(AppResources.ViewIds.imageSource)).pause();
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Once the editor has been launched, coming back here skips resuming, ads and photo
        // loading.
        if (nextScreenLaunched) {
            return;
        }

        ((ImageSourceView) findViewById(AppResources.ViewIds.imageSource)).resume();

        // Ads load only when the resource flag is set and the layout contains the ads view.
        if (getResources().getBoolean(AppResources.BoolIds.showHouseAds)) {
            HouseadsView ad = (HouseadsView) findViewById(AppResources.ViewIds.houseAds);
            if (ad != null) {
                ad.loadAd();
            }
        }

        if (started) {
            return;
        }
        started = true;

        // A stored image is loaded, and help is shown from the callback after loading ends; with
        // no stored image, the default photo is loaded and help is shown right after that call.
        if (PhotoLoader.exists(this, ".dratevan.current.bmp")) {
            PhotoLoader.loadThen(this, new Runnable() {
                @Override
                public void run() {
                    GestureHelp.show(StartActivity.this);
                }
            });
        } else {
            PhotoLoader.loadDefault(this);
            GestureHelp.show(this);
        }
    }

    @Override
    protected final AdHandler getAdHandler() {
        return AppConfig.adHandler;
    }

    @Override
    public final Uri getSourcePhotoUri() {
        return sourcePhotoUri;
    }

    @Override
    public final void setSourcePhotoUri(final Uri sourcePhotoUri) {
        this.sourcePhotoUri = sourcePhotoUri;
    }

    @Override
    protected final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null URI is not written, so on restore the key check leaves the field null.
        if (sourcePhotoUri != null) {
            outState.putString("sourcePhotoUri", sourcePhotoUri.toString());
        }
    }

    @Override
    protected final void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("sourcePhotoUri")) {
            this.sourcePhotoUri = Uri.parse(savedInstanceState.getString("sourcePhotoUri"));
        }
    }

    @Override
    protected final void onCacheUnavailable() {
        // Writes cacheAll to the same preferences file that holds skipIntro and commits it before
        // showing the notice.
        SharedPreferences.Editor settings = getSharedPreferences("dratevan.prefs",
                Context.MODE_PRIVATE).edit();
        settings.putBoolean("cacheAll", true);
        settings.commit();
        showMessage(AppResources.StringIds.cacheAllNotice);
    }
}
