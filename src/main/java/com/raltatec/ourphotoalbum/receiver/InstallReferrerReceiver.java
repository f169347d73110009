/*
 * Saves the referrer extra of an incoming broadcast to default shared preferences under a fixed
 * key. It then passes the same context and intent on to the Mixpanel library's own receiver.
 */
package com.raltatec.ourphotoalbum.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class InstallReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context c, Intent i )
	{
		String referrer = i.getStringExtra( "referrer" );
		PreferenceManager.getDefaultSharedPreferences( c ).edit().putString( "com.raltatec.pref.install.referrer", referrer ).apply();
		new com.mixpanel.android.mpmetrics.InstallReferrerReceiver().onReceive( c, i );
	}
}
