package com.raltatec.ourphotoalbum.shooter.discovery;

import android.util.Log;

import com.a.a.p;
import com.a.a.u;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.model.DiscoveryDetailsRequest;
import com.raltatec.ourphotoalbum.shooter.discovery.ShooterLookup.LookupCallback;

final class LookupErrorListener implements p.a_2 {

    private final DiscoveryDetailsRequest request;
    private final LookupCallback callback;
    private final Shooter shooter;

    LookupErrorListener(final DiscoveryDetailsRequest request, final LookupCallback callback,
            final Shooter shooter) {
        this.request = request;
        this.callback = callback;
        this.shooter = shooter;
    }

    @Override
    public void a(final u error) {
        Log.e("SHOOTER_LOOKUP", "Couldn't get details for: " + this.request + ": " + error);
        this.callback.onResult(this.shooter, LookupCallback.LookupStatus.FAILED);
    }
}
