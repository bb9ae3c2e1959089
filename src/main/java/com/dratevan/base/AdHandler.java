/*
 * Ad provider contract: banner showing, keyed video showing with a watch callback, and hooks that
 * follow the activity's resume and pause.
 */
package com.dratevan.base;

import com.dratevan.base.activities.BaseActivity;

public interface AdHandler {

    void showBanner(BaseActivity activity);
    boolean showVideo(BaseActivity activity, Object key, AdCallback callback);

    void resume(BaseActivity activity);
    void pause(BaseActivity activity);
}
