/*
 * Runs album creation as a sequence of fragments in one frame: the name screen, then the
 * add-photos options, then the participant picker. openAddPhotosView creates or renames the trip
 * and stores its id in tripId. The camera, import, invite and participant actions all pass tripId
 * along or do nothing without it. nextFromAddParticipants reports the creation to analytics,
 * merges the selected participants' MACs into the stored trip, opens the album grid and finishes
 * with RESULT_OK. Trips are saved through the contact repository with this device's id, and the
 * version is bumped on each real change.
 */
package com.raltatec.ourphotoalbum.ui.trips.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.analytics.ReportTypes;
import com.raltatec.ourphotoalbum.analytics.TripTracker;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.camera.CameraActivity;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.gallery.grid.AlbumGridActivity;
import com.raltatec.ourphotoalbum.gallery.grid.OutboundImportActivity;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.ui.invite.TripInvite;
import com.raltatec.ourphotoalbum.ui.trips.AddPhotosOptionsFragment;
import com.raltatec.ourphotoalbum.ui.trips.edit.NewTripDialogFragment;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TripCreateActivity extends AppCompatActivity  {

    /**
     * Trip last saved by openAddPhotosView; while it is null, the analytics trip name is sent as
     * empty.
     */
    private TripBO trip;

    /**
     * Null until a name is accepted in openAddPhotosView.
     */
    private String tripId;

    boolean onboarding;

    /**
     * Created once in onCreate and reused each time openNearbyList shows it.
     */
    private AddParticipantsFragment participantsFragment;

    private AlbumNameFragment nameFragment;


    public void click(View view) {
       // The camera receives the trip id as its topic, and this device's folder inside the trip
       // directory as the image parent path.
       startActivity(new Intent(this, CameraActivity.class).putExtra("topic", tripId)
               .putExtra("imageParentPath", TripDirectories
                       .getTripDirectory(tripId, DeviceIds.getDeviceId()).getAbsolutePath()));
    }

    public void importPhotos(View view) {
        startActivity(new Intent(this, OutboundImportActivity.class)
                .putExtra("generated trip id", tripId)
                .setAction(OutboundImportActivity.ImportSource.FROM_EVERYWHERE.name()));
    }


    public void inviteViaLink(View view) {
        if (tripId != null) {
            TripInvite tripInvite = new TripInvite(new ServiceLocator().getContactRepository()
                    .getTrip(tripId));
            tripInvite.share(this);
        }
    }


    public void nextFromAddParticipants(View view) {
        // Without a trip id the tap does nothing and the screen stays open.
        if (tripId != null) {
                Collection<Shooter> shooters = participantsFragment.getSelectedShooters();
                String tripIdLocal = tripId;
                String tripName = trip == null ? "": trip.getName();
                int nShooters = shooters.size();
                JSONObject params = new JSONObject();
                // JSON put failures are swallowed, so the creation event is still tracked with
                // whatever keys were set.
                try {
                    params.put("trip_id", tripIdLocal);
                    params.put("trip_name", tripName);
                    params.put("n_shooters", nShooters);
                } catch (JSONException e) {
                    // ignore
                }
                TripTracker.track(ReportTypes.TripEventType.created, params);
                if (!shooters.isEmpty()) {
                    TripBO contactTrip = new ServiceLocator()
                            .getContactRepository().getTrip(tripId);
                    boolean updated = false;
                    // Only MACs not already listed are appended. For example, trip shooters [A]
                    // with selection {A, B} become [A, B] with a version bump, while selection {A}
                    // alone changes nothing and skips the save.
                    List<String> updatedShooters = contactTrip.getTripShooters();
                    for (Shooter participant : shooters) {
                        if (!updatedShooters.contains(participant.getMacAddr())) {
                            updatedShooters.add(participant.getMacAddr());
                            updated = true;
                        }
                    }
                    if (updated) {
                        contactTrip.setVersion(contactTrip.getVersion() + 1L);
                        contactTrip.setTripShooters(updatedShooters);
                        new ServiceLocator().getContactRepository().saveTrip(
                                contactTrip, DeviceIds.getDeviceId());
                    }
                }
            startActivity(new Intent(this, AlbumGridActivity.class)
                .putExtra("generated trip id", tripId));
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            // Tells the caller a trip was created before this activity finishes.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.trip_create_base);

        Intent intent = getIntent();
        if (intent != null) {
            // The flag is only ever set to true here; a missing extra leaves it false.
            if (intent.getBooleanExtra("onboarding", false)) {
                onboarding = true;
            }
        }
        nameFragment = new AlbumNameFragment();
        // The name fragment's create action is routed to openAddPhotosView.
        nameFragment.createListener = this::openAddPhotosView;
        participantsFragment = new AddParticipantsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, nameFragment).commit();
    }


    public void openAddPhotosView(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the tapped view's window before the name is read.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        String albumName = nameFragment.albumNameField.getText()
                .toString();
        if (albumName != null && !albumName.isEmpty()) {
            TripBO trip = null;
            // Returning to this step reuses the existing trip; a missing id, or a trip that can no
            // longer be found, creates a fresh empty trip named after the field.
            if (tripId != null) {
                trip = new ServiceLocator().getContactRepository().getTrip(tripId);
            }
            if (tripId == null || trip == null) {
                trip = NewTripDialogFragment.createEmptyTrip();
                trip.setName(albumName);
                tripId = trip.getId();
            } else if (!albumName.equals(trip.getName())) {
                trip.setName(albumName);
                trip.setVersion(trip.getVersion() + 1);
            }
            new ServiceLocator().getContactRepository().saveTrip(trip, DeviceIds.getDeviceId());
            this.trip = trip;
            // Requests the invite short link in advance and discards the result through a no-op
            // consumer.
            new TripInvite(this.trip).fetchShortLink(NoOpConsumer.getInstance());
            AddPhotosOptionsFragment fragment = new AddPhotosOptionsFragment();
            Bundle bundle = new Bundle();
            // Passes the trip id to the options fragment under the same key the other screens use.
            bundle.putString("generated trip id", tripId);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.anim_slide_in_left, R.animator.anim_slide_out_right)
                    .replace(R.id.frame, fragment).commit();
        } else {
            Toast.makeText(this,
                    "Please enter a name for your album", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void openNearbyList(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("generated trip id", tripId);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.anim_slide_in_left, R.animator.anim_slide_out_right)
                .replace(R.id.frame, participantsFragment).commit();

    }

    public void shareInviteMessage(View view) {

    }

}
