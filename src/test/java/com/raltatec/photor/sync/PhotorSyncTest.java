/*
 * Drives PhotorSync end to end with two homes in temporary folders. Each home has the script from
 * stubs/libphotor.sh installed as lib/libphotor.so, with a server on its own loopback address at
 * port 21210. The required order is: install, construct, exchange keys through addDevices, start,
 * then awaitPort before any pull or push. Recorder turns every callback into a tag string that the
 * assertions compare. The receiving home learns of a session only by reading its server's
 * connection log through track. The other tests cover concurrent moveFiles calls,
 * RsyncOutputParser's handling of rsync lines and exit codes, and FileChangeTracker's incremental
 * log reading.
 */
package com.raltatec.photor.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltatec.photor.sync.model.Device;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two homes on this machine, each with the libphotor stand-in and its server on its own loopback
 * address, exchange files through PhotorSync.
 */
public class PhotorSyncTest {

    /**
     * Each test gets fresh folders, so several tests can all call newFolder("a") without their
     * homes or logs mixing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String A = "aa:aa:aa:aa:aa:01", B = "bb:bb:bb:bb:bb:02";

    /** Puts the stand-in where PhotorSync runs it: <home>/lib/libphotor.so */
    public static String install(File home, String address) throws Exception {
        // Files.copy without a replace option fails if the target exists, so each home can be
        // installed only once.
        File lib = new File(home, "lib/libphotor.so");
        lib.getParentFile().mkdirs();
        Files.copy(new File("stubs/libphotor.sh").toPath(), lib.toPath());
        lib.setExecutable(true);
        // Files.write creates no parent folders, so sync must exist before the address file is
        // written. The server binds to the address in that file.
        new File(home, "sync").mkdirs();
        Files.write(new File(home, "sync/address").toPath(), address.getBytes());
        return home.getAbsolutePath();
    }

