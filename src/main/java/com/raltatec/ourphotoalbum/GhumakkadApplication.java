/*
 * Application entry point: it publishes itself in AppConfig.app before running initialization, so
 * static helpers and the default preferences can reach a context.
 */
package com.raltatec.ourphotoalbum;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GhumakkadApplication extends Application {

	public static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(AppConfig.app);
	}
	
	 @Override public void onCreate() { 
		super.onCreate();
		AppConfig.app = this;
		//initialize the application
		AppInitializer.onAppStart(this);
    }
}
