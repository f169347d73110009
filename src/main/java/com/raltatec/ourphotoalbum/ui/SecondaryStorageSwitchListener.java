/*
 * Applies the secondary-storage switch to SdCardManager for AdvancedSettingsActivity. Turning the
 * switch on without write permission opens the permission dialog; otherwise the new state becomes
 * the storage preference.
 */
package com.raltatec.ourphotoalbum.ui;

import android.widget.CompoundButton;
import android.widget.Switch;

import com.raltatec.ourphotoalbum.android.fs.sdcard.SdCardManager;

final class SecondaryStorageSwitchListener
    implements CompoundButton.OnCheckedChangeListener {

  private final AdvancedSettingsActivity activity;
  private final Switch toggle;

  private SecondaryStorageSwitchListener(AdvancedSettingsActivity activity,
      Switch swtch) {
    this.activity = activity;
    this.toggle = swtch;
  }

  public static CompoundButton.OnCheckedChangeListener create(AdvancedSettingsActivity activity,
      Switch swtch) {
    return new SecondaryStorageSwitchListener(activity, swtch);
  }

  @Override
  public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    SdCardManager sdCardManager = SdCardManager.getInstance();
    //if checked and not permitted then request the permission
    if (isChecked && !sdCardManager.isSdWritePermitted()) {
      // The dialog callback unchecks the switch, which calls this listener again with false and
      // stores the card as not preferred.
      sdCardManager.showPermissionDialog(activity, () -> {
            toggle.setChecked(false);
        }
      );
    } else {
      sdCardManager.setPreferred(isChecked);
    }
  }
}
