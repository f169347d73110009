/*
 * Runnable that runs the intro activity's support check again; RetryClickListener posts it with a
 * delay.
 */
package com.raltatec.ourphotoalbum.setup;

final class CheckSetupRunnable implements Runnable
{
	private final IntroActivity activity;

	private CheckSetupRunnable( IntroActivity activity )
	{
		this.activity = activity;
	}

	public static Runnable create( IntroActivity activity )
	{
		return new CheckSetupRunnable( activity );
	}

	@Override
	public final void run()
	{
		activity.checkSupport();
	}
}
