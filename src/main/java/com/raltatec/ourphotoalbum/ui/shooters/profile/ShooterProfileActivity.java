/*
 * Shows one shooter's profile, chosen by the MAC address in the "com.raltatec.shooter.mac" intent
 * extra. onCreate sets up the layout, toolbar and edit button and subscribes to ItemAction and
 * TripAction events. onPostCreate runs the first load, and later loads come from the name dialog
 * and from bus events, all through refreshProfile. The package-private fields shooter, shooterMac
 * and nameView are state shared with the helper classes in this package, and onDestroy removes
 * both subscriptions.
 */
package com.raltatec.ourphotoalbum.ui.shooters.profile;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.common.BaseToolbarActivity;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.ItemAction;
import com.raltatec.ourphotoalbum.message.events.TripAction;

public class ShooterProfileActivity extends BaseToolbarActivity implements EventBus.TypedSubscriber {

    /**
     * Null until the first LoadProfileRunnable has run; each refresh replaces it with a new copy
     * from the repository.
     */
    Shooter shooter;
    String shooterMac;
    TextView nameView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shooterMac = getIntent().getStringExtra("com.raltatec.shooter.mac");
        setContentView(R.layout.shooter_profile_layout);
        Toolbar toolbar =findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.profile_details);
        ImageButton editName = findViewById(R.id.edit_name);
        editName.setOnClickListener(EditNameClickListener.create(this));
        EventBusProvider.getInstance().subscribeType(ItemAction.class, this);
        EventBusProvider.getInstance().subscribeType(TripAction.class, this);
    }

    /**
     * Posts the reload to the UI thread, so bus callbacks on any thread can call it; on the UI
     * thread runOnUiThread runs it at once.
     */
    final void refreshProfile() {
        runOnUiThread(LoadProfileRunnable.create(this));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true only lets the menu be displayed.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusProvider.getInstance().unsubscribeType(ItemAction.class, this);
        EventBusProvider.getInstance().unsubscribeType(TripAction.class, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                done = super.onOptionsItemSelected(item);
                break;
        }
        return done;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load waits until onCreate has set the content view, so the views it looks up
        // exist.
        refreshProfile();
    }

    @Override
    public final void onEvent(String topic, Event event) {
        if (event instanceof ItemAction) {
            // An ItemAction counts only when its topic equals this shooter's MAC address; a delete
            // then closes the screen and any other action reloads it.
            if (!topic.equals(shooter.getMacAddr())) {
                return;
            }
            ItemAction action = (ItemAction) event;
            switch (action) {
                case delete:
                    finish();
                    break;
                default:
                    refreshProfile();
                    break;
            }
        }
        // A TripAction reloads the profile whatever its topic, which also refreshes the shared
        // album count and trip list.
        if (event instanceof TripAction) {
            refreshProfile();
        }
    }
}
