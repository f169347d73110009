/*
 * Lists shooters in item_device_list rows and keeps a multi-selection in selectedShooters, toggled
 * by tapping a row. getView fills each row's name, initials and optional Wi-Fi device name, then
 * calls updateSelectionBox to style the row's selection_box from the current selection; membership
 * is tested through List.contains, so Shooter.equals decides it.
 */
package com.raltatec.ourphotoalbum.ui.trips.create;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.ui.ProfileCircle;
import com.raltatec.ourphotoalbum.db.model.Shooter;

import java.util.ArrayList;
import java.util.List;

public final class ShooterListAdapter extends ArrayAdapter<Shooter> {
  /**
   * Starts empty and holds each selected shooter once, because a tap removes a shooter already
   * present and adds it otherwise.
   */
  List<Shooter> selectedShooters;

  public ShooterListAdapter(Context context, List<Shooter> shooters) {
    super(context, R.layout.item_device_list, shooters);
    selectedShooters = new ArrayList<Shooter>();
  }

  final void updateSelectionBox(View view, Shooter shooter) {
    final TextView nameText = view.findViewById(R.id.name);
    final ProfileCircle initials = view.findViewById(R.id.initials);
    // Both branches set background, text color, circle and check mark, so a recycled row never
    // keeps the styling of the shooter it showed before.
    if (!selectedShooters.contains(shooter)) {
      view.setBackground(null);
      // Alpha 0xB3 makes the name about 70% opaque white for unselected rows.
      nameText.setTextColor(Color.parseColor("#B3FFFFFF"));
      initials.setBG(1);
      view.findViewById(R.id.checked).setVisibility(View.INVISIBLE);
      return;
    } else {
      view
          .setBackground(
              getContext()
                  .getResources()
                  .getDrawable(R.drawable.shape_selection_rectangle));
      nameText.setTextColor(Color.WHITE);
      initials.setBG(0);
      view.findViewById(R.id.checked).setVisibility(View.VISIBLE);
      return;
    }
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup container) {
    View v = convertView;
    if (v == null) {
      v = LayoutInflater.from(getContext()).inflate(R.layout.item_device_list, container, false);
    }
    View rootView = v;
    TextView deviceName = v.findViewById(R.id.name);
    Shooter shooter = getItem(position);
    String name = shooter.getDisplayName();
    deviceName.setText(name);
    ProfileCircle initials = v.findViewById(R.id.initials);
    initials.setText(name);
    TextView deviceNameView = v.findViewById(R.id.device_name);
    // A null or empty Wi-Fi name hides the line with GONE, so it takes no space.
    if (shooter.getWifiDeviceName() == null || shooter.getWifiDeviceName().isEmpty()) {
      deviceNameView.setVisibility(View.GONE);
    } else {
      deviceNameView.setText(shooter.getWifiDeviceName());
      deviceNameView.setVisibility(View.VISIBLE);
    }

    updateSelectionBox(v.findViewById(R.id.selection_box), shooter);
    // Tapping a row toggles the shooter's selection and redraws its selection box.
    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        if (selectedShooters.contains(shooter)) {
          selectedShooters.remove(shooter);
        } else {
          selectedShooters.add(shooter);
        }
        // rootView is the row bound in this call; as the listener is replaced on every bind, a
        // recycled row always toggles its current shooter.
        updateSelectionBox(rootView.findViewById(R.id.selection_box), shooter);
      }
    });
    return v;
  }
}
