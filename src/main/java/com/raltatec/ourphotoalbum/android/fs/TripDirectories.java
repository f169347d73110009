package com.raltatec.ourphotoalbum.android.fs;

import android.os.Environment;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.fs.aliasing.AliasSource;
import com.raltatec.ourphotoalbum.android.fs.aliasing.inf.AliasRepository;
import com.raltatec.ourphotoalbum.android.fs.aliasing.inf.LocalAlias;
import com.raltatec.ourphotoalbum.android.fs.sdcard.SdCardManager;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.PhotoFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Photo folders per trip and shooter, kept under the phone's public pictures directory and, when
 * enabled, under the SD card root. The pattern matches folder ids made by folderName: a trip id
 * (six dash-joined pairs, an optional "--suffix", "_" and digits), then "_" and the shooter id.
 */
public final class TripDirectories extends StorageLocation {
  TripDirectories() {
    super(Pattern.compile("^(((?:[a-z0-9]{2}-){5}[a-z0-9]{2}(?:--[a-z0-9]+)?)_\\d+)_((?:[a-z0-9]{2}-){5}[a-z0-9]{2}(?:--[a-z0-9]+)?)$"));
  }

  public static File getRootDirectory() {
    return Environment.getExternalStoragePublicDirectory(AppConfig.picturesPath);
  }

  /**
   * create a trip directory.
   *
   * @param dirRoot - root path in which trip folder will be created
   * @param tripId id of the trip
   * @param shooterId id of the shooter, or null if no shooter specific path is needed to be created
   * @return location of the trip directory
   */
  private static File resolveDirectory(File dirRoot, String tripId, String shooterId) {
    // Returns null if the trip has no alias, or if a shooter id is given but that shooter has no
    // alias. Callers' lists can therefore hold null entries.
    File dir = null;
    if (tripId == null) {
      // A null trip id means this device's default trip. Colons become dashes and "_0" is
      // appended, so the id fits the pattern's trip part.
      tripId = DeviceIds.getDeviceId().replace(':', '-') + "_0";
    }

    LocalAlias tripAliasInfo = AliasSource.TripAliasing.repository.findById(tripId);
    if (tripAliasInfo != null) {
      String tripFolderName = tripAliasInfo.getAlias();
      dir = new File(dirRoot, tripFolderName);
      if (shooterId != null) {
        LocalAlias shooterAliasInfo = AliasSource.ShooterAliasing.repository.findById(shooterId);
        if (shooterAliasInfo != null) {
          String shooterFolderName = joinAliases(tripAliasInfo.getAlias(), shooterAliasInfo.getAlias());
          // The shooter folder sits inside the trip folder and is named "<trip alias> - <shooter
          // alias>". parsePath removes that prefix again.
          dir = new File(dir, shooterFolderName);
        }
        else {
          dir = null;
        }
      }
      // Looking up a directory also creates it. The mkdirs result is ignored.
      if ((dir != null) && (! dir.exists())) {
        dir.mkdirs();
      }
    }

    return dir;
  }

