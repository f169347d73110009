/*
 * Screen for choosing shooters. It has two modes, picked by the "generated trip id" intent extra.
 * Without the extra it shows ShooterListFragment. With it, it loads the trip, shows
 * AddParticipantsFragment with the trip's current shooters passed as "ignore", hides the toolbar,
 * and prefetches the trip's invite short link. The public View-taking methods act on the trip and
 * the current fragment. nextFromAddParticipants records the selected shooters' MACs in the trip,
 * bumps its version, saves it, logs an analytics event, and closes.
 */
package com.raltatec.ourphotoalbum.ui.shooters.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.analytics.ReportTypes;
import com.raltatec.ourphotoalbum.analytics.TripTracker;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.common.BaseToolbarActivity;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.trips.TripService;
import com.raltatec.ourphotoalbum.ui.invite.TripInvite;
import com.raltatec.ourphotoalbum.ui.trips.ShareInviteLinkFragment;
import com.raltatec.ourphotoalbum.ui.trips.create.AddParticipantsFragment;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class ShooterListActivity extends BaseToolbarActivity {
    /**
     * Null in plain list mode. When set, it selects the add-participants mode and is the key every
     * trip lookup here uses.
     */
    private String tripId;
    /**
     * Either the fragment created in onCreate or the one the fragment manager restored. The
     * handlers cast it to the type they expect.
     */
    private Fragment currentFragment;

    /**
     * Does nothing without a trip id or when the trip is no longer found. Otherwise it hands the
     * trip to TripInvite to share.
     */
    public void inviteViaLink(final View view) {
        if (tripId != null) {
            final ServiceLocator serviceLocator = new ServiceLocator();
            final TripService contactRepo = serviceLocator.getContactRepository();
            final TripBO tripBO = contactRepo.getTrip(tripId);
            if (tripBO != null) {
                final TripInvite tripInvite = new TripInvite(tripBO);
                tripInvite.share(this);
            }
        }
    }

    /**
     * Only meaningful in trip mode. In that mode onCreate sets currentFragment to an
     * AddParticipantsFragment, which the cast below relies on.
     */
    public void nextFromAddParticipants(final View view) {
        if (tripId != null) {
            final AddParticipantsFragment addParticipantsFragment = (AddParticipantsFragment) currentFragment;
            final Collection<Shooter> selectedShooters = addParticipantsFragment.getSelectedShooters();
            final ServiceLocator serviceLocator = new ServiceLocator();
            final TripService contactRepo = serviceLocator.getContactRepository();
            final TripBO tripBO = contactRepo.getTrip(tripId);
            if (tripBO != null) {
                // The version is raised before saving, so the saved trip carries a newer version
                // than the one loaded.
                tripBO.setVersion(tripBO.getVersion() + 1L);
                // Shooters are stored in the trip by MAC address, so each selected Shooter is
                // mapped to its MAC before being appended.
                tripBO.getTripShooters().addAll((Collection) selectedShooters.stream().map(MacAddressFunction.getInstance()).collect(java.util.stream.Collectors.toList()));
                final String deviceId = DeviceIds.getDeviceId();
                // Saved under this device's id.
                new ServiceLocator().getContactRepository().saveTrip(tripBO, deviceId);
                final String id = tripId;
                final String name = tripBO.getName();
                final int size = selectedShooters.size();
                // The analytics event carries the trip id, the trip name, and how many shooters
                // were chosen, for example 3 for three selections.
                final JSONObject properties = new JSONObject();
                // A JSONException is swallowed, so the event is still tracked with whichever keys
                // were already put.
                try {
                    properties.put("trip_id", id);
                    properties.put("trip_name", name);
                    properties.put("n_shooters", size);
                } catch (final JSONException e) {
                }
                TripTracker.track(ReportTypes.TripEventType.nearby_invite, properties);
            }
            // The screen closes whenever a trip id is set, even if the trip could not be loaded
            // and nothing was saved.
            finish();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        tripId = getIntent().getStringExtra("generated trip id");

        // No trip id means the plain shooter list is shown.
        if (tripId == null) {
            currentFragment = new ShooterListFragment();
        }
        else {
            final ServiceLocator serviceLocator = new ServiceLocator();
            final TripService contactRepo = serviceLocator.getContactRepository();
            final TripBO tripBO = contactRepo.getTrip(tripId);
            // A trip id that no longer resolves closes the screen at once. The return skips adding
            // a fragment.
            if (tripBO == null) {
                finish();
                return;
            }
            currentFragment = new AddParticipantsFragment();
            final Bundle extras = new Bundle(1);
            // The trip's existing shooter MACs go to the fragment under "ignore", presumably so
            // they are not offered again.
            extras.putStringArrayList("ignore", new ArrayList<>(tripBO.getTripShooters()));
            currentFragment.setArguments(extras);
            // In trip mode the toolbar is hidden. onPostCreate still sets the action bar title.
            findViewById(R.id.toolbar).setVisibility(View.GONE);

            final TripInvite tripInvite = new TripInvite(tripBO);
            // Starts creating the short invite link early. The result is discarded through
            // NoOpSubscriber.
            tripInvite.fetchShortLink(NoOpSubscriber.getInstance());
        }

        // After recreation the fragment manager has already restored the fragment in
        // fragment_frame. Reusing it avoids adding a second copy on top, and keeps currentFragment
        // pointing at the fragment actually shown.
        final Fragment restoredFragment = savedInstanceState == null ? null
                : getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        if (restoredFragment != null) {
            currentFragment = restoredFragment;
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_frame, currentFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.shooters_fragment_title);
    }

    /**
     * Acts only when the current fragment is a ShareInviteLinkFragment whose invite link is
     * already available. Otherwise it does nothing.
     */
    public void shareInviteMessage(final View view) {
        if (currentFragment instanceof ShareInviteLinkFragment) {
            if (((ShareInviteLinkFragment) currentFragment).inviteLink != null) {
                ((ShareInviteLinkFragment) currentFragment).inviteLinkGenerator.sendInvite(
                        this, ((ShareInviteLinkFragment) currentFragment).inviteLink);
            }
        }
    }
}
