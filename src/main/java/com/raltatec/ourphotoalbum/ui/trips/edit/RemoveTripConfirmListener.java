/*
 * Positive-button handler of the remove-or-leave trip dialog. The isOwner flag chooses between
 * deleting the trip and only leaving it. Both go through the TripService obtained from
 * ServiceLocator.
 */
package com.raltatec.ourphotoalbum.ui.trips.edit;

import android.content.DialogInterface;

import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.trips.TripService;

final class RemoveTripConfirmListener implements DialogInterface.OnClickListener {


    private final TripDetailsFragment fragment;

    /**
     * True selects deleteTrip and false selects leaveTrip. The caller fixes it when the dialog is
     * built, and it is not checked again on click.
     */
    private final boolean isOwner;

    private RemoveTripConfirmListener(TripDetailsFragment fragment, boolean isOwner) {
        this.fragment = fragment;
        this.isOwner = isOwner;
    }

    public static DialogInterface.OnClickListener create(TripDetailsFragment fragment, boolean isOwner) {
        return new RemoveTripConfirmListener(fragment, isOwner);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        TripService service = new ServiceLocator().getContactRepository();

        if (isOwner) {
            service.deleteTrip(fragment.tripId);
        } else {
            service.leaveTrip(fragment.tripId);
        }
    }
}
