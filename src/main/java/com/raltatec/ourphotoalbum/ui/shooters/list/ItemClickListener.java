/*
 * Click handler for one shooter row. It forwards the tap to the owning adapter's openProfile with
 * that row's view holder. Because of this, ShooterAdapter and subclasses such as
 * TripShooterAdapter decide what a tap does.
 */
package com.raltatec.ourphotoalbum.ui.shooters.list;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    private final ShooterAdapter adapter;
    private final ShooterAdapter.ShooterViewHolder holder;

    private ItemClickListener(final ShooterAdapter adapter, final ShooterAdapter.ShooterViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * bindShooter calls this factory on every bind, so each rebinding gives the row a fresh
     * listener tied to its holder.
     */
    public static View.OnClickListener create(final ShooterAdapter adapter, final ShooterAdapter.ShooterViewHolder holder) {
        return new ItemClickListener(adapter, holder);
    }

    @Override
    public final void onClick(final View view) {
        // openProfile reads holder.shooter at tap time, so it acts on whatever shooter was last
        // bound to this holder.
        this.adapter.openProfile(this.holder);
    }
}
