/*
 * Shows one trip's photo grid under a header with the trip description, overlapping participant
 * circles, a sync status line and a truncated toolbar title. tripId must be set before
 * onCreateView or restored from saved state there. onCreateView loads the pending sync count, then
 * refreshTrip reads the trip from TripDatabase and closes the screen if it is gone. Image events
 * go to the base grid. Trip actions reload state and post SyncStatusRunnable or TripUpdateRunnable
 * to the UI thread, or close on delete. Preference changes toggle the auto-import group, and
 * selection swaps the album and bulk menu groups.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.ui.ProfileCircle;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.PhotoGrid;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.gallery.TripDatabase;
import com.raltatec.ourphotoalbum.gallery.fullscreen.FullscreenActivity;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;
import com.raltatec.ourphotoalbum.gallery.unseen.UnseenTracker;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;
import com.raltatec.ourphotoalbum.message.events.TripAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class TripAlbumFragment extends GridFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Package-private so DetailsClickListener can read it. A value set by the creator takes
     * precedence over the one in saved state.
     */
    String tripId;
    Toolbar toolbar;
    AppBarLayout appBar;

    private TextView descView;
    private ViewGroup shootersContainer;
    private TextView syncMessageView;
    private TextView addParticipantView;
    /**
     * Pending count from commentStore.countItems. It stays null until loadSyncRemaining runs, and
     * updateSyncMessage unboxes it, so it must be loaded first.
     */
    private Long syncRemaining;
    private FabTapTarget fabTapTarget;
    private Handler handler;
    /**
     * True when DeviceIds.matchesMyMac accepts the tripId. Together with exactly one shooter, this
     * selects the "not shared" prompt instead of circles and hides the sync line.
     */
    private boolean isSharedTrip;
    public boolean isWelcomeAlbum;
    Trip trip;
    private Menu menu;
    private SharedPreferences preferences;
    private View autoImportGroup;

    public TripAlbumFragment() {
        selectAllOnLoad = true;
    }

    @Override
    protected final PhotoGrid.Builder createDataProvider() {
        // The grid data combines the trip's unseen paths, all of its directories and, for the
        // welcome album only, name order.
        PhotoGrid.Builder provider = super.createDataProvider()
                .withReceivedPaths(UnseenTracker.getInstance().loadUnseen(tripId));
        provider.withFolders(TripDirectories.getTripDirectories(tripId));
        if (isWelcomeAlbum) {
            provider.withNameSort();
        }
        return provider;
    }

    @Override
    final void setupCameraFab() {
        //nothing
    }

    @Override
    final void onSelectionCleared() {
        // The menu is null until onCreateOptionsMenu runs, so selection changes before then change
        // nothing.
        if (menu != null) {
            menu.setGroupVisible(R.id.album_options, true);
            menu.setGroupVisible(R.id.bulk_options, false);
        }

    }

    @Override
    final void onSelectionStarted() {
        if (menu != null) {
            menu.setGroupVisible(R.id.bulk_options, true);
            menu.setGroupVisible(R.id.album_options, false);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        handler = new Handler();
        rootView = inflater.inflate(R.layout.album_grid_layout, container, false);
        // Only a missing tripId is restored from saved state, while isWelcomeAlbum is always taken
        // from it when a state exists.
        if (savedInstanceState != null) {
            if (tripId == null) {
                tripId = savedInstanceState.getString("tripId");
            }
            isWelcomeAlbum = savedInstanceState.getBoolean("isWelcomeAlbum", false);
        }

        showComments = true;
        initViews(savedInstanceState);
        // Created after initViews, with tripId already resolved.
        fabTapTarget = new FabTapTarget(tripId, rootView, getActivity());
        isSharedTrip = DeviceIds.matchesMyMac(tripId);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        appBar = (AppBarLayout) rootView.findViewById(R.id.app_bar);

        descView = (TextView) rootView.findViewById(R.id.desc);
        shootersContainer = (ViewGroup) rootView.findViewById(R.id.shooters);
        syncMessageView = (TextView) rootView.findViewById(R.id.message_sync);
        // Loaded here so updateSyncMessage, called later from onActivityCreated, finds a non-null
        // count.
        loadSyncRemaining();

        refreshTrip();
        setHasOptionsMenu(true);
        // Registered here and unregistered in onDestroy.
        preferences.registerOnSharedPreferenceChangeListener(this);
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    final void refreshTrip() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // A missing trip closes the activity and leaves `trip` null, which makes updateSyncMessage
        // return early.
        trip = new TripDatabase().service.findByGeneratedId(tripId);
        if (trip == null) {
            getActivity().finish();
            return;
        }

        // refreshTrip also runs on every tripUpdate. Clearing the container first keeps circles
        // from piling up on each refresh.
        shootersContainer = (ViewGroup) rootView.findViewById(R.id.shooters);
        addParticipantView = (TextView) rootView.findViewById(R.id.add_participant);
        shootersContainer.removeAllViews();
        List<Shooter> shooters = trip.getAllIntermediateShooters();
        // A trip from this device with a single shooter shows the invite prompt. The wording
        // switches to "reinvite" when the tripId is in the invited-trips set.
        if (isSharedTrip && shooters.size() == 1) {
            addParticipantView.setVisibility(View.VISIBLE);
            addParticipantView.setText(isInvited(tripId)
                    ? R.string.album_not_shared_reinvite : R.string.album_not_shared);
        } else {
            addParticipantView.setVisibility(View.GONE);
            // Overlap the profile circles, each shifted 20dp to the right of the previous one
            for (int i=0; i<shooters.size(); i++) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each circle is offset by 20dp per index, converted to pixels. For example, i = 2
                // gives 40dp, which is 80px at density 2.0; i = 0 gives no offset.
                int dpAsPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20*i,
                        getContext().getResources().getDisplayMetrics());
                params.setMargins(dpAsPixels, 0, 0, 0);
                ProfileCircle profileView = new ProfileCircle(getContext());
                profileView.setText(shooters.get(i).getDisplayName());
                profileView.setSize(1);
                shootersContainer.addView(profileView, params);
            }
        }
        // An empty description hides the description view.
        if (trip.getDesc().isEmpty()) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setText(trip.getDesc());
        }

        // The custom title layout is inflated only when the toolbar lacks it. Later refreshes
        // reuse it, so the click listener is attached once.
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (toolbarTitle == null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View titles = inflater.inflate(R.layout.album_toolbar_collapsed_layout, null);
            toolbar.addView(titles);
            toolbar.setOnClickListener(DetailsClickListener.create(this));
            toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        }

        updateAutoImportVisibility();

        String tripName = trip.getName();
        // Names over 20 characters keep their first 17 characters plus "...", so a 25-character
        // name becomes exactly 20 characters; a null name passes through unchanged.
        if (tripName != null && tripName.length() > 20) {
            tripName = tripName.substring(0, 20 - "...".length()) + "...";
        }
        // The action bar's own title is then blanked so only the custom title shows.
        toolbarTitle.setText(tripName);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
    }

    private void updateAutoImportVisibility() {
        // The group is visible only when the auto-import preference names exactly this tripId; a
        // missing preference hides it.
        String tripWithAutoImport = preferences.getString("com.raltatec.pref.auto.import.trip", null);
        autoImportGroup = rootView.findViewById(R.id.auto_import_group);
        if (tripWithAutoImport != null && tripWithAutoImport.equals(tripId)) {
            autoImportGroup.setVisibility(View.VISIBLE);
        } else {
            autoImportGroup.setVisibility(View.GONE);
        }
    }

    private void loadSyncRemaining() {
        syncRemaining = CommentStoreHolder.commentStore.countItems(tripId);
    }

    final void updateSyncMessage() {
        // No trip was found, and refreshTrip has already closed the screen.
        if (trip == null) {
            return;
        }
        // Same condition as the invite prompt in refreshTrip: an unshared trip shows no sync line.
        if (isSharedTrip && trip.getAllIntermediateShooters().size() == 1) {
            syncMessageView.setVisibility(View.GONE);
        } else {
            syncMessageView.setVisibility(View.VISIBLE);
            // Zero pending items shows the in-sync text with a green icon. Otherwise the count is
            // formatted into an HTML string and shown with a red icon.
            if (syncRemaining.longValue() == 0) {
                syncMessageView.setText(R.string.message_all_in_sync);
                syncMessageView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                  R.drawable.ic_sync_complete_green_24dp, 0);
            } else {
                syncMessageView.setText(
                  Html.fromHtml(getString(R.string.message_remaining_to_sync, syncRemaining.toString())));
                syncMessageView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                  R.drawable.ic_sync_problem_red_24dp, 0);
            }
        }
    }

    @Override
    final void updateActionButtons() {
        super.updateActionButtons();
        if (fabTapTarget != null) {
            // The floating button shows only outside selection mode. fabTapTarget is null until
            // onCreateView has run.
            if (!adapter.selection.selectable) {
                fabTapTarget.fab.setVisibility(View.VISIBLE);
            } else {
                fabTapTarget.fab.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onEvent(Event event) {
        // Events arriving after the activity is gone or finishing are dropped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (event instanceof ImageEvent) {
            super.onEvent(event);
            return;
        }
        // Every event that is not an ImageEvent is cast to TripAction, so other event types must
        // not reach this method.
        switch ((TripAction) event) {
            case syncStatusChanged:
                // The count is reloaded on the calling thread, and only the view update is posted
                // to the UI thread.
                loadSyncRemaining();
                getActivity().runOnUiThread(SyncStatusRunnable.create(this));
                break;
            case tripUpdate:
                getActivity().runOnUiThread(TripUpdateRunnable.create(this));
                break;
            case tripDelete:
                getActivity().finish();
                break;
            default:
                new StringBuilder("Unhandled trip event ").append(event);
                break;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the two keys that onCreateView reads back.
        super.onSaveInstanceState(outState);
        outState.putString("tripId", tripId);
        outState.putBoolean("isWelcomeAlbum", isWelcomeAlbum);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the trip and sync count are already loaded.
        updateSyncMessage();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menu) {
        final int id = menu.getItemId();
        if (id == R.id.action_details) {
            CommentStoreHolder.commentStore.startTrip(tripId, getActivity());
        } else if (id == R.id.add_shortcut) {
            CommentStoreHolder.commentStore.showTripFragment(getActivity(), tripId);
        } else if (id == R.id.move_to_phone_storage) {
            // Selection mode ends only when moveToStorage reports success.
            if (openSelectedPhotos(false)) {
                adapter.selection.setSelectable(false);
            }
        } else if (id == R.id.move_to_secondary_storage) {
            if (openSelectedPhotos(true)) {
                adapter.selection.setSelectable(false);
            }
        } else if (id == R.id.click_new_photo) {
            // New photos go into this device's own directory inside the trip.
            String dirPath = TripDirectories.getTripDirectory(tripId,
              DeviceIds.getDeviceId()).getAbsolutePath();
            CommentStoreHolder.commentStore.openTripItem(getActivity(), dirPath, tripId);
        } else {
            return super.onOptionsItemSelected(menu);
        }
        return true;
    }

    /**
     * Selected ids are treated as file paths. An empty selection shows a toast and still calls
     * moveToStorage with an empty list, whose result is returned.
     */
    private boolean openSelectedPhotos(boolean useSdCard) {
        List<File> photos = new ArrayList<>();
        Collection<String> uris = adapter.selection.selectedIds;
        if (uris.isEmpty()) {
            Toast.makeText(getActivity(), R.string.no_photo_selected, Toast.LENGTH_SHORT).show();
        } else {
            for (String uri : uris) {
                photos.add(new File(uri));
            }
        }
        return FullscreenActivity.moveToStorage(getActivity(), photos, tripId, useSdCard);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes the invite wording on return. addParticipantView is null until refreshTrip has
        // found it.
        if (addParticipantView != null && tripId != null) {
            addParticipantView.setText(isInvited(tripId)
                    ? R.string.album_not_shared_reinvite : R.string.album_not_shared);
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.album_grid_menu, menu);
        this.menu = menu;
        // Starts with the album group shown and the bulk group hidden.
        onSelectionCleared();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After any returning activity, reloads the unseen paths from UnseenTracker and redraws
        // the grid.
        adapter.photos.setReceivedPaths(UnseenTracker.getInstance().loadUnseen(tripId));
        adapter.notifyDataSetChanged();
    }

    /**
     * A trip counts as invited when its id is in the stored string set; a missing set defaults to
     * empty, giving false.
     */
    private static boolean isInvited(String tripId) {
        return PreferenceManager.getDefaultSharedPreferences(AppConfig.app)
          .getStringSet("om.raltatec.pref.invite.invited.trips", Collections.<String>emptySet()).contains(tripId);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Either auto-import key triggers a recheck of the group's visibility.
        if (key.equals("com.raltatec.pref.auto.import") || key.equals("com.raltatec.pref.auto.import.trip")) {
            updateAutoImportVisibility();
        }
    }
}
