/*
 * Shows one trip: its name, date range, optional description, the shooters it is shared with, an
 * auto-import card, and storage usage for the phone and the SD card. onCreate takes the trip id
 * from the host activity's intent and decides ownership with DeviceIds.matchesMyMac. Owners get
 * the add-shooter and edit buttons; others have them hidden. onCreateView wires the views, fills
 * them through refreshTrip, and registers for preference changes so the auto-import card follows
 * the stored auto-import keys. onDestroy undoes that registration. The package's click listeners
 * reach back into the package-visible fields tripId, prefs and callback.
 */
package com.raltatec.ourphotoalbum.ui.trips.edit;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.content.SharedPreferences;

import com.raltatec.ourphotoalbum.AppUtils;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.MediaItem;
import com.raltatec.ourphotoalbum.android.utils.MediaUtils;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.model.TripBO;

import java.io.File;
import java.util.List;

public final class TripDetailsFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Callback interface to make changes to a trip.
     */
    interface TripChangeCallback {

        /**
         * Called when edit button is clicked.
         */
        void onTripEdited();
    }

    /**
     * Holds the item count computed alongside the file sizes.
     */
    private final class ItemTally {

        /**
         * Number of items.
         */
        long itemCount = 0;


    }

    /**
     * Returns used as a percentage of total, rounded to two decimals. Scaling by 10000 before
     * Math.round and then dividing by 100 keeps two places. Example: 1234 of 100000 bytes gives
     * 0.01234 × 10000 = 123.4, which rounds to 123 and becomes 1.23.
     */
    private static double toPercent(final long used, final long total) {
        // Multiplying by 1.0 forces floating-point division; plain long division would give 0 for
        // any used smaller than total.
        double percent = ((1.0 * used) / total) * 10000;
        return (double) Math.round(percent) / 100;
    }

    /**
     * Adds up fileSize over the list. A null list counts as 0 bytes instead of failing.
     */
    private static long sumSizes(final List<MediaItem> items) {
        long sum = 0;

        if (items != null) {
            for (MediaItem item : items) {
                sum += item.fileSize;
            }
        }

        return sum;
    }

    /**
     * Computes File size used by photos and videos, returns a pair with first val as photo
     * size used and second val as video size used.
     * @param directory root directory to compute.
     * @param tally item tally, will be updated with count of items.
     * @return pairs as described above.
     */
    private Pair<Long, Long> computeUsage(final File directory, final ItemTally tally) {
        // Starting at (0, 0) means a null directory reports no usage and leaves the tally at its
        // initial 0.
        Pair<Long, Long> usages = Pair.create(0L, 0L);

        if (directory != null) {
            // Images and videos are queried separately so their sizes become the pair's first and
            // second values. These drive the primary and secondary progress.
            List<MediaItem> images = MediaUtils.imageLoader.queryFolder(getActivity(), directory, null);
            List<MediaItem> videos = MediaUtils.videoLoader.queryFolder(getActivity(), directory, null);
            // Assigns rather than adds to the count, so each tally reflects a single directory.
            tally.itemCount =  images.size() + videos.size();
            usages = Pair.create(sumSizes(images), sumSizes(videos));
        }

        return usages;
    }

    private View rootView;

    /**
     * Default shared preferences, assigned in onCreateView. They are package-visible so the
     * auto-import click listeners can read and change them.
     */
    SharedPreferences prefs;

    private TextView recyclerTitle;

    private RecyclerView recycler;

    private TextView tripName;

    private TextView dateRange;

    private TextView desc;

    private ImageButton editButton;

    private TripShooterAdapter shooterAdapter;

    private TextView autoImportButton;

    private TextView autoImportTitle;

    private View autoImportCard;

    /**
     * Options menu for this fragment.
     */
    Menu optionsMenu;

    /**
     * Trip id for trip being displayed.
     */
    String tripId;

    /**
     * True if current device is the owner of the trip.
     */
    boolean isOwner;

    /**
     * callback to make changes to the trip.
     */
    TripChangeCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same "generated trip id" extra that AddShooterClickListener forwards to the shooter
        // list.
        tripId = getActivity().getIntent().getStringExtra("generated trip id");
        // Ownership is computed once here and decides which buttons onCreateView shows.
        isOwner = DeviceIds.matchesMyMac(tripId);
        // Without this the fragment's onCreateOptionsMenu is not called, and the remove or leave
        // item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.trip_details_menu, menu);
        optionsMenu = menu;
        // Ownership is checked again instead of reading isOwner. The one item is labelled remove
        // for owners and leave for others.
        optionsMenu.findItem(R.id.remove).setTitle(DeviceIds.matchesMyMac(tripId)
                ? R.string.remove_trip : R.string.leave_trip);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root.
        rootView = inflater.inflate(R.layout.trip_details_layout, null);

        // Must be assigned before refreshTrip, because refreshTrip ends in updateAutoImportCard,
        // which reads prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerTitle = (TextView) rootView.findViewById(R.id.recycler_title);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        shooterAdapter = new TripShooterAdapter(getActivity());
        recycler.setAdapter(shooterAdapter);

        autoImportButton = (TextView) rootView.findViewById(R.id.auto_import_button);
        autoImportTitle = (TextView) rootView.findViewById(R.id.auto_import_title);

        autoImportCard = rootView.findViewById(R.id.auto_import_card_view);

        View addShooter = rootView.findViewById(R.id.add_shooter_button);
        // Non-owners never get the add-shooter listener; the button is taken out of the layout
        // with GONE.
        if (!isOwner) {
            addShooter.setVisibility(View.GONE);
        } else {
            addShooter.setOnClickListener(AddShooterClickListener.create(this));
        }

        tripName = (TextView) rootView.findViewById(R.id.trip_name);
        dateRange = (TextView) rootView.findViewById(R.id.daterange);
        desc = (TextView) rootView.findViewById(R.id.desc);
        editButton = (ImageButton) rootView.findViewById(R.id.edit);
        if (!isOwner) {
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setOnClickListener(EditClickListener.create(this));
        }

        // First fill with no snackbar; callers that pass true also show the trip-updated message.
        refreshTrip(false);

        // Registered after the card is drawn once; later changes to the auto-import keys redraw it
        // through onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);

        ProgressBar phoneProgress = (ProgressBar) rootView.findViewById(R.id.phone_storage_usage);
        ProgressBar sdcardProgress = (ProgressBar) rootView.findViewById(R.id.sdcard_storage_usage);

        TextView phoneCount = (TextView) rootView.findViewById(R.id.phone_storage_count);
        TextView phoneSize = (TextView) rootView.findViewById(R.id.phone_storage_size);
        TextView phonePercent = (TextView) rootView.findViewById(R.id.phone_storage_percent);

        // The array order (count, size, percent) must match the indexes updateStorageViews writes
        // to. Phone storage always uses the first trip directory.
        updateStorageViews(phoneProgress, new TextView[]{phoneCount, phoneSize, phonePercent}, true);

        TextView sdcardCount = (TextView) rootView.findViewById(R.id.sdcard_storage_count);
        TextView sdcardSize = (TextView) rootView.findViewById(R.id.sdcard_storage_size);
        TextView sdcardPercent = (TextView) rootView.findViewById(R.id.sdcard_storage_percent);

        // The SD card row only gets usage when a second directory exists. Otherwise its bar stays
        // at zero.
        updateStorageViews(sdcardProgress, new TextView[]{sdcardCount, sdcardSize, sdcardPercent}, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled; only unknown items take the superclass result.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.remove:
                // A local check that hides the field of the same name. The one value picks both
                // the dialog texts and the delete-or-leave action given to
                // RemoveTripConfirmListener.
                boolean isOwner = DeviceIds.matchesMyMac(tripId);
                int message = isOwner ? R.string.remove_trip_confirm : R.string.leave_trip_confirm;
                int title = isOwner ? R.string.remove_trip : R.string.leave_trip;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.yes, RemoveTripConfirmListener.create(this, isOwner))
                        .setNegativeButton(android.R.string.no, null);


                builder.show();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Updates location usage data.
     *
     * @param progressBar progress bar.
     * @param textViews tvs.
     * @param isInternal true for phone storage, false for sd card.
     */
    private void updateStorageViews(ProgressBar progressBar, TextView[] textViews, boolean isInternal) {
        // Index 0 is used as the phone directory. Index 1 is used as the SD card directory only
        // when the list has exactly two entries.
        List<File> dirs = TripDirectories.getTripDirectories(tripId);

        Pair<Long, Long> usages = Pair.create(0L, 0L);
        // With Long.MAX_VALUE as the total and zero usage, both percentages come out 0 when no
        // directory applies, as with no SD card.
        long totalAvailable = Long.MAX_VALUE;

        // A fresh tally per call keeps the phone and SD card item counts apart.
        ItemTally tally = new ItemTally();

        if (isInternal) {
            usages = computeUsage(dirs.get(0), tally);
            totalAvailable = AppUtils.getInternalStorageTotal();
        } else if (dirs.size() == 2 && dirs.get(1) != null) {
            usages = computeUsage(dirs.get(1), tally);
            totalAvailable = AppUtils.getExternalStorageTotal();
        }

        double firstPercent = toPercent(usages.first, totalAvailable);
        double secondPercent = toPercent(usages.second, totalAvailable);

        // Percentages are scaled by 100 into integer progress units, so 1.23 % becomes 123. The
        // primary progress shows photos. The secondary shows photos plus videos, so the video
        // share appears stacked after the photo share.
        progressBar.setProgress((int) (firstPercent * 100));
        progressBar.setSecondaryProgress((int) ((firstPercent + secondPercent) * 100));

        // Phone figures are always shown. SD card figures are shown only when AppUtils reports
        // external storage ready. Otherwise that row shows the no-SD-card message with an empty
        // count and percent.
        if (isInternal || AppUtils.isExternalStorageReady()) {
            textViews[0].setText(tally.itemCount + " " + getString(R.string.literal_item));
            textViews[1].setText(AppUtils.formatSize(usages.first + usages.second));
            // Casting to int after scaling by 100 truncates to two decimals: 1.237 gives 123,
            // shown as 1.23 %.
            textViews[2].setText((int)((firstPercent + secondPercent) * 100)/100.0 + " %" );
        } else {
            textViews[0].setText("");
            textViews[1].setText(R.string.no_sdcard_msg);
            textViews[2].setText("");
        }
    }

    /**
     * Refresh trip data.
     *
     * @param showNotification if true, shows a snackbar to user.
     */
    final void refreshTrip(final boolean showNotification) {

        if (showNotification) {
            // The snackbar is attached to the activity's content view, so the fragment must be
            // attached to its activity when this is called.
            Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.trip_was_updated_message, Snackbar.LENGTH_LONG)
                    .show();
        }

        ServiceLocator locator = new ServiceLocator();
        // The trip is reloaded from the TripService on every call, so each refresh shows the
        // stored state.
        TripBO trip = locator.getContactRepository().getTrip(tripId);

        tripName.setText(trip.getName());
        // A null or empty description hides the view instead of leaving a blank line.
        if (trip.getDesc() != null && !trip.getDesc().isEmpty()) {
            desc.setText(trip.getDesc());
            desc.setVisibility(View.VISIBLE);
        } else {
            desc.setVisibility(View.GONE);
        }

        // Start and end dates are turned into millisecond times and formatted as a single range
        // string.
        dateRange.setText(DateUtils.formatDateRange(getActivity(),
                trip.getStartDate().getTime(),
                trip.getEndDate().getTime(), 0));

        // The shooter count is passed as a string argument to the shared_with text.
        recyclerTitle.setText(getString(R.string.shared_with, String.valueOf(trip.getTripShooters().size())));

        // The adapter receives the same ServiceLocator instance that was used to load the trip.
        shooterAdapter.bindTrip(trip, locator);

        // Ends by redrawing the auto-import card, so a refresh also reflects the current
        // preference state.
        updateAutoImportCard();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the two auto-import keys cause a redraw; other preference changes are ignored.
        if (key.equals("com.raltatec.pref.auto.import.trip") || key.equals("com.raltatec.pref.auto.import")) {
            updateAutoImportCard();
        }
    }

    /**
     * Redraws the auto-import card from the stored auto-import trip id. It is called at the end of
     * every refresh and on changes to the auto-import keys.
     */
    private void updateAutoImportCard() {
        String autoImportTripId = prefs.getString("com.raltatec.pref.auto.import.trip", null);

        // The card shows the on state only when this trip is the auto-import trip.
        if (autoImportTripId != null && autoImportTripId.equals(tripId)) {
            autoImportCard.setVisibility(View.VISIBLE);
            autoImportTitle.setText(R.string.auto_import_on_title);
            autoImportButton.setBackground(getActivity().getResources()
                    .getDrawable(R.drawable.shape_colored_button_red));
            autoImportButton.setText(R.string.turn_off);
            // The listener is replaced each time a state is drawn, so a click always matches the
            // label shown: turn off disables auto import.
            autoImportButton.setOnClickListener(DisableAutoImportClickListener.create(this));
            autoImportButton.setTextColor(Color.WHITE);
        } else {
            autoImportCard.setVisibility(View.VISIBLE);
            autoImportTitle.setText(R.string.auto_import_off_title);
            autoImportButton.setBackground(getActivity().getResources()
                    .getDrawable(R.drawable.shape_border_button));
            autoImportButton.setText(R.string.turn_on);
            // Turning on goes through EnableAutoImportClickListener, which may ask first when
            // another trip holds auto import.
            autoImportButton.setOnClickListener(EnableAutoImportClickListener.create(this));
            autoImportButton.setTextColor(Color.BLACK);
        }
    }
}
