/*
 * RecyclerView adapter that renders a list of Shooter objects as rows. Each row shows the name, an
 * initial letter, and a status line. When showDetails is set, it also shows the MAC and a short
 * sync id. The list is held by reference, so the owner fills it and calls notifyDataSetChanged.
 * Each bind sets a click listener that routes taps back to openProfile. Subclasses override
 * bindExtras and openProfile to change the row extras and the tap action.
 */
package com.raltatec.ourphotoalbum.ui.shooters.list;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.shooter.ShooterServiceImpl;
import com.raltatec.ourphotoalbum.ui.shooters.profile.ShooterProfileActivity;

import java.util.List;

public class ShooterAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * The caller owns and mutates this list. The adapter only reads it, and subclasses may remove
     * from it. Changes show up only after the matching notify call.
     */
    protected final List<Shooter> shooters;
    /**
     * Fixed at construction. It decides whether the mac and syncId views are filled in or hidden.
     */
    private boolean showDetails;


    public ShooterAdapter(final List<Shooter> shooters, final Context context, final boolean showDetails) {
        this.context = context;
        this.shooters = shooters;
        this.showDetails = showDetails;
    }

    /**
     * Hook run at the end of every bind so subclasses can adjust extra row views. The base version
     * does nothing.
     */
    public void bindExtras(final ShooterViewHolder holder) {
    }

    /**
     * Fills one recycled holder from shooters.get(position). It records the shooter on the holder
     * so a later tap can find it.
     */
    public void bindShooter(final ShooterAdapter.ShooterViewHolder holder, final int position) {
        final Shooter shooter = shooters.get(position);
        holder.shooter = shooter;
        // True only for this device's own shooter. It requires a non-null MAC before asking
        // ShooterServiceImpl.
        final boolean selfMac = shooter.getMacAddr() != null && ShooterServiceImpl.isLocalShooter(shooter);
        // An alias, when set, takes priority over the name. For example, alias "Mom" with name
        // "Anna" shows "Mom".
        final String name = (shooter.getAlias() == null) ? shooter.getName() : shooter.getAlias();
        holder.name.setText(name);
        final TextView initialsTxt = (TextView) holder.root.findViewById(R.id.initials_circle);
        // The initials circle shows the first letter, upper-cased, of the displayed name. This
        // requires a non-empty name, since charAt(0) reads index 0.
        initialsTxt.setText(String.valueOf(name.toUpperCase().charAt(0)));
        // Because selfMac is false whenever the MAC is null, this branch covers every shooter
        // except the local one. The local one instead shows the "this is you" label.
        if (shooter.getMacAddr() == null || !selfMac) {
            final String wifiDeviceName = shooter.getWifiDeviceName();
            String s = wifiDeviceName;
            // A known proximity status other than "Unavailable" is appended to the device name.
            // For example, "Pixel" with "Nearby" gives "Pixel - Nearby", and a null device name
            // gives " - Nearby".
            if (shooter.proximityStatus != null && !shooter.proximityStatus.equals("Unavailable")) {
                if (wifiDeviceName == null) {
                    s = "";
                }
                else {
                    s = wifiDeviceName;
                }
                s += " - " + shooter.proximityStatus;
                holder.status.setVisibility(View.GONE);
            }
            // A null s, meaning no device name and no usable proximity status, hides the status
            // line.
            if (s != null) {
                holder.status.setText(s);
                holder.status.setVisibility(View.VISIBLE);
            }
            else {
                holder.status.setVisibility(View.GONE);
            }
        }
        else {
            holder.status.setText(R.string.this_is_you);
            holder.status.setVisibility(View.VISIBLE);
        }

        // Whether these views are shown depends only on showDetails.
        if (showDetails) {
            holder.mac.setText(shooter.getMacAddr());
            // Shows only the first four characters of the sync id, for example "ABCD" from
            // "ABCD-EFGH-...". The id must therefore have at least four characters.
            holder.syncId.setText(shooter.getSyncthingId() == null ? "SyncId is not yet available" : shooter.getSyncthingId().substring(0, 4));
        }
        else {
            holder.mac.setVisibility(View.GONE);
            holder.syncId.setVisibility(View.GONE);
        }

        // Runs after the common fields so a subclass can override visibility set above.
        bindExtras(holder);

        // Replaces any listener left from an earlier bind of this recycled row.
        holder.root.setOnClickListener(ItemClickListener.create(this, holder));
    }

    /**
     * Default tap action: open the shooter's profile screen, started from the adapter's context.
     */
    public void openProfile(final ShooterViewHolder holder) {
        // The profile screen is keyed by MAC address in the "com.raltatec.shooter.mac" extra.
        context.startActivity(new Intent(this.context, ShooterProfileActivity.class).putExtra("com.raltatec.shooter.mac", holder.shooter.getMacAddr()));
    }

    @Override
    public int getItemCount() {
        return shooters.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int n) {
        bindShooter((ShooterViewHolder) viewHolder, n);
    }

    /**
     * The view type is ignored, so every row uses item_shooter_list.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        return new ShooterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shooter_list, viewGroup, false));
    }

    /**
     * Caches the row's child views once per inflation, so binding does not repeat the findViewById
     * lookups.
     */
    public final class ShooterViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final View root;
        public final Button connectButton;
        public final TextView status;
        public final TextView mac;
        public final TextView syncId;
        /**
         * Set by bindShooter on every bind and read by openProfile when the row is tapped.
         */
        public Shooter shooter;

        public ShooterViewHolder(final View root) {
            super(root);
            this.root = root;
            this.name = (TextView) root.findViewById(R.id.name);
            this.status = (TextView) root.findViewById(R.id.status);
            this.mac = (TextView) root.findViewById(R.id.mac);
            this.syncId = (TextView) root.findViewById(R.id.syncId);
            this.connectButton = (Button) root.findViewById(R.id.connect_shooter);
        }

        @Override
        public final String toString() {
            // Adds the displayed name to the default ViewHolder description so debug output
            // identifies the row.
            return super.toString() + " '" + this.name.getText() + "'";
        }
    }
}
