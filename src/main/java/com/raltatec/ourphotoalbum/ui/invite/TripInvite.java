/*
 * Models an invitation to join a shared trip, built either from a local TripBO when sharing or
 * from a deep-link URI whose id token decodes to "tripId>name". Both constructors end in bindTrip,
 * which sets the invite state from the locally saved trip, the trip settings file and whether the
 * owner shooter is stored locally. Sharing fetches a short link (cached, from the API, or the long
 * link on error) and opens a send chooser. Joining looks up the owner first; accept or reject then
 * schedules a join or leave job, clears the serialized trip and removes the invite from the static
 * PendingInvites set, which keeps its links in a file named "Invites" and a count in preferences.
 */
package com.raltatec.ourphotoalbum.ui.invite;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltatec.ourphotoalbum.ApiException;
import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.AppUtils;
import com.raltatec.ourphotoalbum.GhumakkadApplication;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.analytics.Analytics;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.JsonFileUtil;
import com.raltatec.ourphotoalbum.android.utils.TokenCodec;
import com.raltatec.ourphotoalbum.android.utils.b.ResultCallback;
import com.raltatec.ourphotoalbum.android.utils.b.VoidCallback;
import com.raltatec.ourphotoalbum.c.ApiClient;
import com.raltatec.ourphotoalbum.c.ApiSuccessListener;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.request.ResultListener;
import com.raltatec.ourphotoalbum.request.SimpleTemplate;
import com.raltatec.ourphotoalbum.request.Template;
import com.raltatec.ourphotoalbum.shooter.ShooterServiceImpl;
import com.raltatec.ourphotoalbum.shooter.discovery.ShooterLookup;
import com.raltatec.ourphotoalbum.shooter.discovery.ShooterLookup.LookupCallback;
import com.raltatec.ourphotoalbum.share.global.TripSendJob;
import com.raltatec.ourphotoalbum.ui.trips.edit.NewTripDialogFragment;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * General util to share a trip on Photor!
 */
public final class TripInvite {
  /**
   * Group 1 is the trip id: six two-character alphanumeric pairs joined by hyphens, an optional
   * "--" suffix, then an underscore and digits; group 2 is everything after the ">". For example
   * "ab-cd-ef-12-34-56_7>Beach" gives id "ab-cd-ef-12-34-56_7" and name "Beach".
   */
  private static final Pattern INVITE_PATTERN = Pattern.compile("^((?:[a-z0-9]{2}-){5}[a-z0-9]{2}(?:--[a-z0-9]+)?_\\d+)>(.+)$", Pattern.CASE_INSENSITIVE);

  /**
   * Created when the class is first loaded; its constructor reads the Invites file and parses each
   * link through fromUri, so AppConfig.app must already be set at that point.
   */
  public static final PendingInvites pending = new PendingInvites();
  protected Shooter shooter;
  protected TripBO trip;
  /**
   * Copied from the trip in bindTrip; it drives equals, hashCode and the fallback owner name.
   */
  private String ownerMac;

  /**
   * NONE and PENDING count as unresolved in isResolved; the other three are final outcomes.
   */
  enum InviteState {
    NONE, ADMIN, PENDING, JOINED, REJECTED;
  }

  /**
   * Stays NONE when bindTrip finds the device neither joined nor removed and the owner not stored
   * locally.
   */
  InviteState state = InviteState.NONE;

  /**
   * Local constructor: Share existing trips
   *
   * @param trip the trip to invite / share
   */
  public TripInvite(TripBO trip) {
    // Stored under a key ending in the trip id so the private constructor can rebuild the full
    // trip when the link is opened later; accept and reject delete this entry.
    final String serialized = AppConfig.gson.toJson(trip);
    GhumakkadApplication.getPreferences().edit().putString("com.raltatec.pref.invite.serialized." + trip.getId(), serialized)
        .apply();
    bindTrip(trip);
  }

