/*
 * Dialog button listener that closes the intro activity; it backs OK on the unsupported-device
 * dialog shown when Wifi is on but no device id exists.
 */
package com.raltatec.ourphotoalbum.setup;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener
{
	private final IntroActivity activity;

	private FinishClickListener( IntroActivity activity )
	{
		this.activity = activity;
	}

	public static DialogInterface.OnClickListener create( IntroActivity activity )
	{
		return new FinishClickListener( activity );
	}

	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		activity.finish();
	}
}
