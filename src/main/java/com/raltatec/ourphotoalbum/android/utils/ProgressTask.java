/*
 * Runnable meant for the UI thread. Each run refreshes the progress dialog's message; once done is
 * set and the dialog is showing, it appends a completion note, dismisses the dialog and shows an
 * alert whose OK button finishes the activity.
 */
package com.raltatec.ourphotoalbum.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.raltatec.ourphotoalbum.AppUtils;

public final class ProgressTask implements Runnable {

	boolean done;
	Activity activity;
	String message;
	/**
	 * Must be assigned before run, since both branches dereference it.
	 */
	ProgressDialog progressDialog;
	String title;
	private boolean finishOnDismiss;

	public ProgressTask(Activity activity, final String title) {
		this.activity = activity;
		this.title = title;
		this.finishOnDismiss = true;
		message = "";
	}

	@Override
	public final void run() {
		if (done && progressDialog.isShowing()) {
			message += "\n\nDone";
			progressDialog.setMessage(message);
			AppUtils.dismissDialogSafely(progressDialog);
			new AlertDialog.Builder(activity).setTitle(title)
					.setMessage(message)
					.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(DialogInterface dialog, int which) {
							if (finishOnDismiss) activity.finish();
						}
					})
					.show();
		} else {
			progressDialog.setMessage(message);
		}
	}
}
