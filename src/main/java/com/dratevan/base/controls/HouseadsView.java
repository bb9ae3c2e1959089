/*
 * Promotion panel that picks one entry at random, either the current app or one of a resource list
 * of other apps, and shows its icon, description and title. loadAd must be called to fill the
 * views and attach the click handler; the constructor only inflates the layout and adds a glyph to
 * the button. The icon, description and title arrays use index 0 for the current app and list
 * index plus 1 for the others. A tap opens a URL built from string resources.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratevan.base.AppResources;
import com.dratevan.base.activities.BaseActivity;
import com.dratevan.base.activities.PatchedActivity;
import com.dratevan.base.helpers.BitmapUtils;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.helpers.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class HouseadsView extends RelativeLayout {

    private final ImageView imageView;
    private final TextView textView;
    private final Button actionButton;

    public HouseadsView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewUtils.inflate(context, AppResources.LayoutIds.houseadsLayout, this);

        imageView = (ImageView) findViewById(AppResources.ViewIds.imageView);
        textView = (TextView) findViewById(AppResources.ViewIds.textView);
        actionButton = (Button) findViewById(AppResources.ViewIds.actionButton);

        Resources resource = context.getResources();
        // The character is drawn into a bitmap and set as the button's right-hand compound
        // drawable.
        Bitmap bitmap = BitmapUtils.createTextBitmap(context, String.valueOf((char) 0x25B6));
        actionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(resource, bitmap), null);
    }

    public final void loadAd() {
        final Context context = getContext();
        Resources resources = context.getResources();
        final String currentPackage = context.getPackageName();
        // Only the last dot-separated segment of the package name is kept; the list entries below
        // are compared against it.
        final String appName = currentPackage.substring(currentPackage.lastIndexOf('.') + 1);
        Random random = new Random();
        // Reseeded from the clock on each call, so repeated loads can show different entries.
        random.setSeed(System.currentTimeMillis());
        String[] excludedPackages = resources.getString(AppResources.StringIds.excludedPackages).split(",");
        String[] packageList = resources.getStringArray(AppResources.ArrayIds.packageList);
        List<String> availablePackages = new ArrayList<String>();
        // Keeps entries that are neither this app's name nor an exact match in the comma-separated
        // exclusion string.
        for (String item : packageList) {
            if (appName.equals(item)) {
                continue;
            }
            boolean excluded = false;
            for (String excludedPackage : excludedPackages) {
                if (excludedPackage.equals(item)) {
                    excluded = true;
                    break;
                }
            }
            if (!excluded) {
                availablePackages.add(item);
            }
        }
        // Choice 0 means the current app, and 1 to n pick available package choice-1. Example:
        // three available packages give nextInt(4), and choice 2 picks the second one. With an
        // empty list the choice is always 0.
        int choice = random.nextInt(availablePackages.size() + 1);
        final String randomPackage = choice > 0 ? availablePackages.get(choice - 1) : null;
        // Resource arrays are indexed by the entry's place in the full packageList plus 1, not by
        // its place in the filtered list; an entry at index 4 uses index 5.
        final int position = choice > 0 ? Arrays.asList(packageList).indexOf(randomPackage) + 1 : 0;

        TypedArray typedArray = resources.obtainTypedArray(AppResources.ArrayIds.iconArray);
        imageView.setImageDrawable(typedArray.getDrawable(position));
        // Each TypedArray is recycled right after its one read, before the next is obtained.
        typedArray.recycle();

        typedArray = resources.obtainTypedArray(AppResources.ArrayIds.descriptionArray);
        String text = typedArray.getString(position);
        imageView.setContentDescription(text);
        textView.setText(text);
        typedArray.recycle();

        typedArray = resources.obtainTypedArray(AppResources.ArrayIds.titleArray);
        actionButton.setText(typedArray.getString(position));
        typedArray.recycle();


        // One listener serves both the button and the image, so tapping either opens the same URL.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (context instanceof PatchedActivity) {
                    Resources resources = context.getResources();
                    String url;
                    try {
                        // Other packages are addressed as "com.dratevan." plus the list entry. If
                        // building or opening the first URL throws, the fallback string pair is
                        // used instead.
                        url = position == 0 ? resources.getString(AppResources.StringIds.adMessage, currentPackage, appName) : resources.getString(AppResources.StringIds.adMessageAlt, "com.dratevan." + randomPackage, appName);
                        ((BaseActivity) context).openUrl(url);
                    } catch (Throwable ex) {
                        url = position == 0 ? resources.getString(AppResources.StringIds.adMessageFallback, currentPackage, appName) : resources.getString(AppResources.StringIds.adMessageFallbackAlt, "com.dratevan." + randomPackage, appName);
                        ((BaseActivity) context).openUrl(url);
                    }
                } else {
                    // Any context that is not a PatchedActivity opens nothing and only logs.
                    ErrorLogger.log("HA", "context is not PatchedActivity");
                }
            }
        };

        actionButton.setOnClickListener(listener);
        imageView.setOnClickListener(listener);

        // Layout is requested because the image and texts just changed and may change the panel's
        // size.
        this.requestLayout();
    }
}
