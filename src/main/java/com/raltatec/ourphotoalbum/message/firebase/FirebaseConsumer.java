/*
 * Receives Firebase data messages and turns each one into a single call on the static trip or
 * shooter store held in Messages. A message is dropped when storage-write permission is missing,
 * when it carries an mp_message entry, or when its resource and operation strings do not name
 * known Operation constants. The remaining messages are dispatched on resource and then on
 * operation, and their JSON payload fields are parsed through AppConfig.gson into model objects.
 * Messages.tripStore and Messages.shooterStore must be assigned before a message arrives, since
 * they are used without a null check.
 */
package com.raltatec.ourphotoalbum.message.firebase;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.message.Messages;
import com.raltatec.ourphotoalbum.model.ImageEventBO;
import com.raltatec.ourphotoalbum.model.MessageBO;
import com.raltatec.ourphotoalbum.model.MessagingConstants;
import com.raltatec.ourphotoalbum.model.Operation;
import com.raltatec.ourphotoalbum.model.ShooterBO;
import com.raltatec.ourphotoalbum.model.TripBO;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseConsumer extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {

      new StringBuilder("Firebase message from: ").append(remoteMessage.getFrom());
      // Without write permission the message is logged, reported to FirebaseCrash and dropped, not
      // kept for later processing.
      if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
        Log.e("FIRE_CONSUMER", "Firebase message before storage permission");
        FirebaseCrash.report(new IllegalStateException("Firebase message before storage permission"));
        return;
      }
      // Messages carrying an mp_message entry are not handled here.
      if (remoteMessage.getData().containsKey("mp_message")) {
        return;
      }

      // Check if message contains a data payload.
      if (remoteMessage.getData().size() > 0) {
        new StringBuilder("Firebase message data payload: ").append(remoteMessage.getData());
        Map<String,String> data = remoteMessage.getData();
        // Either string is null when the payload lacks that key; isValidOperation turns that into
        // a rejection.
        String resource = data.get(MessagingConstants.keys.resource.name());
        String operation = data.get(MessagingConstants.keys.operation.name());
        if (!isValidOperation(resource, operation)) {
          return;
        }

        // valueOf cannot throw here, because isValidOperation has already parsed the same strings.
        switch (Operation.type.valueOf(resource)) {
          case trip:
            Operation.trip tripOperation = Operation.trip.valueOf(operation);
            switch (tripOperation) {

              case tripUpdate:
                String tripString = data.get(MessagingConstants.keys.tripBO.name());
                // A missing tripBO entry reaches fromJson as null, which Gson returns as null, so
                // onTrip may receive null.
                TripBO updatedTrip = AppConfig.gson.fromJson(tripString, TripBO.class);
                Messages.tripStore.onTrip(updatedTrip);
                break;

              case tripDelete:
                String tripId = data.get(MessagingConstants.keys.tripId.name());
                Messages.tripStore.onStatus(tripId);
                break;

              // Join and leave both pass the trip id together with the shooter id taken from the
              // shooterId key.
              case tripJoin:
                String addedTripId = data.get(MessagingConstants.keys.tripId.name());
                String mac = data.get(MessagingConstants.keys.shooterId.name());
                Messages.tripStore.onUpdate(addedTripId, mac);
                new StringBuilder("Handled Trip Join request by ").append(mac).append(" for trip ").append(addedTripId);
                break;

              case tripLeave:
                String leaveTripId = data.get(MessagingConstants.keys.tripId.name());
                String leavingMac = data.get(MessagingConstants.keys.shooterId.name());
                Messages.tripStore.onNotify(leaveTripId, leavingMac);
                new StringBuilder("Handled Trip Leave request by ").append(leavingMac).append(" for trip ").append(leaveTripId);
                break;

              case tripMessage:
                String messageString = data.get(MessagingConstants.keys.messageBO.name());
                MessageBO newMessage = AppConfig.gson.fromJson(messageString, MessageBO.class);
                Messages.tripStore.onMessage(newMessage);
                break;

              case tripImageEvent:
                String imageEventStr = data.get(MessagingConstants.keys.imageEventBO.name());
                ImageEventBO imageEvent = AppConfig.gson.fromJson(imageEventStr, ImageEventBO.class);
                Messages.tripStore.onImageEvent(imageEvent);
                break;

              // Reached only by trip constants not listed in the cases above.
              default:
                Log.e("FIRE_CONSUMER", "Operation not yet supported: " + tripOperation);
            }
            break;

          case shooter:
            Operation.shooter shooterOperation = Operation.shooter.valueOf(operation);
            switch (shooterOperation) {
              // Both operations carry a shooterId and a full ShooterBO, and both are stored the
              // same way.
              case addFriend:
              case shooterUpdate:
                String shooterMacFb = data.get(MessagingConstants.keys.shooterId.name());
                String shooterBOJson = data.get(MessagingConstants.keys.shooterBO.name());
                ShooterBO shooterBO = AppConfig.gson.fromJson(shooterBOJson, ShooterBO.class);
                Messages.shooterStore.saveShooter(shooterMacFb, shooterBO);
                break;

              case status:
                String shooterMac = data.get(MessagingConstants.keys.shooterId.name());
                // parseBoolean gives true only for "true" in any letter case, so a missing or
                // malformed online entry counts as offline.
                boolean isOnline = Boolean.parseBoolean(data.get(MessagingConstants.keys.online.name()));
                Messages.shooterStore.saveBoolean(shooterMac, isOnline);

                break;

              default:
                Log.e("FIRE_CONSUMER", "Operation not yet supported: " + shooterOperation);
            }


            break;
          default:
            Log.e("FIRE_CONSUMER", "Operation not yet supported: " + resource);
        }


      }

      // Check if message contains a notification payload.
      if (remoteMessage.getNotification() != null) {
        new StringBuilder("Firebase message notification body: ").append(remoteMessage.getNotification().getBody());
      }
    }

  /**
   * Returns true when resource names an Operation.type and operation names a constant of that
   * type's enum. For example, ("trip", "tripJoin") passes, while ("trip", "addFriend") fails
   * because addFriend is a shooter operation. Each check is a valueOf call: an unknown name throws
   * IllegalArgumentException and a null name throws NullPointerException, and both are caught,
   * logged and turned into false.
   */
  private static boolean isValidOperation(final String resource, final String operation) {
    boolean isValid = true;
    try{
      Operation.type resourceType = Operation.type.valueOf(resource);
      if (resourceType == Operation.type.trip) {
        Operation.trip.valueOf(operation);
      } else if (resourceType == Operation.type.shooter) {
        Operation.shooter.valueOf(operation);
      }

    } catch(IllegalArgumentException | NullPointerException iae){
      Log.e("FIRE_CONSUMER", "Incompatible message: " + resource + ", " + operation);
      isValid = false;
    }

    return isValid;
  }
}
