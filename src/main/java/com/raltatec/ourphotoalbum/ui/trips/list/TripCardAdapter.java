/*
 * Binds trip cards for a RecyclerView, each showing a name, a formatted date range and a row of
 * image slots. The leftmost slots show progress for pending incoming file shares of that trip.
 * These come from a snapshot of ShareManager completions that refreshShares rebuilds. The next
 * slots show the trip's files as listed by TripServiceImpl, and any left over show a faded
 * launcher icon. Card clicks go through TripCardClickListener with the bound trip. findCoverPhoto
 * is a separate helper that picks a trip's cover from a stored preference path or else its first
 * listed file.
 */
package com.raltatec.ourphotoalbum.ui.trips.list;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.utils.MediaItem;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.gallery.ImageRequest;
import com.raltatec.ourphotoalbum.gallery.ImageRequests;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.share.DeviceCompletion;
import com.raltatec.ourphotoalbum.share.ShareManager;
import com.raltatec.ourphotoalbum.trips.TripServiceImpl;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public final class TripCardAdapter extends RecyclerView.Adapter<TripCardAdapter.TripCardHolder> {

    /**
     * Used as the Glide context and for date formatting during binding.
     */
    private FragmentActivity context;
    private final List<Trip> trips;
    /**
     * Snapshot of pending trip-file shares; it changes only when refreshShares runs, not on each
     * bind.
     */
    private final List<DeviceCompletion> tripShares;
    final OnTripSelectedListener listener;

    public TripCardAdapter(FragmentActivity context, List<Trip> trips, OnTripSelectedListener listener) {
        this.context = context;
        this.trips = trips;
        this.listener = listener;
        this.tripShares = new ArrayList<>();
        refreshShares();
        // Row ids come from Trip.getId, so ids must be unique across the list.
        setHasStableIds(true);
    }

    /**
     * Clears and rebuilds the share snapshot, keeping only completions whose tripDir is of type
     * TRIP_SHOOTER. It does not notify the adapter, so callers must trigger a redraw themselves to
     * show new progress.
     */
    public final void refreshShares() {
        ShareManager tracker = ComponentProvider.getTracker();
        tripShares.clear();
        for (String tripShare : tracker.getPending()) {
            DeviceCompletion completion = tracker.getCompletion(tripShare);
            if(completion != null && completion.tripDir != null &&
                    completion.tripDir.type == FileDetails.FileType.TRIP_SHOOTER) {
                // This is a trip file share
                tripShares.add(completion);
            }
        }
    }

    /**
     * Slot i of coverPics and slot i of downloadProgress are used together during binding. The
     * layout therefore needs at least as many download-progress children as cover-picture
     * children.
     */
    final public class TripCardHolder extends RecyclerView.ViewHolder {

        final View view;
        final TextView name;
        final TextView dates;
        final TextView progress;

        final ImageView[] coverPics;
        final ViewGroup[] downloadProgress;

        public TripCardHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            this.name = ((TextView) view.findViewById(R.id.trip_name));
            this.dates = ((TextView) view.findViewById(R.id.trip_date_period));
            this.progress = ((TextView) view.findViewById(R.id.trip_progress));

            ViewGroup coverPicContainer = (ViewGroup) itemView.findViewById(R.id.trip_cover_pics);

            coverPics = new ImageView[coverPicContainer.getChildCount()];
            for(int i =0; i< coverPicContainer.getChildCount(); i++) {
                coverPics[i] = (ImageView) coverPicContainer.getChildAt(i);
            }

            ViewGroup downloadProgressContainer = (ViewGroup) itemView.findViewById(R.id.trip_download_progress);
            downloadProgress = new ViewGroup[downloadProgressContainer.getChildCount()];
            for(int i =0; i< downloadProgressContainer.getChildCount(); i++) {
                downloadProgress[i] = (ViewGroup) downloadProgressContainer.getChildAt(i);
            }

        }
    }

    @Override
    public final int getItemCount() {
        return trips.size();
    }

    @Override
    public final long getItemId(int position) {
        return trips.get(position).getId();
    }

    @Override
    public final void onBindViewHolder(TripCardHolder holder, int position) {
        Trip trip = trips.get(position);
        holder.name.setText(trip.getName());
        holder.view.setOnClickListener(TripCardClickListener.create(this, trip));

        // Asks for at most as many files as there are slots.
        List<MediaItem> mediaItems = TripServiceImpl.listTripFiles(trip.getGeneratedId(),
                (long) holder.coverPics.length);

        // progress
        String tripId = trip.getGeneratedId();
        int offset =0;
        List<DeviceCompletion> shares = null;
        // Collects this trip's shares by matching tripDir.tripId against the trip's generated id;
        // the list stays null when there are none.
        for (DeviceCompletion completion : tripShares) {
            if(completion != null && completion.tripDir != null &&
                    completion.tripDir.type == FileDetails.FileType.TRIP_SHOOTER &&
                    Objects.equals(completion.tripDir.tripId, tripId)) {
                // This is a trip file share
                if(shares == null) shares = new ArrayList<>(1);
                shares.add(completion);
            }
        }

        // Each matching share takes one slot from the left, hiding the picture and showing its
        // progress. offset ends as the number of slots used. filePercent must be an integer
        // string, or Integer.parseInt throws.
        if (shares!=null) {
            // 1st few are downloads
            int d=0;
            for (; d< holder.coverPics.length; d++) {
                if (d <shares.size()) {
                    // there are shares
                    holder.coverPics[d].setVisibility(View.INVISIBLE);
                    holder.downloadProgress[d].setVisibility(View.VISIBLE);

                    ((ProgressBar)holder.downloadProgress[d].findViewById(R.id.progress)).setProgress(Integer.parseInt(shares.get(d).filePercent));
                    // The sender is looked up by MAC; an unknown device is shown as "Unknown".
                    Shooter shooter = new ServiceLocator().getImageRepository().findByMac(shares.get(d).mac);
                    String name = shooter == null ?
                            "Unknown" : shooter.getDisplayName();

                    ((TextView)holder.downloadProgress[d].findViewById(R.id.receiving_from))
                            .setText("receiving from "+name);

                } else break;
            }            offset = d;

        }

        // Remaining slots show the trip's cover pics
        int i = offset;
        // Slot i shows mediaItems[i - offset]. For example, with 3 slots, 1 share and 5 files,
        // slot 0 is the download, and slots 1 and 2 show files 0 and 1.
        for (; i< holder.coverPics.length && i-offset < mediaItems.size() ; i++) {
            holder.downloadProgress[i].setVisibility(View.INVISIBLE);
            holder.coverPics[i].setVisibility(View.VISIBLE);
            holder.coverPics[i].setAlpha(1f);
            ImageRequest req = ((ImageRequests) Glide.with(context))
                    .load(mediaItems.get(i - offset).uri)
                    .signature(new ObjectKey(mediaItems.get(i - offset).getKeyedUri()));
            // A 20% thumbnail is requested only when no download occupies a slot.
            if(offset==0) req = req.thumbnail(0.2f);
            req.into(holder.coverPics[i]);
        }

        // Slots left over after the files run out get the launcher icon at 10% alpha as a
        // placeholder.
        for (; i< holder.coverPics.length ; i++) {
            holder.downloadProgress[i].setVisibility(View.INVISIBLE);
            holder.coverPics[i].setVisibility(View.VISIBLE);
            holder.coverPics[i].setAlpha(.1f);
            ImageRequest req = ((ImageRequests) Glide.with(context))
                    .load(R.drawable.ic_launcher);
            if(offset==0) req = req.thumbnail(0.2f);
            req.into(holder.coverPics[i]);
        }

        // Flags 0 gives the default date-range format; the result is trimmed before display.
        String trim = DateUtils.formatDateRange(context,
                trip.getStartDate().getTime(),
                trip.getEndDate().getTime(),
                0).trim();
        (holder.dates).setText(trim);
    }

    @Override
    public final TripCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_trip_list, parent, false);
        return new TripCardHolder(view);
    }

    public interface OnTripSelectedListener {
        public void onTripSelected(Trip trip);
    }

    /**
     * Finds a cover photo to show for a trip.
     *
     * @return MediaItem if found, null otherwise
     */
    public static MediaItem findCoverPhoto(TripBO trip) {
        String uriPref = null;
        MediaItem coverPhoto = null;

        // The preference key is built from the trip's id, so each trip has its own stored cover
        // path.
        String prefKey = "com.raltatec.pref.cover.trip_"+trip.getId();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.app);
        uriPref = prefs.getString(prefKey, null);
        if(uriPref != null) {
            // A stored path counts only if the file still exists; otherwise the stale preference
            // is removed and the first listed file is used instead.
            if(new File(uriPref).exists()) {
                // cover is valid
                return new MediaItem(uriPref);
            } else {
                // cover is not valid
                // remove stale preference
                prefs.edit().remove(prefKey).apply();
            }
        }


        // Pick first image
        Collection<MediaItem> items = TripServiceImpl.listTripFiles(trip.getId(), 1L);
        // Returns null when the preference is missing or stale and the trip lists no files.
        if (!items.isEmpty()) {
            coverPhoto = items.iterator().next();
        }

        return coverPhoto;
    }
}
