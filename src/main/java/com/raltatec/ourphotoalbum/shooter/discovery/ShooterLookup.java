/*
 * Resolves a shooter's details for a callback in one of three ways. It uses a cached nearby row if
 * one exists, reports OFFLINE when DeviceDiscovery shows no connection, or sends a POST to the
 * backend whose listeners report FOUND, EMPTY or FAILED. Local outcomes are posted to the main
 * looper, so they arrive after lookup returns.
 */
package com.raltatec.ourphotoalbum.shooter.discovery;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.raltatec.ourphotoalbum.android.network.NetworkClient;
import com.raltatec.ourphotoalbum.db.model.NearbyShooter;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.model.DiscoveryDetailsRequest;
import com.raltatec.ourphotoalbum.model.ShooterBO;
import com.raltatec.ourphotoalbum.wifid.DeviceDiscovery;

import java.util.Collections;
import java.util.List;

public final class ShooterLookup {

    /**
     * Lookup a shooter from backend.
     *
     * @param shooter shooter to look up
     * @param callback callback notified of the lookup result
     */
    public static void lookup(final Shooter shooter, final LookupCallback callback) {
        // The cache is consulted only for a shooter with a MAC but no sync id. The given object is
        // filled in place and reported as FOUND.
        if (shooter.getMacAddr() != null && shooter.getSyncthingId() == null) {
            final NearbyShooterRepository repo = NearbyShooterRepository.getInstance();
            NearbyShooter sh = repo.findById(shooter.getMacAddr());
            if (sh != null) {
                shooter.setSyncthingId(sh.publicKey);
                shooter.setName(sh.name);
                shooter.setVersion(sh.version);
                shooter.setWifiDeviceName(sh.deviceName);
                shooter.setMacAddr(sh.id);
                new Handler(Looper.getMainLooper()).post(ResolvedNotifier.create(callback, shooter));
                return;
            }
        }

        if (!DeviceDiscovery.isConnected()) {
            new Handler(Looper.getMainLooper()).post(OfflineNotifier.create(callback, shooter));
        } else {

            final String url = "https://api.albumsync.example//discovery/details";

            new StringBuilder("Getting details of ").append(shooter);
            final DiscoveryDetailsRequest requestData = new DiscoveryDetailsRequest();
            // The sync id is preferred over the MAC as the lookup key; with neither, the request
            // carries no ids.
            if (shooter.getSyncthingId() != null) {
                requestData.setSyncthingIds(Collections.singletonList(shooter.getSyncthingId()));
            } else if (shooter.getMacAddr() != null) {
                requestData.setIds(Collections.singletonList(shooter.getMacAddr()));
            }

            final Request<List<ShooterBO>> request = new ShooterDetailsRequest(
                    url, requestData, new ShooterListListener(callback, shooter),
                    new LookupErrorListener(requestData, callback, shooter));

            // The timeout is 30 s with up to 3 retries. With the default backoff multiplier of 1,
            // each retry doubles the timeout, giving attempts of 30, 60, 120 and 240 s.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            NetworkClient.getInstance().enqueue(request);
        }
    }

    /**
     * Receives the outcome of a lookup. For an empty, failed or offline lookup, the shooter is the
     * one passed in.
     */
    public interface LookupCallback {

        // Result codes passed to onResult
        final class LookupStatus {

            /**
             * Int codes passed as lookupStatus; the class only groups the constants.
             */
            public static final int FOUND = 1;
            public static final int EMPTY = 2;
            public static final int FAILED = 3;
            public static final int OFFLINE = 4;
            private static final int[] VALUES = {FOUND, EMPTY, FAILED, OFFLINE};

            protected LookupStatus() {}
        }

        void onResult(Shooter shooter, int lookupStatus);
    }

}
