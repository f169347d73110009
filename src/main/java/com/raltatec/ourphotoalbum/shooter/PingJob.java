/*
 * Background job that pings a per-device endpoint and syncs all peers while the request is
 * running. It then blocks until the ping completes. The job is rescheduled if the device id cannot
 * be read, and reports failure if the wait is interrupted or the request fails.
 */
package com.raltatec.ourphotoalbum.shooter;

import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.raltatec.ourphotoalbum.android.network.NetworkClient;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.a.BlankMessageException;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;
import com.evernote.android.job.Job;

import java.util.concurrent.ExecutionException;

public final class PingJob extends Job {
   @Override
   protected final Result onRunJob(Params params) {
      RequestFuture<String> future = RequestFuture.newFuture();

      final String url;
      try {
         url = "https://api.sharedalbum.example/shooters/" + DeviceIds.getDeviceId() + "/ping";
      } catch (BlankMessageException ex) {
         Log.e("PING_SYNC", "Error while sending addFriend, will retry", ex);
         return Result.RESCHEDULE;
      }

      // The future is both the success and the error listener, so future.get() either returns the
      // response body or throws ExecutionException.
      StringRequest request = new StringRequest(url, future, future);
      NetworkClient.getInstance().enqueue(request);

      try {
         // Peer sync runs before waiting on the future, so it overlaps with the ping request.
         SyncManager.getInstance().syncAllPeers();

         future.get();
         return Result.SUCCESS;
      } catch (InterruptedException | ExecutionException e) {
         return Result.FAILURE;
      }
   }
}
