package com.raltatec.ourphotoalbum.android.fs;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;

/**
 * Describes a file inside one of the app's synced folders: its type, trip id,
 * shooter and trip owner MAC addresses, folder id and path inside the folder.
 */
public final class FileDetails {

  /**
   * Order matters: both parsers take the first type that matches. OTHER comes last because its
   * parsePath never returns null, so it catches every path the other types reject.
   */
  public enum FileType {
    TRIP_SHOOTER(new TripDirectories()),
    TRIP_SETTINGS(new TripSettings()),
    // Per-device folders, see DevDetailStorage.
    SHOOTER(new DevDetailStorage()),
    OTHER(new StorageLocation())
    ;
    private StorageLocation resolver;
    FileType(StorageLocation resolver) {
      this.resolver = resolver;
    }
  }

  /**
   * Type of file.
   * It selects how the folder of the file is resolved.
   */
  public FileType type = FileType.OTHER;
  public String tripId;
  public String shooterMac;
  public String tripOwnerMac;
  /**
   * Name of the synced folder where this file resides.
   */
  public String folderId;
  /**
   * Path of the file relative to its folder.
   */
  public String relativePath;

  FileDetails() {
  }

  /**
   * Parses an absolute path below the app's "pixkeep" directory. Paths that are
   * not recognised give details of type OTHER.
   */
  public static FileDetails fromPath(String path) {
    // indexOf finds the first "/pixkeep/". Example:
    // "/sdcard/pixkeep/dev-detail/my-dev-detail/settings.json" gives
    // "dev-detail/my-dev-detail/settings.json".
    final String appPublicDir = "/pixkeep/";
    int tripDirOffset = path.indexOf(appPublicDir);
    String relevantPath = null;
    // Skip sync metadata and delete markers.
    if (tripDirOffset != -1 &&
            !path.endsWith(".stfolder") &&
            !path.endsWith(".deleted") &&
        !path.contains(".syncthing")){
      relevantPath = path.substring(tripDirOffset + appPublicDir.length());
    }

    if (relevantPath != null) {
      for (FileType type : FileType.values()) {
        FileDetails details = type.resolver.parsePath(relevantPath);
        if (details != null) {
          return details;
        }
      }
    }

    // Reached for paths outside the app directory or removed by the filter above; the type stays
    // OTHER and all other fields stay null.
    return new FileDetails();
  }

  /**
   * Retrieves the components of a resource from just folder ID + path inside the folder.
   * The type is the first one whose folder pattern matches the folder ID.
   * @param folderId Name of the synced folder.
   * @param relativePath A relative path of the file inside the folder.
   * @return FileDetails object that has components extracted from folder and relativePath.
   */
  public static FileDetails fromFolderAndPath(String folderId, String relativePath) {
    FileDetails fileDetails = new FileDetails();
    fileDetails.folderId = folderId;
    fileDetails.relativePath = relativePath;


    for (FileType fileType : FileType.values()) {
      // Group 1 is the trip id, group 2 the trip owner MAC and group 3 the shooter MAC. Example:
      // "zz_dev_detail_aa-bb-cc-dd-ee-ff" gives shooterMac "aa:bb:cc:dd:ee:ff" and a null trip id
      // and owner.
      Matcher match = fileType.resolver.pattern.matcher(folderId);
      if (match.matches()) {
        fileDetails.type = fileType;
        // Empty groups become null; MAC addresses use ':' in place of '-'.
        fileDetails.shooterMac = match.group(3).isEmpty() ? null : match.group(3).replace('-', ':');
        fileDetails.tripOwnerMac = match.group(2).isEmpty() ? null : match.group(2).replace('-', ':');
        fileDetails.tripId = match.group(1).isEmpty() ? null : match.group(1);
        break;
      }
    }
    return fileDetails;
  }

  public static FileDetails forShooter(String shooterId) {
      return FileType.SHOOTER.resolver.createDetails(null, shooterId);
  }

  public static String tripShooterName(String tripId, String shooterMac) {
      return FileType.TRIP_SHOOTER.resolver.folderName(tripId, shooterMac);
  }

  public static FileDetails forTripSettings(String tripId) {
        return FileType.TRIP_SETTINGS.resolver.createDetails(tripId, null);
  }

  public static String tripSettingsName(String tripId) {
      return FileType.TRIP_SETTINGS.resolver.folderName(tripId, null);
  }
  public File getFile() {
    // The folder comes from tripId and shooterMac, not from folderId. A null folder, as returned
    // for OTHER, leaves the path as relativePath alone.
    File parentDir = type.resolver.resolveFolder(tripId, shooterMac);
    return new File(parentDir, relativePath);
  }

  public boolean isDeleted() {
    // The marker lives in the resolved folder; fromPath skips any path ending in ".deleted".
    File deletedMarker = new File(type.resolver.resolveFolder(tripId, shooterMac), ".deleted");
    return deletedMarker.exists();
  }

  public void markDeleted() {
    try {
    File deletedMarker = new File(type.resolver.resolveFolder(tripId, shooterMac), ".deleted");
      // createNewFile leaves an existing marker in place; failures are only logged.
      deletedMarker.createNewFile();
    } catch (IOException e) {
      Log.e("FILE_DETAILS", "Error while creating delete marker", e);
    }
  }
  public void clearDeleted() {
    File deletedMarker = new File(type.resolver.resolveFolder(tripId, shooterMac), ".deleted");
    // The result of delete is ignored, so a missing marker is not an error.
    deletedMarker.delete();
  }

  public String getFolderPath() {
    // Example: folder "zz_dev_detail_aa-bb-cc-dd-ee-ff" and path "settings.json" give
    // "zz_dev_detail_aa-bb-cc-dd-ee-ff/settings.json".
    return folderId + "/" + relativePath;
  }

  @Override
  public String toString() {
    return "FileDetails{" +
        "type=" + type +
        ", tId='" + tripId + '\'' +
        ", sMac='" + shooterMac + '\'' +
        ", tripOwnerMac='" + tripOwnerMac + '\'' +
        ", folderId='" + folderId + '\'' +
        ", relativePath='" + relativePath + '\'' +
        '}';
  }
}