  /**
   * Create a trip invite from deserializing a tripId. Used by the deep-linking mechanism.
   *
   * @param tripId trip id
   * @param name trip name
   */
  private TripInvite(String tripId, String name) {
    final String serialized = GhumakkadApplication.getPreferences().getString("com.raltatec.pref.invite.serialized." + tripId,
        null);
    TripBO trip = null;

    if (serialized != null) {
      try {
        // A parse failure leaves trip null, so the placeholder below is used instead.
        trip = AppConfig.gson.fromJson(serialized, TripBO.class);
      } catch (Exception e) {
        // unable to parse, in that case, we are screwed
      }
    }

    // If everything went wrong, create a dummy trip
    if (trip == null) {
      // Placeholder trip with version -1, an owner mac derived from the trip id and only the owner
      // in the shooter list, so this device is not a member until accept adds it.
      trip = NewTripDialogFragment.createEmptyTrip();
      trip.setId(tripId);
      trip.setOwnerMac(DeviceIds.toMacAddress(tripId));
      trip.setVersion(-1L);
      trip.setName(name);
      trip.getTripShooters().clear();
      trip.getTripShooters().add(trip.getOwnerMac());
    }

    bindTrip(trip);
  }

  /**
   * @return A full list of all invites which are not resolved 
   */
  public static List<TripInvite> getPendingInvites() {
    final PendingInvites invites = pending;
    if (invites.links.isEmpty())
      return Collections.emptyList();
    final ArrayList<TripInvite> pendingInvites = new ArrayList<>();
    for (String link : invites.links) {
      // Each link is parsed again so its state is recomputed from current storage; links that fail
      // to parse or are already resolved are dropped from the result.
      TripInvite invite = TripInvite.fromUri(Uri.parse(link));
      if (invite == null || invite.isResolved())
        continue;
      pendingInvites.add(invite);
    }
    return pendingInvites;
  }

  /**
   * Parse a Photor invitation URI.
   *
   * @param link A trip invite link carrying the invite token in its {@code id} query parameter
   * @return TripInvite instance for link or {@code null}
   */
  public static TripInvite fromUri(Uri link) {
    // Returns null at each failed step: no id parameter, a token that does not decode, or decoded
    // text that does not match INVITE_PATTERN.
    String token = link.getQueryParameter("id");
    if (token == null) {
      return null;
    }
    final String decoded = TokenCodec.decode(token);
    if (decoded == null) {
      return null;
    }
    final Matcher matcher = INVITE_PATTERN.matcher(decoded);
    if (!matcher.matches() || matcher.groupCount() < 2) {
      return null;
    }
    final String inviteTripId = matcher.group(1);
    final String inviteName = matcher.group(2);
    return new TripInvite(inviteTripId, inviteName);
  }

  /**
   * The first matching rule wins: JOINED if the saved trip lists this device, else ADMIN if the
   * device was removed, else PENDING if the owner shooter is stored locally.
   */
  private void bindTrip(TripBO trip) {
    this.ownerMac = trip.getOwnerMac();
    this.trip = trip;
    ServiceLocator services = new ServiceLocator();
    this.shooter = services.getImageRepository().findByMac(trip.getOwnerMac());
    // Locally saved copy of the trip, which can differ from the serialized or placeholder trip
    // held by this invite.
    final TripBO savedTrip = services.getContactRepository().getTrip(trip.getId());
    if (savedTrip != null && savedTrip.getTripShooters().contains(DeviceIds.getDeviceId())) {
      this.state = InviteState.JOINED;
    } else if (wasRemoved()) {
      this.state = InviteState.ADMIN;
    } else if (isOwnerKnown()) {
      this.state = InviteState.PENDING;
    }
  }

  /**
   * @return the trip
   */
  public TripBO getTrip() {
    return trip;
  }

  private String getOwnerName() {
    if (shooter != null) {
      return shooter.getDisplayName();
    }
    // Used when the owner is not stored locally, so a name is built from the mac prefix.
    return "Device (" + ShooterServiceImpl.macPrefix(ownerMac) + ")";
  }

  private String getInviteToken() {
    // Builds the same "id>name" form that fromUri decodes and INVITE_PATTERN splits; since the id
    // group cannot hold ">", a name that contains one still parses.
    return TokenCodec.encode(trip.getId() + ">" + trip.getName());
  }

