/*
 * Holds process-wide, mutable hooks: the start and editor activity classes to launch, defaulting
 * to the base ones, and the two ad handlers, which stay null until Application.onCreate assigns
 * them.
 */
package com.dratevan.base;

import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.activities.StartActivity;

public final class AppConfig {

    public static Class<? extends StartActivity> startActivity = StartActivity.class;
    public static Class<? extends EditorActivity> editorActivity = EditorActivity.class;

    public static AdHandler adHandler = null;
    public static AdHandler videoAdHandler = null;
}
