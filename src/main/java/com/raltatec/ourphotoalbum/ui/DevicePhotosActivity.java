/*
 * Hosts a BucketGridFragment in the base frame layout and titles the toolbar with the
 * device-photos label.
 */
package com.raltatec.ourphotoalbum.ui;

import android.os.Bundle;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.common.BaseToolbarActivity;
import com.raltatec.ourphotoalbum.gallery.grid.BucketGridFragment;

public class DevicePhotosActivity extends BaseToolbarActivity {

  private BucketGridFragment gridFragment;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_base);
    // A fresh start adds a new fragment. After recreation the fragment manager has already
    // restored it, so it is looked up by container id rather than added a second time.
    if (savedInstanceState == null) {
      gridFragment = new BucketGridFragment();
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_frame,
          gridFragment).commitAllowingStateLoss();
    } else {
      gridFragment = (BucketGridFragment) getSupportFragmentManager()
          .findFragmentById(R.id.fragment_frame);
    }

  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    getSupportActionBar().setTitle(R.string.label_device_photos);
  }
}