  /**
   * update aliasing for a trip
   *
   * @param tripId trip id
   * @param newTripAlias new alias for trip
   * @param shooterIds shooter ids for all shooters folders to be updated
   * @return true if the trip alias changed and the folders were moved, false otherwise
   */
  public static boolean applyAliasChange(String tripId, String newTripAlias, Collection<String> shooterIds) {

    AliasRepository tripAliasing = AliasSource.TripAliasing.repository;
    AliasRepository shooterAliasing = AliasSource.ShooterAliasing.repository;

    // preserve folder locations
    LocalAlias tripAlias  = tripAliasing.findById(tripId);
    // Old folders must be resolved before createUniqueAlias. Afterwards resolveDirectory would use
    // the new alias and create empty folders at the new paths.
    List<File> tripFolders = getTripDirectories(tripId);

    Map<String, List<File>> shooterFolders = new HashMap<>();
    for (String shooterId : shooterIds) {
      shooterFolders.put(shooterId , getShooterDirectories(tripId, shooterId));
    }

    // generate new trip and shooter aliases
    LocalAlias newTripAliasObj = tripAliasing.createUniqueAlias(tripId, newTripAlias);
    boolean aliasChanged = false;
    // Nothing is moved if there was no previous alias or the alias is unchanged.
    if ((tripAlias == null) || newTripAliasObj.getAlias().equals(tripAlias.getAlias())) {
      aliasChanged = false;
    }
    else {
      aliasChanged = true;
    }

    if (aliasChanged) {
      // Shooter folders are renamed first, while their parent trip folder is still at the path
      // captured above. Once the trip folders move, those File objects would point nowhere.
      for (Map.Entry<String, List<File>> entry : shooterFolders.entrySet()) {
        for (File shooterFolder : entry.getValue()) {
          LocalAlias shooterAlias = shooterAliasing.findById(entry.getKey());
          File reNamedFolder = new File(shooterFolder.getParentFile(), joinAliases(newTripAliasObj.getAlias(), shooterAlias.getAlias()));
          FileUtils.moveFile(shooterFolder, reNamedFolder, AppConfig.app);
        }
      }

      for (File tripFolder : tripFolders) {
        File reNamedFolder = new File(tripFolder.getParentFile(), newTripAliasObj.getAlias());
        FileUtils.moveFile(tripFolder, reNamedFolder, AppConfig.app);
      }


      // Resolved again with the new alias so the media scanner indexes the moved folders.
      for (File tripFolder : getTripDirectories(tripId)) {
        PhotoFiles.scanFolder(tripFolder);
      }
    }

    return aliasChanged;
  }

  /**
   * Phone storage comes first, then the SD card only when sdData is set. Either entry may be null
   * if the trip has no alias.
   */
  public static List<File> getTripDirectories(String tripId){
    List<File> trips = new ArrayList<>(2);
    File primary = resolveDirectory(Environment.getExternalStoragePublicDirectory(AppConfig.picturesPath), tripId, null);
    trips.add(primary);

    if (SdCardManager.getInstance().sdData) {
      File secondary = resolveDirectory(SdCardManager.getInstance().sdRoot, tripId, null);
      trips.add(secondary);
    }

    return trips;
  }

  public static boolean renameShooterAliases(String shooterId, String newShooterAlias, Collection<String> tripIds) {

    AliasRepository tripAliasing = AliasSource.TripAliasing.repository;
    AliasRepository shooterAliasing = AliasSource.ShooterAliasing.repository;

    Map<String, List<File>> shooterFolders = new HashMap<>();
    for (String tripId : tripIds) {
      shooterFolders.put(tripId, getShooterDirectories(tripId, shooterId));
    }

    // generate new shooter alias
    LocalAlias shooterAlias  = shooterAliasing.findById(shooterId);
    LocalAlias shooterAliasObj = shooterAliasing.createUniqueAlias(shooterId, newShooterAlias);

    // Folders are renamed only if an alias already existed and the new one differs.
    boolean aliasChanged = false;

    if ((shooterAlias != null) && !shooterAlias.getAlias().equals(shooterAliasObj.getAlias())) {
      aliasChanged = true;
    }

    if (aliasChanged) {
      for (String tripId : tripIds) {
        for (File shooterFolder : shooterFolders.get(tripId)) {
          LocalAlias tripAlias = tripAliasing.findById(tripId);
          File reNamedFolder = new File(shooterFolder.getParentFile(), joinAliases(tripAlias.getAlias(), shooterAliasObj.getAlias()));
          shooterFolder.renameTo(reNamedFolder);
        }

        for (File shooterFolder : getShooterDirectories(tripId, shooterId)) {
          PhotoFiles.scanFolder(shooterFolder);
        }
      }
    }


    return true;
  }

