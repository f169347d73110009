package com.raltatec.ourphotoalbum.ui;

import android.content.DialogInterface;

/**
 * Forwards any button press to LandingActivity.turnOnWifiAndNotify without checking which, so
 * attach it only to the confirming button.
 */
final class LandingDialogClickListener
  implements DialogInterface.OnClickListener
{
  private final LandingActivity activity;
  
  private LandingDialogClickListener(LandingActivity landingActivity)
  {
    activity = landingActivity;
  }
  
  public static DialogInterface.OnClickListener create(LandingActivity landingActivity)
  {
    return new LandingDialogClickListener(landingActivity);
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    LandingActivity.turnOnWifiAndNotify(activity);
  }
}
