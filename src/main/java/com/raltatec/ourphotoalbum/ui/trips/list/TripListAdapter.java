/*
 * RecyclerView adapter for a simple list of trips, optionally topped by a create-new-album row.
 * Each trip row shows the name, the date range and the first listed file as a cover, and a tap
 * goes through TripClickListener to openTrip. By default, openTrip starts AlbumGridActivity for
 * that trip. The trips list is shared by reference, so code holding it, such as
 * MessageDispatchTask, edits it in place and then notifies the adapter.
 */
package com.raltatec.ourphotoalbum.ui.trips.list;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.utils.MediaItem;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.db.model.TripShooter;
import com.raltatec.ourphotoalbum.gallery.ImageRequests;
import com.raltatec.ourphotoalbum.gallery.grid.AlbumGridActivity;
import com.raltatec.ourphotoalbum.trips.TripServiceImpl;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TripListAdapter extends RecyclerView.Adapter {
    protected FragmentActivity activity;
    List<Trip> trips;
    /**
     * When true, position 0 is the create row and the trip at position p is trips[p - 1].
     */
    boolean showCreateButton;

    /**
     * Builds a new list from the shooter's trip links, in the order getTripShooters returns them.
     */
    public TripListAdapter(FragmentActivity activity, Shooter shooter) {
        this(activity, new ArrayList<Trip>());
        for (TripShooter tripShooter : shooter.getTripShooters()) {
            trips.add(tripShooter.getTrip());
        }
    }

    public TripListAdapter(FragmentActivity activity, List<Trip> trips) {
        this.activity = activity;
        this.trips = trips;
    }

    /**
     * The trip is passed to AlbumGridActivity under the extra key "generated trip id".
     */
    protected void openTrip(Trip trip) {
        Intent intent = new Intent(activity, AlbumGridActivity.class);
        intent.putExtra("generated trip id", trip.getGeneratedId());
        activity.startActivity(intent);
    }


    @Override
    public int getItemCount() {
        // For example, 3 trips with the create row gives 4 rows.
        return showCreateButton ? trips.size() + 1 : trips.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the create row and 1 is a trip row.
        return showCreateButton ? position == 0 ? 0 : 1 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        if(showCreateButton && position == 0) {
            // The create row only needs its button listener; it has no trip data.
            itemHolder.view.findViewById(R.id.create_new_button).setOnClickListener(CreateButtonClickListener.create(this));
            return;
        }
        Trip trip = showCreateButton ? trips.get(position - 1) : trips.get(position);
        ((TextView)itemHolder.view.findViewById(R.id.trip_name)).setText(trip.getName());
        ((TextView)itemHolder.view.findViewById(R.id.trip_dates)).setText(DateUtils.formatDateRange(activity,
                trip.getStartDate().getTime(), trip.getEndDate().getTime(), 0 ));
        itemHolder.view.setOnClickListener(TripClickListener.create(this, trip));
        // Only one file is requested, as the cover.
        Collection<MediaItem> mediaItems = TripServiceImpl.listTripFiles(trip.getGeneratedId(), 1L);
        ImageView coverPic = (ImageView) itemHolder.view.findViewById(R.id.trip_cover_pic);

        // The else branch clears the image so a recycled row does not keep a previous trip's
        // picture.
        if(!mediaItems.isEmpty()) {
            MediaItem mediaItem = mediaItems.iterator().next();
            ((ImageRequests) Glide.with(activity))
                    .load(mediaItem.uri)
                    .signature(new ObjectKey(mediaItem.getKeyedUri()))
                    .thumbnail(0.2f)
                    .into(coverPic);
        } else {
            ((ImageRequests) Glide.with(activity)).clear(coverPic);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Type 1 inflates the trip row layout; any other type inflates the create-button layout.
        View view = viewType == 1 ? inflater.inflate(R.layout.item_simple_trip_list, null):
                inflater.inflate(R.layout.create_new_album_button, parent, false);
        return new ItemHolder(view);
    }

    /**
     * Keeps only the root view; child views are looked up on every bind.
     */
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        View view;
        public ItemHolder(View itemView) {
            super(itemView);
            this.view = itemView;
        }
    }
}
