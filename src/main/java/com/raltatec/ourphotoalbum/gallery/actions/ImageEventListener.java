/*
 * Reacts to image events from the event bus by keeping trip data in step with files on disk. Each
 * event's path is classified as a trip shooter file, a camera file or something else, and only
 * trip files cause work. A new image can stretch its trip's stored start or end date to the
 * image's EXIF date. A deleted image has its database record removed and is marked seen in the
 * unseen tracker for its trip.
 */
package com.raltatec.ourphotoalbum.gallery.actions;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.utils.PhotoFiles;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.db.service.ImagesDBService;
import com.raltatec.ourphotoalbum.gallery.GalleryPath;
import com.raltatec.ourphotoalbum.gallery.unseen.UnseenTracker;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;

import java.util.Date;

public final class ImageEventListener implements EventBus.TypedSubscriber {
    @Override
    public void onEvent(String topic, Event msg) {
        // Messages of any other type are ignored, so this one subscriber can sit on topics that
        // carry mixed events.
        if (msg instanceof ImageEvent) {
            final ImageEvent event = (ImageEvent) msg;

            final String path = event.path;
            FileDetails details = FileDetails.fromPath(path);
            GalleryPath.Info info;
            // Trip shooter files are tested before the camera directory prefix, so a trip file is
            // classed as TRIP even if its path also starts with the camera directory.
            if (details.type == FileDetails.FileType.TRIP_SHOOTER) {
                info = new GalleryPath.Info(details);
            } else if (path.startsWith(AppConfig.cameraDir.getAbsolutePath())) {
                info = new GalleryPath.Info(GalleryPath.Info.Kind.CAMERA);
            } else {
                info = new GalleryPath.Info(GalleryPath.Info.Kind.OTHER);
            }

            if (info.kind == GalleryPath.Info.Kind.TRIP) {
                String tripId = info.details.tripId;
                if (event.operation == ImageEvent.ImageOperation.new_image && tripId != null) {
                    // Widen the trip's date range to include the new image
                    Date lastOne = PhotoFiles.readExifDate(event.path);
                    // An image without a readable EXIF date leaves the trip unchanged.
                    if (lastOne != null) {
                        Trip trip = new ServiceLocator().getTripService().findByGeneratedId(info.details.tripId);
                        if (trip != null) {
                            // Only one bound moves per image. On a trip running from day 5 to day
                            // 9, an image dated day 2 moves the start to day 2, one dated day 12
                            // moves the end to day 12, and one dated day 7 causes no update and no
                            // database write.
                            if (trip.getStartDate().after(lastOne)) {
                                trip.setStartDate(lastOne);
                                new ServiceLocator().getTripService().updateTrip(trip);
                            } else if (trip.getEndDate().before(lastOne)) {
                                trip.setEndDate(lastOne);
                                new ServiceLocator().getTripService().updateTrip(trip);
                            }
                        }
                    }
                }

                if (event.operation == ImageEvent.ImageOperation.delete_image) {
                    ServiceLocator serviceLocator = new ServiceLocator();
                    ImagesDBService imagesService;
                    // The service created below is stored on this locator instance, so later
                    // lookups through the same instance reuse it instead of building another.
                    if (serviceLocator.imagesService != null) {
                        imagesService = serviceLocator.imagesService;
                    } else {
                        // Create the images service on first use
                        imagesService = new ImagesDBService(serviceLocator.daoSession);
                        serviceLocator.imagesService = imagesService;
                    }
                    imagesService.delete(event.path);
                    UnseenTracker.getInstance().markSeen(tripId, event.path);
                }
            }
        }
    }
}
