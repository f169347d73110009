/*
 * Checks how SyncFileRepository counts and updates SyncFile records, kept per trip, owner and file
 * name. A record has a need flag, inSync (the devices that have the file, starting with its owner)
 * and oosSync (the devices it must still reach). The counts are derived from these fields. A trip
 * id taken from System.nanoTime() keeps this run's records apart from any others in the same
 * database.
 */
package com.raltatec.ourphotoalbum.sync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.raltatec.ourphotoalbum.db.model.SyncFile;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncFileRepositoryTest {

  /**
   * An empty outOfSync gives an empty oosSync; inSync starts as the owner alone.
   */
  private static SyncFile file(String trip, String owner, String name, boolean need, String... outOfSync) {
    SyncFile file = new SyncFile(trip, owner, name);
    file.need = need;
    file.inSync = new HashSet<>(Collections.singleton(owner));
    file.oosSync = new HashSet<>(Arrays.asList(outOfSync));
    return file;
  }

  /**
   * Reads alternating key and count pairs: counts("p1", 1, "p2", 1) gives {p1=1, p2=1}. An
   * odd-length argument list throws ArrayIndexOutOfBoundsException, and misplaced types throw
   * ClassCastException.
   */
  private static Map<String, Integer> counts(Object... keysAndCounts) {
    Map<String, Integer> counts = new HashMap<>();
    for (int i = 0; i < keysAndCounts.length; i += 2) {
      counts.put((String) keysAndCounts[i], (Integer) keysAndCounts[i + 1]);
    }
    return counts;
  }

  @Test
  public void syncRecordsAreCountedByNeedAndSendAndUpdatedPerDevice() {
    SyncFileRepository repository = new SyncFileRepository();
    String trip = Long.toString(System.nanoTime());
    repository.syncFileDao.insertAll(file(trip, "o1", "a.jpg", true, "me"), file(trip, "o1", "b.jpg", true, "me"),
        file(trip, "o2", "c.jpg", false, "p1", "p2"), file(trip, "o2", "d.jpg", false));

    // Counts the records with need set per trip: a.jpg and b.jpg give 2.
    assertEquals(2, (int) repository.countNeeded().get(trip));
    // Both needed files belong to o1, so the map is {o1=2}; o2's files have need unset and do not
    // appear.
    assertEquals(counts("o1", 2), repository.countNeededByShooter(trip));
    // d.jpg is out of sync for nobody, so only c.jpg is still to be sent
    assertEquals(counts("p1", 1, "p2", 1), repository.countSendToShooter(trip));
    // c.jpg counts as synced although p1 and p2 still lack it, while a.jpg, which is needed, does
    // not; in these records isSynced follows the need flag, not oosSync.
    assertTrue(repository.isSynced(trip, "o2", "c.jpg"));
    assertFalse(repository.isSynced(trip, "o1", "a.jpg"));

    // Once p1 has c.jpg, only p2 is left to receive it, so the send count becomes {p2=1}.
    repository.markSyncedBy("p1", trip, "o2", "c.jpg");
    assertEquals(counts("p2", 1), repository.countSendToShooter(trip));
    // Taking a.jpg returns its record, and afterwards o1's needed count falls from 2 to 1.
    assertNotNull(repository.takeSyncFile(trip, "o1", "a.jpg"));
    assertEquals(counts("o1", 1), repository.countNeededByShooter(trip));
  }
}
