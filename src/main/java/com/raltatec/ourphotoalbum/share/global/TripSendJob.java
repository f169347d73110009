/*
 * Sends trip changes either to the app server over Volley or to a trip's Firebase group as
 * upstream messages, each run as a job under the TRIP_SEND_JOB tag. The public schedule methods
 * package an operation name plus a trip id, shooter id or JSON payload into extras. runWithExtras
 * switches on that name, performs one blocking request or message send, and maps the outcome to
 * SUCCESS, RESCHEDULE or FAILURE. A trip update can write a new Firebase group key back to the
 * stored trip, and message sends need that key to be present. A successfully sent image-added
 * event also starts a Wi-Fi Direct sync of the file.
 */
package com.raltatec.ourphotoalbum.share.global;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.network.NetworkClient;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.common.DynamicJobRunner;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.message.Messages;
import com.raltatec.ourphotoalbum.model.ImageEventBO;
import com.raltatec.ourphotoalbum.model.MessageBO;
import com.raltatec.ourphotoalbum.model.MessagingConstants;
import com.raltatec.ourphotoalbum.model.Operation;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.raltatec.ourphotoalbum.wifid.WifiDirectManager;
import com.evernote.android.job.Job.Result;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class TripSendJob extends DynamicJobRunner {
    private static Gson gson = AppConfig.gson;

    public static void scheduleTripJoin(String tripId) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("operation",  Operation.trip.tripJoin.name());
        extras.putString("tripId", tripId);
        // The device id is captured when scheduling, not when the job runs, so the request uses
        // the id current at this moment.
        extras.putString("shooterId", DeviceIds.getDeviceId());
        scheduleDynamicJobWithParams("TRIP_SEND_JOB", extras, 0);
    }

    public static void scheduleTripLeave(String tripId) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("operation", Operation.trip.tripLeave.name());
        extras.putString("tripId", tripId);
        extras.putString("shooterId", DeviceIds.getDeviceId());
        scheduleDynamicJobWithParams("TRIP_SEND_JOB", extras, 0);
    }

    /**
     * The relative trip path becomes the payload and is later appended to the trips path of the
     * DELETE request.
     */
    public static void scheduleTripDelete(String relativeTripPath) {
        scheduleTripOperation(relativeTripPath, Operation.trip.tripDelete);
    }

    public static void scheduleTripUpdate(TripBO trip) {
        // The whole trip is serialized here, so the job sends the trip as it was when scheduled
        // and reads its id back from that JSON to build the POST path.
        scheduleTripOperation(gson.toJson(trip), Operation.trip.tripUpdate);
    }

    public static void scheduleTripMessage(final MessageBO messageBO) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("operation", Operation.trip.tripMessage.name());
        // The job uses this tripId to load the trip and its Firebase group key at run time.
        extras.putString("tripId", messageBO.getGeneratedTripId());
        extras.putString("payload", gson.toJson(messageBO));
        scheduleDynamicJobWithParams("TRIP_SEND_JOB", extras, 0);
    }

    public static void scheduleImageAdded(String tripId, String pholderPath, String filename) {
        // The four public image methods differ only in the type code they pass: 0 added, 1
        // removed, 2 edited, 3 shared.
        scheduleImageEvent(tripId, pholderPath, filename, 0);
    }
    public static void scheduleImageRemoved(String tripId, String pholderPath, String filename) {
        scheduleImageEvent(tripId, pholderPath, filename, 1);
    }
    public static void scheduleImageEdited(String tripId, String pholderPath, String filename) {
        scheduleImageEvent(tripId, pholderPath, filename, 2);
    }
    public static void scheduleImageShared(String tripId, String pholderPath, String filename) {
        scheduleImageEvent(tripId, pholderPath, filename, 3);
    }

    private static void scheduleImageEvent(String tripId, String pholderPath, String filename, int type) {
        // Counts shooters on the stored trip at schedule time; with 2 shooters scheduleImageAdded
        // enqueues a job while scheduleImageShared returns early, and with 3 both enqueue.
        TripBO trip = new ServiceLocator().getContactRepository().getTrip(tripId);
        // Skip when the trip has fewer than two shooters, or only two for a shared file (type 3).
        if (trip.getTripShooters().size() < 2) {
            return;
        } else if (type == 3 && trip.getTripShooters().size() == 2) {
            return;
        }
        PersistableBundleCompat extras = new PersistableBundleCompat();
        ImageEventBO imageEventBO = new ImageEventBO();
        imageEventBO.setPholderId(pholderPath);
        imageEventBO.setRelativePath(filename);
        imageEventBO.setType(type);
        if (type == 3) {
            // Only shared events carry the sender's device id.
            imageEventBO.setFrom(DeviceIds.getDeviceId());
        }
        extras.putString("operation",
            Operation.trip.tripImageEvent.name());
        extras.putString("tripId", tripId);
        extras.putString("payload", gson.toJson(imageEventBO));
        // Unlike the other schedulers, this passes 2000L rather than 0 as the last argument.
        scheduleDynamicJobWithParams("TRIP_SEND_JOB", extras, 2000L);
    }

    /**
     * The id argument holds whatever string the caller passes (a relative path for deletes, trip
     * JSON for updates) and is stored under payload.
     */
    private static void scheduleTripOperation(String id, Operation.trip operation) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("operation", operation.name());
        extras.putString("payload", id);
        scheduleDynamicJobWithParams("TRIP_SEND_JOB", extras, 0);
    }

    @Override
    public final Result runWithExtras(Map<String, String> extras) {
        Operation.trip operation = Operation.trip.valueOf(extras.get("operation"));
        JSONObject object;
        String tripSend;
        String imageEventPayload;
        String tripId;
        switch (operation) {
            case tripUpdate:
                String tripPayload = extras.get("payload");
                // The trip JSON is parsed both into a TripBO, for its id and for logging, and into
                // the JSONObject that forms the POST body.
                TripBO tripBO = gson.fromJson(tripPayload, TripBO.class);
                Log.d("SEND_TRIP_JOB", "Starting to send trip " + tripBO);
                try {
                    object = (JSONObject) new JSONTokener(tripPayload).nextValue();
                } catch (JSONException e) {
                    Log.e("SEND_TRIP_JOB", "Error while creating json object of " + tripBO, e);
                    return Result.FAILURE;
                }
                RequestFuture<JSONObject> resultFuture = RequestFuture.newFuture();
                JsonObjectRequest post = new JsonObjectRequest(Request.Method.POST, "https://api.sharing.example/trips/" + tripBO.getId(), object, resultFuture, resultFuture);
                NetworkClient.getInstance().enqueue(post);
                try {
                    JSONObject jsonObject = resultFuture.get();
                    // When the groupKey in the response differs from the stored trip's key, the
                    // stored trip gets its version raised by one (for example 4 to 5) and the new
                    // key, and is passed to tripStore.onTrip. Reloading the trip from the
                    // repository rather than reusing the scheduled copy keeps changes made since
                    // scheduling.
                    String groupKey = jsonObject.optString("groupKey");
                    Log.d("SEND_TRIP_JOB", "Successfully sent details to app server for trip " + tripBO);
                    TripBO inDb = new ServiceLocator().getContactRepository().getTrip(tripBO.getId());
                    if (groupKey != null && !Objects.equals(groupKey, inDb.getFirebaseGroupKey())) {
                        inDb.setVersion(inDb.getVersion() + 1);
                        inDb.setFirebaseGroupKey(groupKey);
                        Messages.tripStore.onTrip(inDb);
                    }
                    return Result.SUCCESS;
                } catch (Exception e) {
                    Log.e("SEND_TRIP_JOB", "Error sending details to app server for trip " + tripBO, e);
                    return Result.RESCHEDULE;
                }
            case tripDelete:
                String tripDeleteUrl = extras.get("payload");
                RequestFuture<String> resultFuture1 = RequestFuture.newFuture();
                StringRequest cancelStuff = new StringRequest(Request.Method.DELETE, "https://api.sharing.example/trips/" + tripDeleteUrl, resultFuture1, resultFuture1);
                NetworkClient.getInstance().enqueue(cancelStuff);
                // DELETE, join and leave ignore the response body; awaitResult only checks that
                // the request completed.
                return awaitResult(resultFuture1);
            case tripJoin:
                tripSend = extras.get("tripId");
                imageEventPayload = extras.get("shooterId");
                RequestFuture<String> joinFuture = RequestFuture.newFuture();
                // Join and leave are GET requests that carry the trip id and the shooter id
                // captured at schedule time in the path.
                StringRequest tripJoin = new StringRequest(Request.Method.GET, "https://api.sharing.example/trips/" + tripSend + "/join/" + imageEventPayload, joinFuture, joinFuture);
                NetworkClient.getInstance().enqueue(tripJoin);
                return awaitResult(joinFuture);
            case tripLeave:
                tripSend = extras.get("tripId");
                imageEventPayload = extras.get("shooterId");
                RequestFuture<String> leaveFuture = RequestFuture.newFuture();
                StringRequest tripLeave = new StringRequest(Request.Method.GET, "https://api.sharing.example/trips/" + tripSend + "/leave/" + imageEventPayload, leaveFuture, leaveFuture);
                NetworkClient.getInstance().enqueue(tripLeave);
                return awaitResult(leaveFuture);
            case tripMessage:
                tripSend = extras.get("payload");
                tripId = extras.get("tripId");
                // Data entries of the Firebase message: the operation, the serialized MessageBO
                // and the resource type trip.
                Map<String, String> options = new HashMap<>(3);
                options.put(MessagingConstants.keys.operation.name(), Operation.trip.tripMessage.name());
                options.put(MessagingConstants.keys.messageBO.name(), tripSend);
                options.put(MessagingConstants.keys.resource.name(), Operation.type.trip.name());
                // The trip is loaded at run time, so its current group key decides where the
                // message goes.
                TripBO trip = new ServiceLocator().getContactRepository().getTrip(tripId);
                return sendFirebaseMessage(trip, options);
            case tripImageEvent:
                imageEventPayload = extras.get("payload");
                tripId = extras.get("tripId");
                Map<String, String> imageOptions = new HashMap<>(3);
                imageOptions.put(MessagingConstants.keys.operation.name(), Operation.trip.tripImageEvent.name());
                imageOptions.put(MessagingConstants.keys.imageEventBO.name(), imageEventPayload);
                imageOptions.put(MessagingConstants.keys.resource.name(), Operation.type.trip.name());
                TripBO tripBO1 = new ServiceLocator().getContactRepository().getTrip(tripId);
                Result result = sendFirebaseMessage(tripBO1, imageOptions);
                // The sync starts only after the event was delivered and only for type 0, the
                // added event; removed, edited and shared events just send the message.
                if (result == Result.SUCCESS && gson.fromJson(imageEventPayload, ImageEventBO.class).getType() == 0) {
                    // after adding the photo, start syncing it
                    String relativePath = gson.fromJson(imageEventPayload, ImageEventBO.class).getRelativePath();
                    // The sync name combines the trip id with this device's id.
                    String name = FileDetails.tripShooterName(tripId, DeviceIds.getDeviceId());
                    WifiDirectManager.getInstance().startSync(tripBO1, name, relativePath);
                }
                return result;
            default:
                throw new RuntimeException("Bug! Unsupported value of operation " + operation);
        }
    }

    private static Result sendFirebaseMessage(TripBO trip, Map<String, String> options) {
        // Without a trip or a group key there is no destination, and FAILURE ends the job instead
        // of retrying.
        if (trip == null || trip.getFirebaseGroupKey() == null) {
            Log.d("SEND_TRIP_JOB", "No trip/firebase key available for trip: " + trip);
            return Result.FAILURE;
        }
        String group = trip.getFirebaseGroupKey();
        // The group key is the message destination, and each option becomes one data entry.
        RemoteMessage.Builder message = new RemoteMessage.Builder(group);
        for (Map.Entry<String, String> option : options.entrySet()){
            message.addData(option.getKey(), option.getValue());
        }
        RemoteMessage remoteMessage = message.build();
        try {
            FirebaseMessaging.getInstance().send(remoteMessage);
            Log.d("SEND_TRIP_JOB", "Successfully sent message for trip: " + trip.getName());
            return Result.SUCCESS;
        } catch (Exception e) {
            Log.e("SEND_TRIP_JOB", "Error sending message for trip: " + trip.getName(), e);
            return Result.RESCHEDULE;
        }
    }

    /**
     * Used for requests whose body is not needed: it blocks until completion and maps any
     * exception, including interruption, to RESCHEDULE.
     */
    private static Result awaitResult(RequestFuture<?> resultFuture) {
        try {
            resultFuture.get();
            return Result.SUCCESS;
        } catch (Exception e) {
            // do nothing, retry.
            return Result.RESCHEDULE;
        }
    }
}