    /**
     * Tries up to 100 times, each with a 200 ms connect timeout and a 100 ms sleep after a
     * failure, so it gives up after about 30 s. The port is fixed, so homes differ only by host
     * address.
     */
    public static void awaitPort(String host) throws Exception {
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(host, 21210), 200);
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("no server on " + host);
    }

    static final class Store implements ValueStore<Device> {
        /**
         * One map per PhotorSync, so the two homes never see each other's device records.
         */
        final Map<String, Device> map = new HashMap<>();
        public Device get(String key) { return map.get(key); }
        public Device getOrDefault(String key, Device device) { return map.put(key, device); }
    }

    /**
     * The tags do not follow the callback names. Assertions match on the tag strings, so renaming
     * a tag means changing every expected list below.
     */
    public static final class Recorder implements SyncService.SyncListener {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        /**
         * Set only by onFileEvent. track dereferences it, so a home must have delivered
         * onFileEvent before track is called on its recorder.
         */
        FileChangeTracker tracker;
        /**
         * Only the second and fifth arguments are kept. The assertions read them as the file's
         * path and a number.
         */
        public void onSyncRequest(String a, String b, String c, String d, String e) { calls.add("progress " + b + " " + e); }
        public void onError(String id) { calls.add("allReceived " + id); }
        public void onMessage(String id) { calls.add("connected " + id); }
        public void onDeviceEvent(String folder, String id) { calls.add("folder " + folder + " " + id); }
        public void onPeerEvent(String path, String id) { calls.add("delivered " + path + " " + id); }
        public void onPortEvent(String id, String address, int stage) { calls.add("done " + id + " " + address + " " + stage); }
        public void onFileEvent(String dir, FileChangeTracker tracker) { this.tracker = tracker; }
        public boolean onFileReceived(String id, File file, String folder, String rel) {
            // rsync renames its temporary file just after the line that completes it, so like the
            // app's listener this waits a little for the file
            for (int i = 0; i < 30 && !file.isFile(); i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
            calls.add("received " + id + " " + folder + " " + rel + " " + file.isFile());
            return true;
        }
        public void onClosed(String id) { calls.add("disconnected " + id); }
    }

    static Device device(String id, String key) {
        Device d = new Device();
        d.setId(id);
        d.setPublicKey(key);
        return d;
    }

    /** Reads the server's event log for the peer once its session has ended */
    static void track(Recorder r, File home, String peerDir, int sessions) throws Exception {
        // Waits up to 5 s until splitting on " disconnected\n" yields more than sessions pieces,
        // meaning at least that many sessions have ended. For example, with sessions = 1 a single
        // disconnected line gives two pieces. The -1 limit keeps the trailing empty piece, so a
        // log that ends with that line still counts.
        File log = new File(home, "sync/connections/" + peerDir);
        for (int i = 0; i < 50 && !(log.exists() && new String(Files.readAllBytes(log.toPath()))
                .split(" disconnected\n", -1).length > sessions); i++) {
            Thread.sleep(100);
        }
        // The tracker remembers how far it has read, as the tracker test shows. The second track
        // call on A therefore reports only the push session's lines.
        r.tracker.processFileUpdates(log);
    }

    @Test
    public void twoHomesPullAndPushThroughTheirServers() throws Exception {
        File a = tmp.newFolder("a"), b = tmp.newFolder("b");
        Recorder ra = new Recorder(), rb = new Recorder();
        PhotorSync syncA = new PhotorSync(install(a, "127.0.0.2"), a + "/lib", new Store());
        PhotorSync syncB = new PhotorSync(install(b, "127.0.0.3"), b + "/lib", new Store());
        String keyA = syncA.getPublicKey();
        // The key must end with @localhost and be the same on a second call.
        assertTrue(keyA, keyA.endsWith("@localhost") && keyA.equals(syncA.getPublicKey()));
        // Each side must know the other's key before start, since the servers are started with
        // these devices.
        syncA.addDevices(Arrays.asList(device(B, syncB.getPublicKey())));
        syncB.addDevices(Arrays.asList(device(A, keyA)));
        // The first call for a pattern returns true, and repeating the same pattern returns false.
        assertTrue(syncA.allowPattern("t1_**"));
        assertEquals(false, syncA.allowPattern("t1_**"));
        syncA.start(ra);
        syncB.start(rb);
        awaitPort("127.0.0.2");
        awaitPort("127.0.0.3");

        // A queues a photo for B; B pulls it from A's server
        File photo = tmp.newFile("p.jpg");
        byte[] bytes = new byte[300000];
        Arrays.fill(bytes, (byte) 7);
        Files.write(photo.toPath(), bytes);
        Map<String, java.util.Collection<String>> files = new HashMap<>();
        files.put("F1", Collections.singletonList(photo.getPath()));
        // Queues p.jpg under folder F1 for B only. listFiles then reports it as the relative path
        // "F1/p.jpg".
        syncA.moveFiles(files, Collections.singletonList(B));
        assertEquals(Collections.singletonList("F1/p.jpg"), syncA.listFiles(B));
        // The assertions follow with no waiting, so they rely on pull returning only after the
        // transfer's callbacks have run.
        syncB.pull(A, "127.0.0.2:21210");
        assertTrue(rb.calls.toString(), rb.calls.contains("received " + A + " F1 p.jpg true"));
        assertTrue(rb.calls.toString(), rb.calls.contains("progress F1/p.jpg 100"));
        // Outcome 1 follows a completed transfer, and outcome 3 follows an unreachable address at
        // the end of this test.
        assertEquals("done " + A + " 127.0.0.2:21210 1", rb.calls.get(rb.calls.size() - 1));
        // Pulled files land in the receiving home under sync/received, keeping the folder name.
        assertArrayEquals(bytes, Files.readAllBytes(new File(b, "sync/received/F1/p.jpg").toPath()));
        // The log file is named after B's id with colons turned into dashes. A's recorder sees B's
        // session only through this log.
        track(ra, a, "bb-bb-bb-bb-bb-02", 1);
        assertEquals(Arrays.asList("connected " + B, "folder F1 " + B, "delivered F1/p.jpg " + B,
                "allReceived " + B, "disconnected " + B), ra.calls);

        // B pushes a photo into A's server
        ra.calls.clear();
        rb.calls.clear();
        // Queues the same photo again, this time under folder F2.
        files.put("F2", files.remove("F1"));
        syncB.moveFiles(files, Collections.singletonList(A));
        syncB.push(A, "127.0.0.2:21210");
        assertTrue(rb.calls.toString(), rb.calls.containsAll(Arrays.asList(
                "folder F2 " + A, "delivered F2/p.jpg " + A, "done " + A + " 127.0.0.2:21210 1")));
        // The log now holds both sessions, so it must show two disconnected lines before it is
        // read.
        track(ra, a, "bb-bb-bb-bb-bb-02", 2);
        assertTrue(ra.calls.toString(), ra.calls.contains("received " + B + " F2 p.jpg true"));
        assertEquals("disconnected " + B, ra.calls.get(ra.calls.size() - 1));

        // nobody listens there: unreachable
        rb.calls.clear();
        // No server listens on 127.0.0.9. The only callback is outcome 3, with no progress or file
        // events.
        syncB.pull(A, "127.0.0.9:21210");
        assertEquals(Arrays.asList("done " + A + " 127.0.0.9:21210 3"), rb.calls);
    }

    @Test
    public void photosQueuedAtOnceIntoANewFolderAreAllQueued() throws Exception {
        File a = tmp.newFolder("a");
        PhotorSync sync = new PhotorSync(install(a, "127.0.0.2"), a + "/lib", new Store());
        // The four threads meet at the barrier before every moveFiles call, so all four write into
        // each new folder at the same moment. A barrier timeout ends only that thread with an
        // exception and does not fail the test by itself; only the count check below catches it.
        java.util.concurrent.CyclicBarrier together = new java.util.concurrent.CyclicBarrier(4);
        List<Thread> imports = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            // The names 0.jpg to 3.jpg differ, so no two threads' photos collide within a folder.
            File photo = tmp.newFile(t + ".jpg");
            imports.add(new Thread(() -> {
                for (int folder = 0; folder < 20; folder++) {
                    Map<String, java.util.Collection<String>> files = new HashMap<>();
                    files.put("F" + folder, Collections.singletonList(photo.getPath()));
                    try {
                        together.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    sync.moveFiles(files, Collections.singletonList(B));
                }
            }));
        }
        imports.forEach(Thread::start);
        for (Thread t : imports) {
            t.join();
        }
        // 4 threads × 20 folders = 80 queued entries. A lost entry from a race shows up as a
        // smaller count.
        assertEquals(80, sync.listFiles(B).size());
    }

    @Test
    public void parserReportsProgressCompletionAndOutcome() {
        Recorder r = new Recorder();
        RsyncOutputParser pull = new RsyncOutputParser("/h/sync/received", A, "10.0.0.2:21210", r);
        // Calls made with true carry the error and exit lines, while rsync's listing and progress
        // lines are passed with false.
        pull.handleLine(false, "receiving incremental file list");
        pull.handleLine(false, ">f+++++++++ F1/a.jpg");
        pull.handleLine(false, "         32,768  50%    1.00MB/s    0:00:00");
        pull.handleLine(false, "         65,536 100%    2.00MB/s    0:00:00 (xfr#1, to-chk=1/4)");
        pull.handleLine(true, "exit with code: 0");
        // The file line gives progress 0. The two percentage lines give a single entry, 75. Then
        // received for a.jpg under F1 appears, false because /h does not exist, and exit code 0
        // gives outcome 1.
        assertEquals(Arrays.asList("progress F1/a.jpg 0", "progress F1/a.jpg 75",
                "received " + A + " F1 a.jpg false", "done " + A + " 10.0.0.2:21210 1"), r.calls);

        r.calls.clear();
        RsyncOutputParser timedOut = new RsyncOutputParser("/h/sync/received", A, "10.0.0.2:21210", r);
        timedOut.handleLine(true, "libphotor: exited: Idle timeout");
        timedOut.handleLine(true, "exit with code: 30");
        RsyncOutputParser failed = new RsyncOutputParser("/h/sync/received", A, "10.0.0.2:21210", r);
        failed.handleLine(true, "rsync error: some files could not be transferred (code 23)");
        failed.handleLine(true, "exit with code: 23");
        // Exit code 30 after the idle timeout gives outcome 3, and rsync's code 23 gives 2.
        // Neither produces progress or received events.
        assertEquals(Arrays.asList("done " + A + " 10.0.0.2:21210 3", "done " + A + " 10.0.0.2:21210 2"), r.calls);
    }

    @Test
    public void trackerReadsOnlyNewLinesAfterTheHeader() throws Exception {
        Recorder r = new Recorder();
        FileChangeTracker tracker = new FileChangeTracker(r, "/h/sync/received");
        File log = tmp.newFile("bb-bb-bb-bb-bb-02");
        // The "# bb" header is skipped. The line names the peer only as bb, yet the event carries
        // B, so the id must come from the log file's name.
        Files.write(log.toPath(), "# bb\n2024/01/01 10:00:00 [7] bb connected\n".getBytes());
        tracker.processFileUpdates(log);
        Files.write(log.toPath(), ("2024/01/01 10:00:01 [8] >f+++++++++ F2/b.jpg\n"
                + "2024/01/01 10:00:01 [7] bb disconnected\n").getBytes(), java.nio.file.StandardOpenOption.APPEND);
        // Only the appended lines are read, so connected is not reported twice. The [8] line
        // reports F2/b.jpg as received from B.
        tracker.processFileUpdates(log);
        assertEquals(Arrays.asList("connected " + B, "received " + B + " F2 b.jpg false", "disconnected " + B), r.calls);
    }

    @Test
    public void trackerReadsTheFirstLineOfALogWithoutHeader() throws Exception {
        Recorder r = new Recorder();
        File log = tmp.newFile("bb-bb-bb-bb-bb-02");
        Files.write(log.toPath(), "2024/01/01 10:00:00 [7] bb connected\n".getBytes());
        // With no header, the very first line is an event and must not be skipped.
        new FileChangeTracker(r, "/h/sync/received").processFileUpdates(log);
        assertEquals(Arrays.asList("connected " + B), r.calls);
    }
}
