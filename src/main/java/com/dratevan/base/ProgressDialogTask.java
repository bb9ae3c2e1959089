/*
 * AsyncTask base that shows a cancelable progress dialog for the whole task and reports start and
 * end events under a tag string resource. The activity is held weakly and fetched through
 * getActivity, which throws StaleActivityException once the activity is gone or finishing; each
 * callback here catches it and skips its work. Subclasses supply onPrepare, which runs on the main
 * thread before the background work, and onResult, which receives the result. setStatus updates
 * the dialog message from a string resource id.
 */
package com.dratevan.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dratevan.base.activities.TrackedActivity;
import com.dratevan.base.tasks.CancelToken;

import java.lang.ref.WeakReference;

public abstract class ProgressDialogTask<ActivityType extends TrackedActivity, Params, Result>
extends android.os.AsyncTask<Params, Integer, Result> implements CancelToken {

	private final String tag;
	/**
	 * Weak, so a running task does not keep a closed activity in memory.
	 */
	private final WeakReference<ActivityType> activityRef;
	private final ProgressDialog progressDialog;
	
	public ProgressDialogTask(ActivityType activity, int tagId, int messageId) {
		this.activityRef = new WeakReference<ActivityType>(activity);
		this.tag = activity.getResources().getString(tagId);
		// The dialog is shown at construction with an empty title; cancelling it cancels this
		// task.
		this.progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(messageId), false);
		this.progressDialog.setCancelable(true);
		this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel(true) may interrupt the background work; AsyncTask then calls onCancelled
				// instead of onPostExecute, so onResult does not run.
				ProgressDialogTask.this.cancel(true);				
			}
		});
	}
	
	@Override
	public final void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		final ProgressDialog dialog = progressDialog;
		// progress[0] is a string resource id, and an optional progress[1] fills its format; for
		// example, the id of "Step %d" with 2 shows "Step 2". setStatus passes only the id, so
		// that text is shown unformatted.
		if(progress != null && progress.length > 0 && dialog != null) {
            try {
                final String format = getActivity().getResources().getString(progress[0]);
                dialog.setMessage(progress.length > 1 ? String.format(format, progress[1]) : format);
            } catch (StaleActivityException ignored) {
                
            }
		}
	}

	/**
	 * If the activity is already stale, nothing from super.onPreExecute() onward runs, including onPrepare
	 * and showing the dialog.
	 */
	@Override
    public void onPreExecute() {
        try {
        	getActivity().trackEventWithoutValue(tag, "start");
            super.onPreExecute();
            onPrepare();
            progressDialog.show();
        } catch(StaleActivityException ignored) {
            
        }
    }
    
    abstract protected void onPrepare();

    @Override
    public final void onPostExecute(Result result) {
		try {
        	getActivity().trackEventWithoutValue(tag, "end");
			super.onPostExecute(result);
	        // A StaleActivityException thrown from a subclass's onResult is also caught here and
	        // ends the call silently.
	        onResult(result);
		} catch (StaleActivityException e) {
			
		} finally {
			try {
				// In finally, so the dialog is dismissed even when the activity is stale or
				// onResult throws.
				progressDialog.dismiss();
			} catch (Throwable ignored) {

			}
		}
    }
    
    abstract protected void onResult(Result result);
    
    @Override
    public final void setStatus(int message) {
    	publishProgress(message);
    }

    final protected ActivityType getActivity() {
        ActivityType activity = activityRef == null ? null : activityRef.get();
        // A missing reference, a collected activity and a finishing activity all count as stale.
        if(activity != null && !activity.isFinishing()) {
            return activity;
        }
        throw new StaleActivityException();
    }
}
