package com.raltatec.ourphotoalbum.android.fs;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.raltatec.ourphotoalbum.android.utils.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * File operations that fall back to the document tree granted for the SD card
 * when a file can't be written directly.
 */
public abstract class FileUtils {

    /**
     * Opens an output stream for the given file, directly if it can be written and
     * otherwise through the SD card's document tree.
     *
     * @param file File the filesystem path pointing to the intended target of write
     * @return OutputStream an outputstream object that can be used to write to disk, or null.
     * @throws FileNotFoundException When access permissions are not granted (for example due to sdcard etc.)
     */
    public static OutputStream openOutputStream2(File file, Context context) throws FileNotFoundException {
        /*
         * If the file is writable use standard libraries otherwise use DocumentFile methods.
         */
        OutputStream outStream = null;

        // A direct write is tried first. The document tree is used only on Lollipop and later, and
        // null is returned when neither route gives a stream.
        if (FileUtils.canWriteFile(file)) {
            outStream = new FileOutputStream(file);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DocumentFile documentFile = getDocumentFile(file, false, context);
                if (documentFile != null) {
                    outStream = context.getContentResolver().openOutputStream(documentFile.getUri());
                }
            }
        }
        return outStream;
    }

    /**
     * Walks the stored SD card tree down to the file, creating missing folders and, unless
     * isDirectory, the file itself. Returns null when the file is under no secondary storage root
     * or no tree uri is stored.
     */
    private static DocumentFile getDocumentFile(File file, boolean isDirectory, Context context) {
        DocumentFile documentFile = null;

        String baseFolder = FileUtils.findStorageRoot(file, context);
        boolean originalDirectory = false;
        String relativePath = null;
        if (baseFolder != null) {

            try {
                String fullPath = file.getCanonicalPath();
                if (!baseFolder.equals(fullPath)) {
                    // The +1 drops the separator after the root. Example: root "/storage/sd1" and
                    // "/storage/sd1/raltatec/a.jpg" give "raltatec/a.jpg".
                    relativePath = fullPath.substring(baseFolder.length() + 1);
                } else {
                    originalDirectory = true;
                }
            } catch (IOException e) {
                return documentFile;
            } catch (Exception f) {
                // Any other failure treats the file as the root itself, so no path is walked.
                originalDirectory = true;
            }
            // Without a stored tree uri the document file stays null.
            String uriStr = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("com.raltatec.pref.storage.sd.uri", null);
            final Uri treeUri;
            if (uriStr != null) {
                treeUri = Uri.parse(uriStr);
            } else {
                treeUri = null;
            }
            // SD card apis invoked
            int SDK_INT = Build.VERSION.SDK_INT;
            if (treeUri != null) {
                // If running on a @TargetApi(Build.VERSION_CODES.LOLLIPOP) device, access files
                // via SAF
                if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    documentFile = DocumentFile.fromTreeUri(context, DocumentsContract.buildDocumentUriUsingTree(
                                    treeUri, DocumentsContract.getTreeDocumentId(treeUri)));
                }

                if (!originalDirectory) {
                    // Start with root of SD card and then parse through document tree,
                    // creating missing directories and, unless isDirectory, the file itself.
                    String parts[] = relativePath.split("\\/");
                    for (int i = 0; i < parts.length; i++) {
                        DocumentFile nextDocument = null;

                        DocumentFile[] children = documentFile.listFiles();
                        for (DocumentFile child : children) {
                            // Children are matched by exact name, and the first match wins.
                            if (parts[i].equals(child.getName())) {
                                nextDocument = child;
                                break;
                            }
                        }
                        if (nextDocument == null) {
                            // Intermediate parts, and the last part when isDirectory, are created
                            // as folders; only a final file part is created with a MIME type from
                            // its name.
                            if ((i < parts.length - 1) || isDirectory) {
                                nextDocument = documentFile.createDirectory(parts[i]);
                            } else {
                                nextDocument = documentFile.createFile(MediaUtils.getMimeType(file.getName()), parts[i]);
                            }
                        }
                        documentFile = nextDocument;
                    }
                }
            }
        }
        return documentFile;
    }

    /**
     * Returns a file next to the given one whose base name ends with the suffix. If that
     * file exists, "_1", "_2", ... is appended until the name is free.
     */
    public static File getUniqueFile(File file, String suffix) {
        String extension = org.apache.commons.io.FilenameUtils.getExtension(file.getName());
        String baseName = org.apache.commons.io.FilenameUtils.getBaseName(file.getName());
        // A suffix already present, with or without a "_n" counter, is stripped before it is added
        // again. Example: "img_edit_2.jpg" with suffix "_edit" gives "img_edit.jpg", or
        // "img_edit_1.jpg" if that exists. The suffix is read as a regular expression.
        String newBaseName = (baseName.matches(".*" + suffix + "(_\\d+)?")
                ? baseName.substring(0, baseName.lastIndexOf(suffix)) : baseName) + suffix;
        File target = new File(file.getParentFile(), newBaseName + "." + extension);
        if (target.exists()) {
            int count = 1;
            // Counts up from 1 until a free name is found; there is no upper bound.
            while (true) {
                target = new File(target.getParentFile(), newBaseName + "_" + count + "." + extension);
                if (!target.exists()) {
                    return target;
                }
                count++;
            }
        }
        return target;
    }

    /**
     * Checks if the Applicaton can write to the given file.
     */
    private static boolean canWriteFile(File file) {
        boolean result = file != null;
        if (result) {
            boolean exists = file.exists();
            // Try the normal way
            try {
                // Append mode tests writability without truncating an existing file, but it does
                // create a file that was missing.
                FileOutputStream out = new FileOutputStream(file, true);
                try {
                    out.close();
                } catch (IOException ioe) {
                    // Ignore this for now - we are only trying to check if we get a file create error
                }
            } catch (FileNotFoundException e) {
                return false;
            }
            result = file.canWrite();
            // Ensure that file is not created during this process.
            if (!exists) {
                // Removes a file the probe created, so checking a new path leaves nothing behind.
                file.delete();
            }
        }
        return result;
    }

    /**
     * Copies the source file to the target path, writing through the SD card's
     * document tree when the target can't be written directly.
     */
    public static boolean copyFile(File src, File dest, Context context) {
        FileInputStream in = null;
        OutputStream out = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {

            in = new FileInputStream(src);
            // Direct targets are copied with a channel transfer; document-tree targets fall
            // through to the buffered loop below.
            if (canWriteFile(dest)) {
                out = new FileOutputStream(dest);
                inChannel = in.getChannel();
                outChannel = ((FileOutputStream) out).getChannel();
                // One transfer may move fewer bytes than asked, so it repeats until all are copied
                // or none move.
                long size = inChannel.size();
                long copied = 0;
                long count;
                while (copied < size && (count = inChannel.transferTo(copied, size - copied, outChannel)) > 0) {
                    copied += count;
                }
                return copied == size;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DocumentFile documentFile = getDocumentFile(dest,
                            false, context);
                    if (documentFile != null) {
                        out = context.getContentResolver().openOutputStream(documentFile.getUri());
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            // Copies in 16 KiB chunks until read returns -1.
            if (out != null) {
                // Transfer bytes from in to out
                byte[] buf = new byte[16 * 1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("FILE_UTILS",
                    "Error when copying file from " + src.getAbsolutePath()
                            + " to " + dest.getAbsolutePath(), e);
            return false;
        } finally {
            // Each close is guarded separately, so a stream or channel that was never opened, and
            // so is null, does not stop the others from closing.
            try {
                in.close();
            } catch (Exception e) {
            }
            try {
                out.close();
            } catch (Exception e) {
            }
            try {
                inChannel.close();
            } catch (Exception e) {
            }
            try {
                outChannel.close();
            } catch (Exception e) {
            }

        }

    }

    /**
     * Returns a list of external storage roots (the directories above "/Android/data"
     * of each external files dir), or "/storage/sdcard1" if none is found.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String[] getExternalStorageRoots(Context context) {
        List<String> roots = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs("external");
        for (File dir : dirs) {
            if (dir != null) {
                // lastIndexOf keeps everything before the "/Android/data" segment. Example:
                // "/storage/emulated/0/Android/data/x/files/external" gives "/storage/emulated/0".
                int path = dir.getAbsolutePath().lastIndexOf("/Android/data");
                if (path < 0) {
                    Log.w("FILE_UTILS", "Unexpected external file dir: " + dir.getAbsolutePath());
                } else {
                    String root = dir.getAbsolutePath().substring(0, path);
                    try {
                        root = new File(root).getCanonicalPath();
                    } catch (IOException e) {
                    }
                    roots.add(root);
                }
            }
        }
        if (roots.isEmpty()) {
            // Fallback root used when no external files dir gives a usable path.
            roots.add("/storage/sdcard1");
        }
        return roots.toArray(new String[0]);
    }

    /**
     * Recursively delete everything in `fileOrDirectory`.
     * @return bool true if object has been deleted or doesn't exist,
     * false otherwise
     */
    public static boolean deleteFile(File file, Context context) {
        boolean complete = true;
        if (file != null) {
            // deleteRecursively already removes the entry itself. The SD card fallback runs only
            // when it and the plain delete both fail, and off the SD card a file that no longer
            // exists counts as deleted.
            boolean deletedRecursively = deleteRecursively(file, context);
            if (!file.delete() && !deletedRecursively) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isOnSdCard(file, context)) {
                    DocumentFile documentFile = getDocumentFile(file, false, context);
                    complete = documentFile != null && documentFile.delete();
                } else if (file.exists()) {
                    complete = false;
                }
            }
        }
        return complete;
    }

    /**
     * Moves file or folder with all its contents to the destination. Source will not be deleted
     * if destination is not completely created.
     */
    static boolean moveFile(File source, File target, Context context) {
        // source file, target dir

        // The first attempt renames the source to the target path.
        boolean rename;
        if (source.getParentFile().canWrite()) {
            // rename is true when the move still has to be done another way.
            rename = !source.renameTo(target);
        } else {
            rename = true;
        }
        if (rename) {
            // An existing target is never overwritten; false is returned instead.
            if (!target.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A document-tree rename is tried only when source and target share a folder
                    // below a secondary storage root.
                    if (source.getParent().equals(target.getParent())) {
                        if (isOnSdCard(source, context)) {
                            DocumentFile documentFile = getDocumentFile(source, true, context);
                            if (documentFile != null && documentFile.renameTo(target.getName())) {
                                return true;
                            }
                        }
                    }
                }
                // A file is copied into the target's folder, then deleted.
                if (source.isFile()) {
                    return ensureDirectory(target.getParentFile(), context) && copyFile(source, target, context) && deleteFile(source, context);
                }
                // Every file is copied, and every subfolder moved, before any file is deleted, so a
                // failed copy leaves the source's files in place.
                if (!ensureDirectory(target, context)) {
                    return false;
                }
                File children[] = source.listFiles();
                // listFiles gives null when the source cannot be listed as a directory, and this
                // counts as success.
                if (children == null) {
                    return true;
                }
                for (File child : children) {
                    String name = child.getName();
                    boolean result = child.isDirectory() ? moveFile(child, new File(target, name), context)
                            : copyFile(child, new File(target, name), context);
                    if (!result) {
                        return false;
                    }
                }
                for (File child : children) {
                    boolean result = deleteFile(child, context);
                    if (!result) {
                        return false;
                    }
                }
                return deleteFile(source, context);
            } else {
                return false;
            }
        } else {
            return true;
        }


    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String[] getSecondaryStorageRoots(Context context) {
        List<String> roots = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs("external");
        for (File dir : dirs) {
            if (dir != null && !dir.equals(context.getExternalFilesDir("external"))) {
                int path = dir.getAbsolutePath().lastIndexOf("/Android/data");
                if (path < 0) {
                    Log.w("FILE_UTILS", "Unexpected external file dir: " + dir.getAbsolutePath());
                } else {
                    String root = dir.getAbsolutePath().substring(0, path);
                    try {
                        root = new File(root).getCanonicalPath();
                    } catch (IOException e) {
                    }
                    roots.add(root);
                }
            }
        }
        if (roots.isEmpty()) {
            // With no other volume the fixed fallback is still returned, so isOnSdCard is true for
            // files below it.
            roots.add("/storage/sdcard1");
        }
        return roots.toArray(new String[0]);
    }

    /**
     * Creates a directory for the given file, including parent directory * hierarchies.
     *
     * @param directory The directory to create
     * @return boolean True if directory was created or already exists.
     */
    public static boolean ensureDirectory(File directory, Context context) {
        boolean created;
        if (directory != null) {
            if (directory.exists()) {
                // An existing entry that is not a directory counts as failure.
                created = directory.isDirectory();
            } else if (directory.mkdirs()) {
                created = true;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // The document tree is used only for paths below a secondary storage root.
                    if (isOnSdCard(directory, context)) {
                        DocumentFile documentFile = getDocumentFile(directory, true, context);
                        created = documentFile != null && documentFile.exists();
                    } else {
                        created = false;
                    }
                } else {
                    created = false;
                }
            }
        } else {
            created = false;
        }
        return created;
    }

    /**
     * Checks that files can be created and deleted in the directory, using a
     * marker png file that is created and deleted again.
     *
     * @param directory the directory to check
     * @return boolean true if the marker could be written directly, or could be
     * created and deleted through the document tree.
     */
    public static boolean deleteViaMarker(File directory, Context context) {
        if (directory == null || !directory.exists() || !directory.isDirectory()) {
            return false;
        }
        File marker = null;
        int count = 0;
        // Picks the first free name, "to-delete.1.png", "to-delete.2.png" and so on, so an
        // existing file is never touched.
        do {
            count++;
            marker = new File(directory, "to-delete." + count + ".png");
        } while (marker.exists());

        // Otherwise no issue , simply try to create the marker.
        if (canWriteFile(marker)) {
            // canWriteFile creates and removes the new marker itself, so nothing is left behind.
            return true;
        } else {
            boolean created = false;
            DocumentFile documentFile = getDocumentFile(marker, false, context);
            if (documentFile != null) {
                if (documentFile.canWrite()) {
                    // Check that the marker now exists.
                    if (marker.exists()) {
                        created = true;
                    }
                }
                // The marker is deleted even if the existence check failed; true needs both the
                // create and the delete to succeed.
                boolean deleted = deleteFile(marker, context);
                return deleted && created;
            }
        }
        return false;

    }

    /**
     * Deletes children depth-first before the directory itself. Child results are ignored, so the
     * result only reports whether the top entry was removed.
     */
    private static final boolean deleteRecursively(File fileOrDirectory, Context context) {
        boolean result = false;
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursively(child, context);
                }
                if (fileOrDirectory.delete()) {
                    result = true;
                }
            } else if (fileOrDirectory.delete()) {
                result = true;
            }
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String findStorageRoot(File file, Context context) {
        String root = null;
        String[] roots = getSecondaryStorageRoots(context);
        try {
            for (int i = 0; i < roots.length; i++) {
                // Prefix match on the canonical path; the first root that matches wins, and an
                // IOException leaves the result null.
                if (file.getCanonicalPath().startsWith(roots[i])) {
                    root = roots[i];
                    break;
                }
            }
        } catch (IOException e) {
        }
        return root;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean isOnSdCard(File file, Context context) {
        return findStorageRoot(file, context) != null;
    }
}