  /**
   * @return A nicely formatted invitation message describing who is sending invite.
   */
  public final String getRequestMessage() {
    // An ADMIN invite, one where this device was removed, asks to be let back in instead of
    // offering the trip.
    if (this.state == InviteState.ADMIN) {
      return AppConfig.app.getString(R.string.trip_join_ask_admin, trip.getName(), getOwnerName());
    }
    return AppConfig.app.getString(R.string.trip_share_request, trip.getName(), getOwnerName());
  }

  /**
   * Trip Invite with download url which takes to playstore.
   */
  public final void share(Context context) {
    // The dialog cannot be cancelled and is dismissed only inside the fetchShortLink callback,
    // just before the chooser opens.
    final ProgressDialog dialog = ProgressDialog.show(context, "", "Please wait...", true);
    fetchShortLink(shortUrl -> {
      AppUtils.dismissDialogSafely(dialog);
      sendInvite(context, shortUrl);
    });
  }

  public final void sendInvite(Context context, String shortInviteUrl) {
    Analytics.trackInvited(trip.getName());
    ServiceLocator services = new ServiceLocator();
    final Shooter tripOwner = services.getImageRepository().findByMac(trip.getOwnerMac());
    if (tripOwner != null) {
      tripOwner.getDisplayName();
    }

    final Intent sendIntent = new Intent(Intent.ACTION_SEND).setType("text/plain");
    sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.invite_trip_link_title, trip.getName()));
    // The short or long link is appended to the localized message text.
    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,
        context.getString(R.string.photor_invite_trip_link, trip.getName()) + shortInviteUrl);
    context.startActivity(Intent.createChooser(sendIntent, "Invite using..."));

    // Remember that invites were sent for this trip.
    Set<String> invitedTrips = new HashSet<>(GhumakkadApplication.getPreferences().getStringSet(
        "om.raltatec.pref.invite.invited.trips", Collections.emptySet()));
    // The stored set is copied into a new HashSet because the instance returned by getStringSet
    // must not be modified; preferences are written only when the id was not already present.
    if (invitedTrips.add(trip.getId())) {
      GhumakkadApplication.getPreferences().edit().putStringSet("om.raltatec.pref.invite.invited.trips", invitedTrips).apply();
    }
  }

  /**
   * Short tokens are cached by the long token: a cache hit formats the short link at once; a miss
   * sends GET /i/get/{token}, and on error the long invite link is passed to the listener instead.
   */
  public final void fetchShortLink(final ResultCallback<String> listener) {
    final ApiClient apiClient = ApiClient.getInstance();
    final String token = getInviteToken();
    ResultCallback<String> onSuccess = (shortToken) ->
        listener.onResult(AppConfig.app.getString(R.string.invite_link_short, shortToken));
    VoidCallback onError = () -> {
      String inviteLongUrl = AppConfig.app.getString(R.string.invite_link, getInviteToken());
      listener.onResult(inviteLongUrl);
    };
    if (ApiClient.cache.get(token) == null) {
      final SimpleTemplate inviteApi = apiClient.client;
      Response.Listener<String> responseListener =
          response -> ApiClient.onShortTokenResponse(token, onSuccess, response);
      Response.ErrorListener errorListener = new ApiSuccessListener(onError);
      // The token is a required path parameter
      if (token == null) {
        errorListener.onErrorResponse(new VolleyError(
            "Missing the required parameter 'token' when calling getShortToken",
            new ApiException("Missing the required parameter 'token' when calling getShortToken")));
        return;
      }
      // The encoded token fills the {token} path segment.
      String path = Template.substitute("/i/get/{token}", "token", token);
      inviteApi.resources.invokeApi(inviteApi.template, path, "GET",
          new ResultListener(responseListener, errorListener), errorListener);
      return;
    }
    onSuccess.onResult(ApiClient.cache.get(token));
  }

  public final void requestJoin(LookupCallback callback) {
    // If the owner is already known, just call the callback with owner shooter.
    if (isOwnerKnown()) {
      callback.onResult(shooter, LookupCallback.LookupStatus.FOUND);
      return;
    }

    // Temporary shooter holding only the mac and display name that the lookup needs.
    Shooter lookupOwner = new Shooter();
    lookupOwner.setMacAddr(ownerMac);
    lookupOwner.setName(getOwnerName());
    ShooterLookup.lookup(lookupOwner, (owner, status) -> {
      if (status == LookupCallback.LookupStatus.FOUND) {
        // The stored record is preferred over the looked-up one, so a later accept sees its
        // database id.
        TripInvite.this.shooter = new ServiceLocator().getImageRepository().findByMac(owner.getMacAddr());
        if (shooter == null) {
          // Not stored locally, fall back to the looked-up owner
          shooter = owner;
        }
        TripInvite.this.state = InviteState.PENDING;
        callback.onResult(shooter, status);
      } else {
        // Only EMPTY drops the invite from the pending set; any other failure status keeps it so
        // the user can try again.
        if (status == LookupCallback.LookupStatus.EMPTY) {
          pending.remove(TripInvite.this);
        }
        callback.onResult(null, status);
      }
    });
  }

  public final boolean isMember() {
    // Checks the in-memory trip held by this invite, not the saved copy used in bindTrip.
    return trip.getTripShooters().contains(DeviceIds.getDeviceId());
  }

  public final boolean isResolved() {
    return this.state != InviteState.NONE && this.state != InviteState.PENDING;
  }

  /**
   * Requires shooter to be set, which bindTrip or a FOUND requestJoin does. A shooter without an
   * id is merged into the repository first, and merge errors are reported but do not stop the
   * join.
   */
  public final synchronized boolean accept() {
    if (this.shooter.getId() == null) {
      try {
        // Make sure the owner is stored locally.
        new ServiceLocator().getImageRepository().mergeShooter(this.shooter, this.shooter.getMacAddr());
        FirebaseCrash.log(this.shooter.getDisplayName());
      } catch (Exception e) {
        FirebaseCrash.report(e);
      }
    }

    if (!this.isResolved()) {
      // The join job is scheduled and the device added only once, so calling accept again does not
      // send a second request.
      if (!trip.getTripShooters().contains(DeviceIds.getDeviceId())) {
        TripSendJob.scheduleTripJoin(trip.getId());
        trip.getTripShooters().add(DeviceIds.getDeviceId());
      }
      new ServiceLocator().getContactRepository().saveTrip(trip, trip.getOwnerMac());
      if (trip != null) {
        GhumakkadApplication.getPreferences().edit().remove("com.raltatec.pref.invite.serialized." + trip.getId()).apply();
      }
      FirebaseCrash.log(getRequestMessage());
      state = InviteState.JOINED;
    }
    // Runs even for an invite that was already resolved, so accept also clears stale entries; the
    // result is true in every case.
    pending.remove(this);

    return true;
  }

  final void reject() {
    trip.getTripShooters().contains(DeviceIds.getDeviceId());
    // The leave job is scheduled whether or not the device is currently listed in the trip.
    TripSendJob.scheduleTripLeave(trip.getId());
    GhumakkadApplication.getPreferences().edit().remove("com.raltatec.pref.invite.serialized." + trip.getId()).apply();

    FirebaseCrash.log("Rejected");
    this.state = InviteState.REJECTED;
    pending.remove(this);
  }

  final boolean isPending() {
    return this.state == InviteState.PENDING;
  }

  public final boolean isOwnerKnown() {
    return shooter != null;
  }

  public final boolean wasRemoved() {
    // A current member cannot have been removed, so the settings file is read only for
    // non-members.
    if (trip.getTripShooters().contains(DeviceIds.getDeviceId())) {
      return false;
    }
    // Read trip share file to make sure if it actually was removed.
    FileDetails tripSettingsFile = FileDetails.forTripSettings(trip.getId());
    // A deleted settings file counts as removal; a file that cannot be read as JSON returns false.
    if (tripSettingsFile.isDeleted()) {
      return true;
    }
    TripBO sharedTrip = JsonFileUtil.readJsonFile(tripSettingsFile.getFile(),
        AppConfig.gson, TripBO.class);
    return sharedTrip != null && sharedTrip.getDeletedShooterMacs() != null &&
        sharedTrip.getDeletedShooterMacs().contains(DeviceIds.getDeviceId());
  }

  public final String getLink() {
    // Long link that carries the full token; PendingInvites also uses it as the notification tag.
    return AppConfig.app.getString(R.string.invite_link, getInviteToken());
  }

  @Override
  public final int hashCode() {
    // Identity is the owner mac plus trip id, so an invite rebuilt from the same link matches a
    // key in inviteLinks regardless of its state or name.
    return ownerMac.hashCode() + trip.getId().hashCode();
  }

  @Override
  public final boolean equals(Object obj) {
    return obj != null && obj instanceof TripInvite && this.ownerMac.equals(((TripInvite) obj).ownerMac)
        && this.trip.getId().equals(((TripInvite) obj).trip.getId());
  }

  @Override
  public final String toString() {
    return "Trip: " + trip.getId() + ", Shooter: " + ownerMac;
  }

  /**
   * links is a sorted set saved one per line; inviteLinks holds only invites that were unresolved
   * when the set was loaded.
   */
  public static final class PendingInvites {
    /** Links of all pending invites. */
    public TreeSet<String> links = new TreeSet<>();
    /** Map from invites to their link strings */
    public Map<TripInvite, String> inviteLinks = new HashMap<>();
    /** Persistence file */
    private File storageFile;

    PendingInvites() {
      // Kept in the app's private files directory; an empty file is created on first run.
      storageFile = new File(AppConfig.app.getFilesDir(), "Invites");
      if (!storageFile.exists()) {
        try {
          storageFile.createNewFile();
        } catch (IOException e) {
          Log.e("INVITE_UTIL", "Error creating pending file", e);
        }
      } else {
        try {
          String messageLinksStr = org.apache.commons.io.FileUtils.readFileToString(storageFile);
          if (!messageLinksStr.isEmpty()) {
            // The file is trimmed and split on whitespace, which reverses the newline join in
            // save.
            links.addAll(Arrays.asList(messageLinksStr.trim().split("\\s+")));
            new StringBuilder().append("Loaded ").append(links.size()).append(" pending invitations");
          }
          // The count is set only if it was never stored; save keeps it up to date afterwards.
          int pendingCount = GhumakkadApplication.getPreferences().getInt("com.raltatec.pref.invite.pending.count", -1);
          if (pendingCount == -1) {
            // store the count if it was never stored
            GhumakkadApplication.getPreferences().edit().putInt("com.raltatec.pref.invite.pending.count", links.size()).apply();
          }
        } catch (IOException e) {
          Log.e("INVITE_UTIL", "Error reading pending file", e);
        }
      }
      // Populate the map
      for (String link : links) {
        TripInvite invite = TripInvite.fromUri(Uri.parse(link));
        if (invite == null || invite.isResolved()) {
          continue;
        }
        inviteLinks.put(invite, link);
      }
    }

    public final void save() {
      // Rewrites the whole file each time, then updates the stored count to the new size.
      final String linkDump = TextUtils.join("\n", links);
      try {
        org.apache.commons.io.FileUtils.writeStringToFile(storageFile, linkDump);
      } catch (IOException e) {
        Log.e("INVITE_UTIL", "Error writing pending file", e);
      }
      GhumakkadApplication.getPreferences().edit().putInt("com.raltatec.pref.invite.pending.count", links.size()).apply();
    }

    public final void remove(TripInvite invite) {
      // Only invites found in the map are removed; the file is saved and the notification
      // cancelled only when the link was actually in links.
      if (inviteLinks.containsKey(invite)) {
        if (links.remove(inviteLinks.get(invite))) {
          save();
          NotificationManager notifyMgr =
              (NotificationManager) AppConfig.app.getSystemService(Context.NOTIFICATION_SERVICE);
          // The notification is identified by the invite's long link as tag together with id 107.
          notifyMgr.cancel(invite.getLink(), 107);
        }
        inviteLinks.remove(invite);
      }
    }

  }
}
