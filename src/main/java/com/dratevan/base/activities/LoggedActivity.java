/*
 * Every screen subclass sends create and destroy events to ErrorLogger, tagged through Named with
 * its concrete class name.
 */
package com.dratevan.base.activities;

import android.app.Activity;
import android.os.Bundle;

import com.dratevan.base.Named;
import com.dratevan.base.helpers.ErrorLogger;

/**
 * Logs the life cycle of every screen under the screen's name.
 */
public abstract class LoggedActivity extends Activity implements Named {

    @Override
    public String getName() {
        // getSimpleName reports the runtime subclass, e.g. EditorActivity rather than
        // LoggedActivity.
        return getClass().getSimpleName();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorLogger.logEvent(this, "create");
    }

    @Override
    protected void onDestroy() {
        ErrorLogger.logEvent(this, "destroy");
        super.onDestroy();
    }
}
