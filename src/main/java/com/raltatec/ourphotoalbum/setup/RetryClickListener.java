/*
 * Retry button listener for the Wifi-off dialog: it posts CheckSetupRunnable on the activity's
 * handler, so the device id check runs again 100 ms later.
 */
package com.raltatec.ourphotoalbum.setup;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener
{
	private final IntroActivity activity;

	private RetryClickListener( IntroActivity activity )
	{
		this.activity = activity;
	}

	public static DialogInterface.OnClickListener create( IntroActivity activity )
	{
		return new RetryClickListener( activity );
	}

	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		activity.handler.postDelayed( CheckSetupRunnable.create( activity ), 100 );
	}
}
