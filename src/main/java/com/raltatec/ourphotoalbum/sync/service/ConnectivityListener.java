/*
 * Handles discovery callbacks: changes in a peer's priority and short text messages from nearby
 * devices. Messages follow a small protocol. "wru-<id>" asks a device for its identity,
 * "iam-<id>-<service string>" answers it, and "push-<id>" asks the named device to push; anything
 * else is a notification naming a trip or device ids. Priority changes update ShareManager's
 * connected and pending sets, publish per-device share states on the event bus, report analytics
 * and start a peer sync. Both callbacks first ask for identity from devices not yet known nearby.
 */
package com.raltatec.ourphotoalbum.sync.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.MacAddressCodec;
import com.raltatec.ourphotoalbum.analytics.Analytics;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.share.DeviceCompletion;
import com.raltatec.ourphotoalbum.share.ShareManager;
import com.raltatec.ourphotoalbum.shooter.discovery.NearbyShooterRepository;
import com.raltatec.ourphotoalbum.shooter.discovery.ServiceDataParser;
import com.raltatec.ourphotoalbum.trips.TripService;
import com.raltatec.ourphotoalbum.wifid.DeviceDiscovery;
import com.raltatec.photor.sync.DiscoveryManager;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectivityListener implements DiscoveryManager.DiscoveryListener {

  /**
   * Used only to check whether a trip id named in a notification exists locally.
   */
  private final TripService repository;
  private ConnectivityManager connectivityManager;

  public ConnectivityListener(final TripService repository) {
    this.repository = repository;
    this.connectivityManager = (ConnectivityManager) AppConfig.app.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  /**
   * Sends a who-are-you request only when the device is unknown to NearbyShooterRepository and the
   * incoming data is not an identity answer, so an iam- reply is never answered with another wru-.
   */
  private static void requestIdentity(String deviceId, String uuid) {
    if (NearbyShooterRepository.getInstance().findOrFetch(deviceId) == null
        && (uuid == null || !uuid.startsWith("iam-"))) {
      SyncManager.getInstance().peerAddresses.sendMessage("wru-" + deviceId);
    }
  }

  /**
   * True only when more than one network exists and the active one is mobile, so a single mobile
   * network returns false. onMessage uses it to choose between asking the peer to push and syncing
   * directly.
   */
  private boolean isUsingMobileData() {
    return connectivityManager.getAllNetworks().length >= 2
        && connectivityManager.getActiveNetworkInfo() != null
        && connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE;
  }

  @Override
  public final void onRefresh() {
    isUsingMobileData();
  }

  @Override
  public final void onPriority(String deviceId, int priority) {
    // Callbacks about this device's own id are ignored, so it never tracks or syncs with itself.
    if (deviceId.equals(DeviceIds.getDeviceId())) {
      return;
    }

    requestIdentity(deviceId, null);
    ShareManager shareManager = ComponentProvider.getTracker();
    Shooter shooter = new ServiceLocator().getImageRepository().findByMac(deviceId);
    if (shooter != null) {
      // SHORT means the peer is on the LAN, and any priority other than NONE counts as success, so
      // a non-SHORT, non-NONE priority is a success that is not on the LAN.
      boolean immediate = priority == DiscoveryManager.Priority.SHORT;
      boolean success = priority != DiscoveryManager.Priority.NONE;

      if (immediate) {
        // Set add and remove report whether membership changed, so each transition publishes one
        // message rather than one per callback.
        if (shareManager.connected.add(shooter.getMacAddr())) {
          new StringBuilder("Shooter: ").append(shooter.getName()).append(" is now on LAN");
          EventBusProvider.getInstance().publish(
              shooter.getMacAddr(),
              new ShareManager.ShareMessage(ShareManager.ShareState.STATE_IDLE));
        }
      } else {
        if (shareManager.connected.remove(shooter.getMacAddr())) {
          new StringBuilder("Shooter: ").append(shooter.getName()).append(" is no more on LAN");
          EventBusProvider.getInstance().publish(
              shooter.getMacAddr(),
              new ShareManager.ShareMessage(ShareManager.ShareState.STATE_SYNCING));
        }
      }

      JSONObject data = new JSONObject();
      try {
        data.put("shooter", shooter.getName());
      } catch (JSONException e) {
        Log.e("REPORT", "", e);
      }
      // Event name examples: a success on the LAN gives "sync_shooter_c_on_lan", and NONE gives
      // "sync_shooter_d".
      Analytics.track(new StringBuilder("sync_shooter_")
          .append(success ? "c" : "d")
          .append(immediate ? "_on_lan" : "")
          .toString(), data);

      if (success) {
        // Only the transition into pending creates the completion, under the map's lock if absent,
        // and sets its deviceId to the shooter's syncthing id before publishing STATE_SYNCED once.
        if (shareManager.pending.add(deviceId)) {
          synchronized (shareManager.completions) {
            DeviceCompletion completion = shareManager.completions.get(deviceId);
            if (completion == null) {
              shareManager.completions.put(deviceId,
                  completion = new DeviceCompletion(deviceId));
            }
            completion.deviceId = shooter.getSyncthingId();
          }
          // send message to mark succeeded only if state changed.
          EventBusProvider.getInstance().publish(
              deviceId,
              new ShareManager.ShareMessage(ShareManager.ShareState.STATE_SYNCED));
        }
      } else if (shareManager.pending.remove(deviceId)) {
        // Failure is published only if the device was pending, mirroring the success transition
        // above.
        EventBusProvider.getInstance().publish(
            deviceId,
            new ShareManager.ShareMessage(ShareManager.ShareState.STATE_FAILED));
      }
    }

    // Runs for every remote peer, whether or not it is a known shooter. If DeviceSync holds
    // pending items, an encoded marker carrying the device id is broadcast, and a peer sync starts
    // in either case.
    if (DeviceSync.getInstance(deviceId).getPendingCount() > 0) {
      // send push marker
      String pushUrl = MacAddressCodec.encode(Collections.singletonList(deviceId));
      SyncManager.getInstance().peerAddresses.sendMessage(pushUrl);
    }

    SyncManager.getInstance().startPeerSync(deviceId, false);
  }


  @Override
  public final void onMessage(final String deviceId, String data) {
    // The identity check runs before the null check, so even an empty message from an unknown
    // device triggers a wru- request.
    requestIdentity(deviceId, data);
    if (data == null) {
      return;
    }

    if (data.startsWith("wru-")) {
      // identity request addressed to this device
      if (data.equals("wru-" + DeviceIds.getDeviceId())) {
        DiscoveryManager peers = SyncManager.getInstance().peerAddresses;
        peers.sendMessage("iam-" + deviceId + "-"
            + ServiceDataParser.buildServiceString());
      }
    } else if (data.startsWith("iam-")) {
      // Service data is applied only for a known shooter still lacking a syncthing id, or for a
      // device unknown both as a shooter and nearby; otherwise an existing key is left unchanged.
      if (data.startsWith("iam-" + DeviceIds.getDeviceId() + "-")) {
        Shooter shooter = new ServiceLocator().getImageRepository()
            .findByMac(deviceId);
        if (shooter != null && shooter.getSyncthingId() == null) {
          // The prefix is stripped from the payload: with own id "X", data "iam-X-abc" passes
          // "abc".
          ServiceDataParser.parseServiceData(data.substring(("iam-" + DeviceIds.getDeviceId() + "-").length()), deviceId);
        } else {
          if (shooter == null && NearbyShooterRepository.getInstance().findById(deviceId) == null) {
            ServiceDataParser.parseServiceData(data.substring(("iam-" + DeviceIds.getDeviceId() + "-").length()), deviceId);
          } else {
            Log.e("SYNC_EVENT", "Not updating public key shared by untrusted source: "
                + deviceId + " id: " + data);
          }
        }
      }
    } else if (data.equals("push-" + DeviceIds.getDeviceId())) {
      new StringBuilder("Device: ").append(deviceId).append(" needs pushing");
      SyncManager manager = SyncManager.getInstance();
      // Push requests from the id held by manager.device are ignored.
      if (!deviceId.equals(manager.device.getId())) {
        AtomicInteger received = DeviceSync.getInstance(deviceId).receivedCount;
        // receivedCount acts as a gate: only the request that moves it from 0 to 1 starts a push
        // thread, and later requests just raise the count.
        if (received.incrementAndGet() == 1) {
          new Thread(PushTask.create(manager, deviceId, received)).start();
        }
      }
    } else {
      new StringBuilder("New notification received from: ").append(deviceId).append(" data: ").append(data);
      boolean communicate = true;
      // Data containing an underscore is treated as a trip id and accepted only if that trip
      // exists locally. Other data must contain this device's id either literally or in
      // MacAddressCodec's encoding.
      if (data.contains("_")) {
        communicate = repository.getTrip(data) != null;
      } else {
        if (!data.contains(DeviceIds.getDeviceId())
            && !MacAddressCodec.containsMac(data, DeviceIds.getDeviceId())) {
          communicate = false;
        }
      }
      if (communicate) {
        // ensureShooter runs before findByMac so that the lookup below finds a shooter record.
        new ServiceLocator().getImageRepository().ensureShooter(deviceId);
        Shooter shooter = new ServiceLocator().getImageRepository().findByMac(deviceId);
        DeviceDiscovery.addForcedDevice(deviceId);
        // A peer without a syncthing id is asked for its identity first. On mobile data the peer
        // is asked to push instead, and otherwise sync starts directly.
        if (shooter.getSyncthingId() == null) {
          SyncManager.getInstance().peerAddresses.sendMessage("wru-".concat(deviceId));
        } else if (isUsingMobileData()) {
          SyncManager.getInstance().peerAddresses.sendMessage("push-".concat(deviceId));
        } else {
          SyncManager.getInstance().startPeerSync(deviceId, false);
        }
      }
    }
  }
}