  /**
   * get the trip/shooter directory, on the SD card if it is preferred, else in phone storage
   * @param tripId trip id
   * @param shooterId shooter id
   * @return folder for photos of the trip/shooter combination
   */
  public static File getTripDirectory(String tripId, String shooterId) {
    // New photos go to the SD card only when it is preferred. Otherwise they go to phone storage.
    File dirRoot;
    if (SdCardManager.getInstance().sdPreferred) {
      dirRoot = SdCardManager.getInstance().sdRoot;
    }
    else{
      dirRoot = Environment.getExternalStoragePublicDirectory(AppConfig.picturesPath);
    }
    return resolveDirectory(dirRoot, tripId, shooterId);
  }

  public static List<File> getShooterDirectories(String tripId, String shooterId) {
    List<File> trips = new ArrayList<>(2);
    File primary = resolveDirectory(Environment.getExternalStoragePublicDirectory(AppConfig.picturesPath), tripId, shooterId);
    trips.add(primary);

    if (SdCardManager.getInstance().sdData) {
      File secondary = resolveDirectory(SdCardManager.getInstance().sdRoot, tripId, shooterId);
      trips.add(secondary);
    }

    return trips;
  }

  /**
   * combine trip and shooter alias to create the alias for a shooter within a trip
   *
   * @param tripAlias trip alias
   * @param shooterAlias shooter alias
   * @return combined alias
   */
  private static String joinAliases(String tripAlias, String shooterAlias) {
    // The " - " separator must match the prefix that parsePath strips. For example, "Rome" and
    // "Ann" give "Rome - Ann".
    return tripAlias + " - " + shooterAlias;
  }

  @Override
  final FileDetails parsePath(String relativePath) {
    FileDetails file = null;
    FileDetails details = new FileDetails();
    int len;

    len = relativePath.indexOf(File.separatorChar);
    if (len == -1) {
      return file;
    }
    String tripFolder = relativePath.substring(0, len);
    LocalAlias tripAliasObj = AliasSource.TripAliasing.repository.findByAlias(tripFolder);
    if (tripAliasObj != null) {
      details.tripId = tripAliasObj.getId();
      details.tripOwnerMac = DeviceIds.toMacAddress(details.tripId);

      int start = len + 1;
      int end = relativePath.indexOf(File.separatorChar, start);
      if (end != -1) {
        len = end - start;
        String shooterFolder = relativePath.substring(start, start + len).replace(tripFolder + " - ", "");
        LocalAlias shooterAliasObj = AliasSource.ShooterAliasing.repository.findByAlias(shooterFolder);
        if (shooterAliasObj != null) {
          details.shooterMac = shooterAliasObj.getId();
          // Everything after the shooter folder. "Rome/Rome - Ann/img.jpg" gives "img.jpg".
          details.relativePath = relativePath.substring(start + len + 1);
          details.type = FileDetails.FileType.TRIP_SHOOTER;
          details.folderId = folderName(details.tripId, details.shooterMac);
          file = details;
        }
      }
      else {
        // no shooter folder below the trip folder
        file = details;
      }
    }

    return file;
  }

  @Override
  final File resolveFolder(String tripId, String shooterId) {
    return getTripDirectory(tripId, shooterId);
  }

  @Override
  final String folderName(String tripId, String shooterId) {
    // Colons become dashes to satisfy the pattern. "aa-bb-cc-dd-ee-ff_3" with "11:22:33:44:55:66"
    // gives "aa-bb-cc-dd-ee-ff_3_11-22-33-44-55-66".
    return tripId + '_' + shooterId.replace(":", "-");
  }

  @Override
  final FileDetails createDetails(String tripId, String shooterId) {
    FileDetails details = new FileDetails();
    details.type = FileDetails.FileType.TRIP_SHOOTER;
    details.shooterMac = shooterId;
    details.tripId = tripId;
    details.tripOwnerMac = DeviceIds.toMacAddress(tripId);
    // Must produce the same id as folderName.
    details.folderId = tripId + "_" + shooterId.replace(':', '-');
    return details;
  }
}
