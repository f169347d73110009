package com.raltatec.ourphotoalbum.android.fs;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Maps one kind of synced folder to local folders, folder names and file details.
 * This base implementation is used for files of no known type.
 */
class StorageLocation {

    /**
     * Matched against whole folder ids; groups 1 to 3 give the trip id, trip owner MAC and shooter
     * MAC.
     */
    Pattern pattern;

    StorageLocation(Pattern pattern) {
        this.pattern = pattern;
    }

    StorageLocation() {
    }

    /**
     * Accepts every path, so as the last type it catches whatever the other types reject.
     */
    FileDetails parsePath(String file) {
            FileDetails details = new FileDetails();
            details.type = FileDetails.FileType.OTHER;
            return details;
    }

    /**
     * No local folder; FileDetails.getFile then uses relativePath on its own.
     */
    File resolveFolder(String tripOwnerMac, String shooterId) {
        return null;
    }

    String folderName(String tripOwnerId, String shooterMac) {
        return null;
    }

    FileDetails createDetails(String tripOwnerId, String shooterMac) {
        FileDetails details = new FileDetails();
        details.type = FileDetails.FileType.OTHER;
        return details;
    }

}
