package com.raltatec.ourphotoalbum.ui;

/**
 * Captures the activity and flag now so that LandingActivity.updateSyncNotification runs later, on
 * whichever thread runs this Runnable.
 */
final class LandingActivityRunnable
  implements Runnable
{
  private final LandingActivity activity;
  private final boolean enabled;
  
  private LandingActivityRunnable(LandingActivity landingActivity, boolean enabled)
  {
    activity = landingActivity;
    this.enabled = enabled;
  }
  
  public static Runnable create(LandingActivity landingActivity, boolean enabled)
  {
    return new LandingActivityRunnable(landingActivity, enabled);
  }
  
  @Override
  public final void run()
  {
    LandingActivity.updateSyncNotification(activity, enabled);
  }
}
