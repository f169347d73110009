/*
 * RecyclerView adapter listing the shooters of a Shooter-to-DeviceCompletion map with each one's
 * sync status and, for connected devices, a download progress line. The list is filled once from
 * the map's keys in the constructor, while bindShooter reads the map at bind time, so status
 * changes in the map show on the next bind.
 */
package com.raltatec.ourphotoalbum.sync.status;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.share.DeviceCompletion;
import com.raltatec.ourphotoalbum.ui.shooters.list.ShooterAdapter;

import java.util.ArrayList;
import java.util.Map;

public final class ShooterShareAdapter extends ShooterAdapter {
    private Map<Shooter, DeviceCompletion> statusData;

    public ShooterShareAdapter(Context context, Map<Shooter, DeviceCompletion> statusData) {
        // The base adapter starts with an empty list, which is then filled from the map keys
        // below.
        super(new ArrayList<>(), context, false);
        this.statusData = statusData;
        ArrayList<Shooter> shooterList = new ArrayList<>();
        shooterList.addAll(statusData.keySet());
        shooters.addAll(shooterList);
    }


    @Override
    public void bindExtras(ShooterViewHolder viewHolder) {
        // This list has no connect action, so the button is hidden.
        viewHolder.connectButton.setVisibility(View.GONE);
    }

    /**
     * Profiles are not opened from this list
     */
    @Override
    public void openProfile(ShooterViewHolder holder) {
    }

    @Override
    public void bindShooter(ShooterViewHolder viewHolder, int position) {
        // The base binds the shooter first; this sets viewHolder.shooter, which is used as the map
        // key below.
        super.bindShooter(viewHolder, position);
        viewHolder.name.setText(viewHolder.name.getText());
        DeviceCompletion completion = statusData.get(viewHolder.shooter);
        if (completion != null) {
            viewHolder.status.setText(completion.syncStatus);
            if (completion.connected && completion.name != null) {
                viewHolder.mac.setVisibility(View.VISIBLE);
                // The MAC field is shown but left blank while progress is displayed.
                viewHolder.mac.setText("");
                viewHolder.syncId.setVisibility(View.VISIBLE);
                String shownName = completion.name;
                if (completion.name.contains("/")) {
                    // The cut starts at the last slash, so it keeps the slash: "a/b/c.jpg" becomes
                    // "/c.jpg".
                    shownName = shownName.substring(shownName.lastIndexOf("/"));
                }
                // E.g. "Downloaded 40% at <rate> of /c.jpg", with the rate inserted as
                // DeviceCompletion holds it.
                viewHolder.syncId.setText("Downloaded "
                        + completion.filePercent + "% at " + completion.rate + " of " + shownName);
            }
        }
        // The status view is made visible even when the shooter has no entry in the map.
        viewHolder.status.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder must be a ShooterViewHolder, or the cast throws.
        bindShooter((ShooterViewHolder) holder, position);
    }
}
