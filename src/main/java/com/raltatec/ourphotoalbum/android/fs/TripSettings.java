/*
 * Maps trip settings to storage: each trip has one folder trips/<tripId> under the app's public
 * directory, relative paths under that directory parse back into trip details, and each entry is
 * named T_SETTINGS_<tripId>.
 */
package com.raltatec.ourphotoalbum.android.fs;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;

import java.io.File;
import java.util.regex.Pattern;

public final class TripSettings extends StorageLocation {
  static final File tripsDir = new File(AppConfig.appPublicDir, "trips");

  TripSettings() {
    super(Pattern.compile("^T_SETTINGS_((((?:[a-z0-9]{2}-){5}[a-z0-9]{2}(?:--[a-z0-9]+)?))_\\d+)$"));
  }

  @Override
  final FileDetails parsePath(String relativePath) {
    FileDetails file = null;
    FileDetails details = new FileDetails();
    int len;

    // A path without any separator, or whose first segment is not trips, gives null.
    len = relativePath.indexOf(File.separatorChar);
    if (len == -1) {
      return file;
    }
    String rootFolder = relativePath.substring(0, len);
    if (rootFolder.equals("trips")) {
      final int start = len + 1;
      final int end = relativePath.indexOf(File.separatorChar, start);
      len = end - start;
      // For example trips/X/settings.json gives tripId X and relativePath settings.json, if
      // DeviceIds.isIdLengthValid accepts X.
      String tripId = relativePath.substring(start, end);
      if (DeviceIds.isIdLengthValid(tripId)) {
        details.tripId = tripId;
        details.tripOwnerMac = DeviceIds.toMacAddress(details.tripId);
        details.relativePath = relativePath.substring(start + len + 1);
        details.type = FileDetails.FileType.TRIP_SETTINGS;
        details.folderId = folderName(details.tripId, details.shooterMac);
        file = details;
      }
    }
    return file;
  }

  @Override
  final File resolveFolder(String tripId, String ShooterId) {
    // The shooter argument is ignored, so all shooters of a trip share one settings folder,
    // created on first use.
    File dir = new File(tripsDir, tripId);
    if (! dir.exists()) {
      //noinspection ResultOfMethodCallIgnored
      dir.mkdirs();
    }
    return dir;
  }

  @Override
  final String folderName(String tripId, String shooterId) {
    return "T_SETTINGS_" + tripId;
  }

  @Override
  final FileDetails createDetails(String tripId, String shooterId) {
    FileDetails details = new FileDetails();
    details.type = FileDetails.FileType.TRIP_SETTINGS;
    details.tripId = tripId;
    // Settings belong to the trip owner, so the shooter is set to the owner's MAC and the file is
    // fixed as settings.json.
    details.tripOwnerMac = details.shooterMac = DeviceIds.toMacAddress(tripId);
    details.folderId = "T_SETTINGS_" + tripId;
    details.relativePath = "settings.json";
    return details;
  }
}
