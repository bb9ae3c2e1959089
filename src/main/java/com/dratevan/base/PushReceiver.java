/*
 * Parse push receiver that does nothing on unsupported API levels. On receive, it lets Parse
 * handle the push, then resets the "appversion" entry in the "spice" preferences to 0. On open, it
 * records the open with Parse analytics and starts an activity carrying the push extras. The
 * target is a view intent for the push's "uri" field or, without one, StartActivity, and from API
 * 16 it is started on top of a built back stack.
 */
package com.dratevan.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.app.TaskStackBuilder;

import com.dratevan.base.activities.StartActivity;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.helpers.StringUtils;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends ParsePushBroadcastReceiver {
	
	@Override
	protected void onPushReceive(Context context, Intent intent) {
        if(SdkSupport.supported) {
            // The preference write comes after Parse's own handling, and a failure in it is logged
            // rather than thrown.
            super.onPushReceive(context, intent);
            
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences("spice", Context.MODE_PRIVATE).edit();
                editor.putInt("appversion", 0);
                editor.commit();
            } catch (Throwable e) {
                ErrorLogger.log("com.parse.ParsePushReceiver", e);
            }
        }
	}

    @Override
    protected void onPushDismiss(Context context, Intent intent) {
        if(SdkSupport.supported) {
            super.onPushDismiss(context, intent);
        }
    }

    @Override
	public void onPushOpen(Context context, Intent intent) {
        if(SdkSupport.supported) {
            try {
                // A tracking failure is logged, so the open still goes ahead.
                ParseAnalytics.trackAppOpenedInBackground(intent);
            } catch (Throwable e) {
                ErrorLogger.log("com.parse.ParsePushReceiver", e);
            }

            String uriString = null;
            try {
                // The push payload is JSON; optString gives "" when "uri" is absent, and invalid
                // JSON leaves uriString null.
                JSONObject json = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
                uriString = json.optString("uri");
            } catch (JSONException ignored) {

            }

            Class<?> cls = getActivity(context, intent);
            Intent baseIntent = null;

            if(StringUtils.hasText(uriString)) {
                try {
                    // A URI string that cannot be turned into an intent leaves baseIntent null.
                    baseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                } catch (Throwable ignored) {

                }
            }
            if (baseIntent == null) {
                // Default target when there is no usable uri.
                baseIntent = new Intent(context, StartActivity.class);
            }

            // All extras of the push intent are passed to the target activity.
            baseIntent.putExtras(intent.getExtras());
            // android.app.TaskStackBuilder exists only from API 16, so older devices get a plain
            // new-task start instead of a built back stack.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                // The parent stack comes from the activity class that getActivity returned, with
                // the chosen intent placed on top.
                taskStackBuilder.addParentStack(cls);
                taskStackBuilder.addNextIntent(baseIntent);
                taskStackBuilder.startActivities();
            } else {
                baseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                baseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(baseIntent);
            }
        }
	}
}
