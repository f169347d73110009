/*
 * Checks that a trip invite fetches its short link from the test server once and then serves the
 * cached link. The first fetch answers later on the main thread, so the test waits for it. The
 * second fetch is read at once, so it must answer synchronously from the cache, even with the
 * server stopped.
 */
package com.raltatec.ourphotoalbum.ui.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltatec.ourphotoalbum.ServerJobs;
import com.raltatec.ourphotoalbum.model.TripBO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripInviteShortLinkTest {

    @Rule
    public ServerJobs jobs = new ServerJobs();

    @Test
    public void shortLinkComesFromTheServerAndIsCached() throws Exception {
        TripBO trip = new TripBO();
        trip.setId(ServerJobs.newTripId(jobs.me));
        trip.setName("Beach");
        trip.setOwnerMac(jobs.me);
        trip.setTripShooters(new ArrayList<>(Arrays.asList(jobs.me)));
        trip.setDeletedShooterMacs(new ArrayList<>());
        TripInvite invite = new TripInvite(trip);
        List<String> links = new ArrayList<>();

        invite.fetchShortLink(links::add);
        ServerJobs.awaitMain(() -> links.size() == 1);
        // The link must be a fixed prefix followed by lowercase letters and digits. The link
        // itself is the failure message.
        assertTrue(links.get(0), links.get(0).matches("https://invite\\.photoalbum\\.example/i/[0-9a-z]+"));

        // With the server stopped, the second link can only come from the cache.
        jobs.server.stop();
        invite.fetchShortLink(links::add);
        assertEquals(links.get(0), links.get(1));
    }
}
