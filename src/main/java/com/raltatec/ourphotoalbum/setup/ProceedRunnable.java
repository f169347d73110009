/*
 * Runnable that calls the intro activity's launchLanding, posted 100 ms after storage permission
 * is found granted.
 */
package com.raltatec.ourphotoalbum.setup;

final class ProceedRunnable implements Runnable
{
	private final IntroActivity activity;

	private ProceedRunnable( IntroActivity activity )
	{
		this.activity = activity;
	}

	public static Runnable create( IntroActivity activity )
	{
		return new ProceedRunnable( activity );
	}

	@Override
	public final void run()
	{
		activity.launchLanding();
	}
}
