package com.raltatec.photor.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltatec.photor.sync.model.Device;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * UDP discovery on port 21212, played against a peer on 127.0.0.3. It broadcasts, so it runs only
 * in a network namespace that has nothing but loopback (unshare -n), as the README's test command
 * does.
 */
public class DiscoveryManagerTest {

    static final String A = "aa:aa:aa:aa:aa:01", B = "bb:bb:bb:bb:bb:02";

    /**
     * Polls up to 50 times with 100 ms sleeps, about 5 s in all, then asserts the condition once
     * more, so a timeout fails the test instead of passing silently.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    @Test
    public void peerAnnounceAndMessagesReachTheAddressBook() throws Exception {
        // Any interface that is up and not loopback would carry the broadcasts off this machine,
        // so the test refuses to run there.
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            assertTrue("run inside unshare -n: " + ni, ni.isLoopback() || !ni.isUp());
        }
        System.setProperty("photor.broadcast", "127.0.0.1");
        // Synchronized because the callbacks may come from a thread other than the test's, while
        // await reads the list.
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final DiscoveryManager book = new DiscoveryManager();
        Device me = new Device();
        me.setId(A);
        book.start(me, 21210, new DiscoveryManager.DiscoveryListener() {
            public void onPriority(String id, int priority) { calls.add("priority " + id + " " + priority); }
            public void onRefresh() { }
            public void onMessage(String id, String text) { calls.add("message " + id + " " + text); }
        });
        // the own announce, broadcast a second after the listener binds, lists this device
        await(() -> "127.0.0.1:21210".equals(book.getAddress(A)));

        DatagramSocket peer = new DatagramSocket(new InetSocketAddress("127.0.0.3", 0));
        byte[] announce = ("1 [" + B + "] 21210").getBytes();
        peer.send(new DatagramPacket(announce, announce.length, InetAddress.getByName("127.0.0.1"), 21212));
        await(() -> calls.contains("priority " + B + " " + DiscoveryManager.Priority.SHORT));
        assertEquals("127.0.0.3:21210", book.getAddress(B));

        byte[] push = ("4 [" + B + "] 21210 push-" + A).getBytes();
        peer.send(new DatagramPacket(push, push.length, InetAddress.getByName("127.0.0.1"), 21212));
        await(() -> calls.contains("message " + B + " push-" + A));
        // the own broadcast messages come back, but are not passed on
        book.sendMessage("wru-" + B);
        // Gives the own broadcast time to loop back, so that if it were passed on, it would show
        // up in the exact list below.
        Thread.sleep(300);
        assertNull(book.reportUnreachable(B, "127.0.0.3:21210"));
        // The await above matched "priority B" followed by Priority.SHORT, and this list holds
        // only one such entry, "priority B 2". So SHORT must print as 2, and own device A gets the
        // same value.
        assertEquals(Arrays.asList("priority " + A + " 2", "priority " + B + " 2", "message " + B + " push-" + A,
                "priority " + B + " " + DiscoveryManager.Priority.NONE), calls);
        peer.close();
    }
}
