/*
 * Offers the ways to add photos to the trip whose ID arrives in the "generated trip id" extra. Its
 * public methods taking a View act as click handlers for the screen. The body is an
 * AddPhotosOptionsFragment given the same extras. Skipping opens the album grid and finishes with
 * RESULT_OK; import and camera start their activities and leave this screen open underneath.
 */
package com.raltatec.ourphotoalbum.ui.trips;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.camera.CameraActivity;
import com.raltatec.ourphotoalbum.gallery.grid.AlbumGridActivity;
import com.raltatec.ourphotoalbum.gallery.grid.OutboundImportActivity;

public class AddPhotosActivity extends AppCompatActivity {

  private String tripId;

  private AddPhotosOptionsFragment fragment;

  public void skipRestOfSteps(View view) {
    Intent intent = new Intent(this, AlbumGridActivity.class).putExtra("generated trip id", tripId);
    startActivity(intent);
    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    // The result must be set before finish for the caller to receive RESULT_OK.
    setResult(RESULT_OK);
    finish();
  }

  /**
   * The shared add_photos_options_layout names the creation wizard's next step; here it ends the
   * steps.
   */
  public void openNearbyList(View view) {
    skipRestOfSteps(view);
  }

  public void importPhotos(View view) {
    Intent intent = new Intent(this, OutboundImportActivity.class).
        putExtra("generated trip id", tripId);
    // The action string tells the import screen to offer every import source.
    intent.setAction(OutboundImportActivity.ImportSource.FROM_EVERYWHERE.name());
    startActivity(intent);
  }

  public void click(View view)  {
    Intent intent = new Intent(this, CameraActivity.class).
    putExtra("topic", tripId).
    putExtra("imageParentPath", TripDirectories.getTripDirectory(tripId, DeviceIds.getDeviceId()).getAbsolutePath());
    startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.trip_create_base);
    tripId = getIntent().getStringExtra("generated trip id");
    fragment = new AddPhotosOptionsFragment();
    // Passing the extras on lets the fragment read the same trip ID in its own onCreate.
    fragment.setArguments(getIntent().getExtras());
    getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
  }
}
