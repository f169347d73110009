package com.raltatec.ourphotoalbum.sync.status.v2;

import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.model.TripBO;

import java.io.File;

/**
 * One recently synced path. tripId is set only for TRIP_SHOOTER paths that carry a trip id, and
 * tripName only when that trip is found.
 */
final class SyncFolderEntry {

  String path;

  String tripId;

  String tripName;

  public SyncFolderEntry(String path) {
    this.path = path;
    FileDetails details = FileDetails.fromPath(path);
    if (details.type == FileDetails.FileType.TRIP_SHOOTER) {
      if (details.tripId != null) {
        tripId = details.tripId;
        TripBO trip = new ServiceLocator().getContactRepository()
            .getTrip(details.tripId);
        if (trip != null) {
          tripName = trip.getName();
        }
      }
    }
  }

  @Override
  public String toString() {
    // For "x/y/p.jpg" this gives "p.jpg in " plus tripName, or just "p.jpg" when tripName is
    // null. A path with no separator is used whole, because lastIndexOf returns -1.
    String name = path.substring(path.lastIndexOf(File.separatorChar) + 1);
    return tripName == null ? name : name + " in " + tripName;
  }
}
