package com.raltatec.ourphotoalbum.ui;

import android.view.View;

/**
 * Forwards any click to LandingActivity.showWifiDisabledDialog and ignores which view was clicked,
 * so one instance can serve several views.
 */
final class LandingClickListener
  implements View.OnClickListener
{
  private final LandingActivity activity;
  
  private LandingClickListener(LandingActivity landingActivity)
  {
    activity = landingActivity;
  }
  
  public static View.OnClickListener create(LandingActivity landingActivity)
  {
    return new LandingClickListener(landingActivity);
  }
  
  @Override
  public final void onClick(View view)
  {
    LandingActivity.showWifiDisabledDialog(activity);
  }
}
