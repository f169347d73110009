/*
 * Applies the name typed in the edit dialog to the profile's shooter when OK is pressed. It saves
 * the shooter through the image repository's mergeShooter, tagged with this device's ID, and then
 * asks the activity to reload the screen so the new name shows.
 */
package com.raltatec.ourphotoalbum.ui.shooters.profile;

import android.content.DialogInterface;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.shooter.ShooterServiceImpl;

import java.util.Date;

final class SaveNameClickListener implements DialogInterface.OnClickListener {

    private final ShooterProfileActivity activity;
    private final TextView nameView;
    private SaveNameClickListener(ShooterProfileActivity activity, TextView nameView) {
        this.activity = activity;
        this.nameView = nameView;
    }
    final public static DialogInterface.OnClickListener create(ShooterProfileActivity activity, TextView textView) {
        return new SaveNameClickListener(activity, textView);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String name = nameView.getText().toString();
        // Only the local shooter gets its real name replaced and its version set to the current
        // time in milliseconds; for any other shooter just the alias below changes.
        if (ShooterServiceImpl.isLocalShooter(activity.shooter)) {
            activity.shooter.setName(name);
            activity.shooter.setVersion(new Date().getTime());
        }
        activity.shooter.setAlias(name);
        new ServiceLocator().getImageRepository().mergeShooter(activity.shooter, DeviceIds.getDeviceId());
        activity.refreshProfile();
    }
}
