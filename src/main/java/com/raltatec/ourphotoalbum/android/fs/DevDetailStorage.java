/*
 * Maps a device's local detail folder under the app's "dev-detail" directory to and from its
 * synced folder name. The current device's folder is "my-dev-detail"; any other device's folder is
 * its MAC address with '-' in place of ':'. parsePath reads such paths, resolveFolder builds the
 * local folder and creates it if missing, and createDetails points at the device's
 * "settings.json".
 */
package com.raltatec.ourphotoalbum.android.fs;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.photor.sync.SystemUtil;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Per-device folders below "dev-detail", synced as "zz_dev_detail_" followed by the MAC address.
 */
public final class DevDetailStorage extends StorageLocation {

  DevDetailStorage() {
    // Groups 1 and 2 are always empty, so fromFolderAndPath sets no trip id or owner; group 3
    // holds the MAC, which may carry a "--" suffix.
    super(Pattern.compile("^zz_dev_detail_(())(([a-z0-9]{2}-){5}[a-z0-9]{2}(?:--[a-z0-9]+)?)$"));
  }

  @Override
  final FileDetails parsePath(String file) {
    if (file.startsWith("dev-detail")) {
      // The search starts past "dev-detail" and one separator; a path with no file below the
      // device folder yields null.
      int folderEnd = file.indexOf(File.separatorChar, "dev-detail".length() + 1);
      if (folderEnd == -1) {
        return null;
      }
      String folderName = file.substring("dev-detail".length() + 1, folderEnd);
      FileDetails fileDetails = new FileDetails();

      String shooterMac = null;
      if (folderName.equals("my-dev-detail")) {
        shooterMac = DeviceIds.getDeviceId();
      } else {
        // Folder names use '-' in place of ':'; keep it only if it is a valid MAC address.
        String macStr = folderName.replaceAll("-", ":");
        if (SystemUtil.isMacAddress(macStr)) {
          shooterMac = macStr;
        }
      }
      fileDetails.shooterMac = shooterMac;
      if (fileDetails.shooterMac != null) {
        // Example: "dev-detail/my-dev-detail/settings.json" gives relativePath "settings.json" and
        // folderId "zz_dev_detail_" plus this device's id.
        fileDetails.relativePath = file.substring("dev-detail".length() + 1 + folderName.length() + 1);
        fileDetails.type = FileDetails.FileType.SHOOTER;
        fileDetails.folderId = folderName(null, fileDetails.shooterMac);
        return fileDetails;
      }
    }
    return null;
  }

  @Override
  final File resolveFolder(String tripOwnerMac, String shooterMac) {
    File devDetailDir = new File(AppConfig.appPublicDir, "dev-detail");
    boolean isMe = DeviceIds.getDeviceId().equals(shooterMac);
    String folder = isMe ? "my-dev-detail" :
        shooterMac.replace(':', '-');
    File detailFolder = new File(devDetailDir, folder);
    if (!detailFolder.exists()) {
      detailFolder.mkdirs();
    }
    return detailFolder;
  }

  @Override
  final String folderName(String tripOwnerId, String shooterId) {
    String snapshotFolderName = "zz_dev_detail_" + shooterId.replace(":", "-");
    return snapshotFolderName;
  }

  @Override
  final FileDetails createDetails(String tripOwnerId, String id) {
    FileDetails result = new FileDetails();
    result.type = FileDetails.FileType.SHOOTER;
    result.shooterMac = id;
    result.folderId = folderName(null, id);
    result.relativePath = "settings.json";
    return result;
  }
}
