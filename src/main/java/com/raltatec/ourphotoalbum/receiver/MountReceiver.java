/*
 * Handles storage mount and unmount broadcasts, plus this receiver's own cancel broadcast. On
 * mount it builds three pending intents, in the order mount, prefer, cancel, and hands them to
 * SdCardManager. The first two open the advanced settings screen with its parent stack, and the
 * third comes back to this receiver. On unmount it passes a landing screen intent to
 * SdCardManager.
 */
package com.raltatec.ourphotoalbum.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.fs.sdcard.SdCardManager;
import com.raltatec.ourphotoalbum.ui.AdvancedSettingsActivity;
import com.raltatec.ourphotoalbum.ui.LandingActivity;

public class MountReceiver extends BroadcastReceiver
{
	public static enum MountAction
	{
		mount, prefer, cancel;

		/**
		 * Each constant gets its own action string, for example the AdvancedSettingsActivity class
		 * name followed by ".sd.cancel"; onReceive matches the cancel string again.
		 */
		public String actionName = AdvancedSettingsActivity.class.getName() + ".sd." + name();
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction();
		if( Intent.ACTION_MEDIA_MOUNTED.equals( action ) )
		{
			PendingIntent mount = TaskStackBuilder.create( AppConfig.app ).addNextIntentWithParentStack( new Intent( AppConfig.app, AdvancedSettingsActivity.class ).setAction( MountAction.mount.actionName ) ).getPendingIntent( 11, PendingIntent.FLAG_UPDATE_CURRENT );
			PendingIntent prefer = TaskStackBuilder.create( AppConfig.app ).addNextIntentWithParentStack( new Intent( AppConfig.app, AdvancedSettingsActivity.class ).setAction( MountAction.prefer.actionName ) ).getPendingIntent( 13, PendingIntent.FLAG_CANCEL_CURRENT );
			Intent intentCancelSdCard = new Intent( context, MountReceiver.class );
			intentCancelSdCard.setAction( MountAction.cancel.actionName );
			// Clicking this pending intent redelivers an intent with the cancel action to this
			// receiver.
			PendingIntent cancel = PendingIntent.getBroadcast( context, 0, intentCancelSdCard, 0 );
			SdCardManager.getInstance().detectSdCard( new PendingIntent[] { mount, prefer, cancel } );
		}
		else if( Intent.ACTION_MEDIA_UNMOUNTED.equals( action ) )
		{
			PendingIntent unmount = TaskStackBuilder.create( AppConfig.app ).addNextIntentWithParentStack( new Intent( AppConfig.app, LandingActivity.class ).setAction( LandingActivity.class.getName() + ".sd.unmount" ) ).getPendingIntent( 11, PendingIntent.FLAG_CANCEL_CURRENT );
			SdCardManager.getInstance().onSdCardRemoved( unmount );
		}
		// This is a separate if, not part of the chain above, but a system media action never
		// equals the cancel string, so at most one branch runs. It removes notification id 11.
		if( MountAction.cancel.actionName.equals( action ) )
		{
			( (NotificationManager) AppConfig.app.getSystemService( Context.NOTIFICATION_SERVICE ) ).cancel( 11 );
		}
	}
}
