/*
 * Confirmation screen shown after a trip is created. It displays the trip name in an
 * HTML-formatted message, requests the invite short link ahead of time, and offers three actions:
 * add photos, share the invite, or skip straight to the album grid. Add-photos and share-invite
 * both launch with request code 11, and an OK result from either closes this screen.
 */
package com.raltatec.ourphotoalbum.ui.trips.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.gallery.grid.AlbumGridActivity;
import com.raltatec.ourphotoalbum.ui.invite.TripInvite;
import com.raltatec.ourphotoalbum.ui.trips.AddPhotosActivity;
import com.raltatec.ourphotoalbum.ui.trips.ShareInviteLinkActivity;

public class TripCreatedActivity extends AppCompatActivity {

    private String tripId;

    public void openAddPhotoOptions(View view) {
        startActivityForResult(new Intent(this, AddPhotosActivity.class)
                .putExtra("generated trip id", tripId), 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result for code 11 leaves this screen open; any other request code goes to the
        // default handler.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                this.finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.album_created_layout);

        Intent intent = getIntent();
        String tripName = intent.getStringExtra("trip_name");

        // tripId stays null when the extra is missing; the short-link fetch is then skipped and
        // the launched intents carry null.
        if (getIntent().getStringExtra("generated trip id") != null) {
            tripId = getIntent().getStringExtra("generated trip id");
        }

        TextView tripCreated  = (TextView) findViewById(R.id.trip_created_text);
        // The trip name is inserted into the trip_created_text resource and the result is parsed
        // as HTML.
        tripCreated.setText(Html.fromHtml(getResources()
                .getString(R.string.trip_created_text, tripName)));
        if (tripId != null) {
            TripInvite tripInvite = new TripInvite(new ServiceLocator().getContactRepository()
                    .getTrip(tripId));
            // Fetches the short link in advance; the result is discarded through a no-op callback.
            tripInvite.fetchShortLink(NoOpCallback.getInstance());
        }
    }

    public void shareInviteMessage(View view) {
        startActivityForResult(new Intent(this, ShareInviteLinkActivity.class)
                .putExtra("generated trip id", tripId), 11);
    }

    public void skipAfterTripCreation(View view) {
        startActivity(new Intent(this, AlbumGridActivity.class)
                .putExtra("generated trip id", tripId));
        // Cross-fades into the album grid before this screen finishes.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        finish();
    }
}
