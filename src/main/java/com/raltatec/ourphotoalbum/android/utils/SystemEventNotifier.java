package com.raltatec.ourphotoalbum.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

/**
 * Loads the callback class named in the intent, then shows a progress dialog
 * followed by a completion alert titled with the intent's title.
 */
public class SystemEventNotifier extends Activity {
	/**
	 * A class that cannot be loaded or instantiated skips both dialogs; the failure is only
	 * logged.
	 */
	private String callbackName;
	private String title;
	
	@Override
	protected void onResume() {
		super.onResume();
		title = getIntent().getStringExtra("title");
		callbackName = getIntent().getStringExtra("callback");
		Class<?> klass = null;
		Object inst = null;
		try {
			klass = getClassLoader().loadClass(callbackName);
			inst = klass.newInstance();
			
			ProgressTask task = new ProgressTask(this, title);
			task.progressDialog = ProgressDialog.show(task.activity, task.title, "", true);
			getIntent().getExtras();
			// done is set before the task runs, so run() goes straight to the completion alert
			// while the progress dialog is still showing.
			task.done = true;
			task.activity.runOnUiThread(task);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			Log.e("SYS_EVENT", "Error while loading SystemExecutor class", e);
		}
	}
}
