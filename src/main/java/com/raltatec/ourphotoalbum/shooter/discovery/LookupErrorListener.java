/*
 * Volley error handler for a shooter details lookup. It logs the failed request together with the
 * error, then reports the shooter the lookup started from to the callback with the FAILED status,
 * so the caller still gets one result when the request never succeeds.
 */
package com.raltatec.ourphotoalbum.shooter.discovery;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.model.DiscoveryDetailsRequest;
import com.raltatec.ourphotoalbum.shooter.discovery.ShooterLookup.LookupCallback;

final class LookupErrorListener implements Response.ErrorListener {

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
    public void onErrorResponse(final VolleyError error) {
        Log.e("SHOOTER_LOOKUP", "Couldn't get details for: " + this.request + ": " + error);
        // The original shooter goes back unchanged, since no details arrived.
        this.callback.onResult(this.shooter, LookupCallback.LookupStatus.FAILED);
    }
}
