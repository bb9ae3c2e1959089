package com.dratevan.base.activities;

import android.content.Intent;
import android.view.View;

import com.dratevan.base.AppResources;

/**
 * The intro shown on the first start; leaving it returns to the start screen with the skip
 * action, which saves that the intro was seen.
 */
public final class AppMainIntro extends BaseActivity implements View.OnClickListener {

    @Override
    protected void routeStartup() {
        setContentView(AppResources.LayoutIds.intro);
        findViewById(AppResources.ViewIds.introStart).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(this, StartActivity.class);
        intent.setAction("com.dratevan.base.intro.skip");
        // The start screen that opened the intro is replaced by the one that receives the action.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
