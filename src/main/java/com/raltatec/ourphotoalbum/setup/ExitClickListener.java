/*
 * Dialog button listener that closes the intro activity; it backs the Exit button of the Wifi-off
 * dialog, next to Retry, shown when no device id exists.
 */
package com.raltatec.ourphotoalbum.setup;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener
{
	private final IntroActivity activity;

	private ExitClickListener( IntroActivity activity )
	{
		this.activity = activity;
	}

	public static DialogInterface.OnClickListener create( IntroActivity activity )
	{
		return new ExitClickListener( activity );
	}

	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		activity.finish();
	}
}
