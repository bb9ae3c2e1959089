package com.dratevan.base.activities;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.helpers.MemoryUtils;

import java.util.Locale;

/**
 * Base activity that switches the default locale to a standard Chinese variant, releases view
 * drawables on destroy and requests a 32-bit window format.
 */
public abstract class PatchedActivity extends TrackedActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Locale targetLocale = null;
            // check if the locale includes a Chinese language specification
            final String localeCode = Locale.getDefault().toString().toLowerCase(Locale.ENGLISH);
            if (localeCode.startsWith("zh")) {
                // Locale.toString gives forms such as "zh_TW", or "zh_HK_#Hant" for script
                // variants, which lowercase to "zh_tw" and "zh_hk_#hant". Any other "zh" code,
                // such as "zh_cn" or "zh_sg", falls to simplified.
                if (localeCode.endsWith("tw") // traditional chars: TW
                        || localeCode.endsWith("mo") // traditional chars: Macau
                        || localeCode.endsWith("hk") // traditional chars: Hong Kong
                        || localeCode.endsWith("hant")) { // traditional (base language)
                    // targetLocale stays null when the default already matches, so the
                    // configuration is not rewritten.
                    if (!Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)) {
                        targetLocale = Locale.TRADITIONAL_CHINESE;
                    }
                } else {
                    if (!Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
                        targetLocale = Locale.SIMPLIFIED_CHINESE;
                    }
                }
            }
            if (targetLocale != null) {
                // apply the Chinese locale only if the system provides it
                boolean localeExists = false;
                // The match is exact: an available locale with the same language but another
                // country does not count.
                for (final Locale locale : Locale.getAvailableLocales()) {
                    if (locale.equals(targetLocale)) {
                        localeExists = true;
                        break;
                    }
                }
                if (localeExists) {
                    // The default is set before the resources are updated, so later
                    // Locale.getDefault() calls agree with the loaded resources.
                    Locale.setDefault(targetLocale);
                    final Configuration config = new Configuration();
                    config.locale = targetLocale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                }
            }
        } catch (final Throwable ex) {
            // Any failure while adjusting the locale is logged and creation continues, so the
            // keep-alive step below still runs.
            ErrorLogger.log("PatchedActivity", ex);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // disable HTTP keep-alive on old API levels
            System.setProperty("http.keepAlive", "false");
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void startManagingCursor(final Cursor cursor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // cursors are only managed by the activity below API level 11
            super.startManagingCursor(cursor);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs once the window exists, so the format applies to the attached window.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // release drawables and views of the content tree
        View root = findViewById(android.R.id.content);
        if (root != null) {
            unbindDrawables(root);
        }

        // Memory is trimmed only after the view tree has let go of its drawables.
        MemoryUtils.trim();
    }

    /**
     * Works depth-first. The background callback is cleared first, then all children are visited,
     * and only then are the children detached. AdapterView children are visited but never removed.
     */
    private void unbindDrawables(final View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            // Children are removed only after this loop, so the indices stay valid while it runs.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            if (view instanceof AdapterView) {
                // removeAllViews is disallowed for AdapterView
            } else {
                try {
                    ((ViewGroup) view).removeAllViews();
                } catch (final UnsupportedOperationException ignored) {
                    // some view groups do not support removing their children
                } catch (final Throwable ex) {
                    ErrorLogger.log("PatchedActivity", ex, "unbindDrawables");
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // map Chinese locales reported on a configuration change to the standard ones; any other
        // keeps the default locale, which onCreate set to match the loaded resources
        if ("zh_CN".equals(newConfig.locale.toString())) {
            newConfig.locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("zh_TW".equals(newConfig.locale.toString())) {
            newConfig.locale = Locale.TRADITIONAL_CHINESE;
        } else {
            newConfig.locale = Locale.getDefault();
        }

        // newConfig is changed in place before super sees it.
        super.onConfigurationChanged(newConfig);
    }
}
