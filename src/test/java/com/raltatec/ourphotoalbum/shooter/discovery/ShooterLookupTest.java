/*
 * Tests ShooterLookup.lookup, which finds a shooter by MAC or by syncthing id and reports through
 * a callback on the main thread. The lookup helper turns each callback into a "STATUS mac" string
 * appended to results, then waits until the list grows, so results are read in call order. Once
 * this device has been sent to the server, its key finds it. An unknown MAC gives EMPTY while the
 * server runs. After the server stops, a shooter found before is still FOUND, and an unknown one
 * is FAILED.
 */
package com.raltatec.ourphotoalbum.shooter.discovery;

import static org.junit.Assert.assertEquals;

import com.raltatec.ourphotoalbum.ServerJobs;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.share.global.SendMeService;
import com.raltatec.ourphotoalbum.shooter.discovery.ShooterLookup.LookupCallback.LookupStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShooterLookupTest {

    @Rule
    public ServerJobs jobs = new ServerJobs();

    private final List<String> results = new ArrayList<>();

    /**
     * Either mac or syncthingId may be null; before is captured so the wait ends only on this
     * call's own answer, and the last entry is that answer.
     */
    private String lookup(String mac, String syncthingId) throws InterruptedException {
        Shooter shooter = new Shooter();
        shooter.setMacAddr(mac);
        shooter.setSyncthingId(syncthingId);
        int before = results.size();
        // For EMPTY and FAILED the string still ends with the MAC that was asked for, as the
        // assertions show.
        ShooterLookup.lookup(shooter, (found, status) -> results.add(status + " " + found.getMacAddr()));
        ServerJobs.awaitMain(() -> results.size() > before);
        return results.get(results.size() - 1);
    }

    @Test
    public void lookupReportsFoundShootersAndCachesThemElseEmptyOrFailed() throws Exception {
        String key = new ServiceLocator().getImageRepository().getCurrentShooter().getSyncthingId();
        SendMeService.scheduleSendMe();
        // Running the send-me puts this device and its syncthing id on the server.
        jobs.runPendingJobs();

        // Looked up by key alone, with a null MAC, the answer carries this device's MAC.
        assertEquals(LookupStatus.FOUND + " " + jobs.me, lookup(null, key));
        assertEquals(LookupStatus.EMPTY + " " + "02:00:00:00:00:01", lookup("02:00:00:00:00:01", null));

        jobs.server.stop();
        // A shooter found before is answered from the nearby cache, without the server.
        assertEquals(LookupStatus.FOUND + " " + jobs.me, lookup(jobs.me, null));
        String unknown = ServerJobs.newMac();
        assertEquals(LookupStatus.FAILED + " " + unknown, lookup(unknown, null));
    }
}
