/*
 * Checks that FileUtils.moveFile moves a whole directory tree and a single file so that the
 * contents arrive at the target and the source is gone. It covers a target whose parent already
 * exists and targets whose parent folders do not exist yet. Each step moves the result of the step
 * before it, so the asserts must run in this order.
 */
package com.raltatec.ourphotoalbum.android.fs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Robolectric runner supplies the Android Context that moveFile takes as its third argument.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /**
     * JUnit makes a fresh temporary root for each test and deletes it afterwards, so the fixed
     * names used below cannot collide between runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void movesReachTheTargetWithAllTheirContents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This creates the nested from/album directory. The shooter subfolder then gives the move
        // a tree two levels deep to carry.
        File album = folder.newFolder("from", "album");
        File shooter = new File(album, "shooter");
        shooter.mkdir();
        Files.write(new File(shooter, "b.jpg").toPath(), new byte[]{1, 2, 3});
        File photo = folder.newFile("c.jpg");
        Files.write(photo.toPath(), new byte[]{4, 5});

        // into another folder
        File moved = new File(folder.newFolder("to"), "album");
        // The parent folder "to" exists here, but "album" inside it does not.
        assertTrue(FileUtils.moveFile(album, moved, context));
        assertTrue(new File(moved, "shooter/b.jpg").isFile());
        assertFalse(album.exists());

        // into folders not made yet, where the rename fails and the move copies instead
        File target = new File(folder.getRoot(), "new/album");
        assertTrue(FileUtils.moveFile(moved, target, context));
        // Comparing the bytes proves that file contents were carried over, not just the names.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(target, "shooter/b.jpg").toPath()));
        assertFalse(moved.exists());
        // This moves a plain file rather than a directory, again into a parent folder ("later")
        // that does not exist.
        File movedPhoto = new File(folder.getRoot(), "later/c.jpg");
        assertTrue(FileUtils.moveFile(photo, movedPhoto, context));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(movedPhoto.toPath()));
        assertFalse(photo.exists());
    }
}
