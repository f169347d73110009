/*
 * Listener for the intro's Start button; each click runs the profile name and storage permission
 * steps from the beginning.
 */
package com.raltatec.ourphotoalbum.setup;

import android.view.View;

final class StartClickListener implements View.OnClickListener
{
	private final IntroActivity activity;

	private StartClickListener( IntroActivity activity )
	{
		this.activity = activity;
	}

	public static View.OnClickListener create( IntroActivity activity )
	{
		return new StartClickListener( activity );
	}

	@Override
	public final void onClick( View v )
	{
		activity.checkProfileAndPermissions();
	}
}
