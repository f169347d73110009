/*
 * Brings the app up in four stages, each synchronized on the class and guarded by a static flag so
 * its work is not repeated once it has completed. onAppStart sets up preferences, StrictMode, the
 * database, message stores and notification channels, and picks the sync rate from the time since
 * first start. It enters onStorageAccessAvailable directly only when this is not a first start, a
 * device id exists and write permission is granted. That stage wires event bus subscribers and
 * directories, then calls onSyncthingIdAvailable, which settles the local Shooter record and
 * AppConfig.syncthingId before initMe schedules jobs and starts syncing, camera watching and Wi-Fi
 * Direct.
 */
package com.raltatec.ourphotoalbum;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.raltatec.ourphotoalbum.analytics.ReporterKind;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.JobUtil;
import com.raltatec.ourphotoalbum.data.ComponentProvider;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.AppDatabase;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.gallery.actions.TripGalleryService;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;
import com.raltatec.ourphotoalbum.message.Messages;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;
import com.raltatec.ourphotoalbum.message.events.TripAction;
import com.raltatec.ourphotoalbum.shooter.DefaultShooterBOStore;
import com.raltatec.ourphotoalbum.sync.SyncNotifierHolder;
import com.raltatec.ourphotoalbum.sync.service.ConnectivityListener;
import com.raltatec.ourphotoalbum.sync.service.SyncEventListener;
import com.raltatec.ourphotoalbum.sync.service.SyncManager;
import com.raltatec.ourphotoalbum.trips.TripService;
import com.raltatec.ourphotoalbum.trips.InstallReferrerJob;
import com.raltatec.ourphotoalbum.commentnotify.CommentImportTask;
import com.raltatec.ourphotoalbum.commentnotify.CommentNotifier;
import com.raltatec.ourphotoalbum.tripnotify.RemoteEventHandler;
import com.raltatec.ourphotoalbum.ui.ComponentType;
import com.raltatec.ourphotoalbum.wifid.DeviceDiscovery;
import com.raltatec.ourphotoalbum.wifid.SyncRateController;
import com.raltatec.ourphotoalbum.wifid.WifiDirectManager;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public final class AppInitializer {
    /**
     * Default shared preferences, assigned in onAppStart and read there for first_start and
     * appFirstStart.
     */
    private static SharedPreferences preferences;
    /**
     * Each flag turns true only at the end of its stage, and every stage checks its own flag
     * first, so a repeat call does nothing once the stage has finished.
     */
    private static boolean initialized = false;
    private static boolean storageReady = false;
    private static boolean keyReady = false;
    private static boolean meReady = false;

    /**
     * StrictMode detection is enabled in onAppStart only when this flag is true and the package
     * name contains "debug".
     */
    private static boolean strictModeEnabled = false;

    /**
     * Second stage: needs a device id, adds subscribers, creates directories and starts comment
     * import, then hands on to the key stage.
     */
    public static synchronized void onStorageAccessAvailable() {

        // A missing device id is reported and the process exits with status 1, so nothing below
        // ever runs with a null id.
        if (DeviceIds.getDeviceId() == null) {
            FirebaseCrash.report(new ExceptionInInitializerError(
                    "onStorageAccessAvailable called when mac is null"));
            System.exit(1);
        }

        if (!storageReady) {
            // An early call still proceeds; the only trace of it is a log entry.
            if (!initialized) {
                FirebaseCrash.log("Storage init called before App init");
            }

            // Image events go to the image reporter, the image manager and the sync notifier; trip
            // actions go to the sync status reporter. Because this runs inside the storageReady
            // guard, this path registers each subscriber only once.
            final EventBus eventBus = EventBusProvider.getInstance();
            eventBus.subscribeType(ImageEvent.class, (EventBus.TypedSubscriber) ReporterKind.ImageReporter.reporter);
            eventBus.subscribeType(TripAction.class, (EventBus.TypedSubscriber) ReporterKind.SyncStatusReporter.reporter);
            eventBus.subscribeType(ImageEvent.class, (EventBus.TypedSubscriber) ComponentType.ImageManager.component);
            eventBus.subscribeType(ImageEvent.class, SyncNotifierHolder.getNotifier());

            // The trip root and the public directory are created if absent, the same steps the key
            // stage repeats when it runs before this one.
            final File rootDirectory = TripDirectories.getRootDirectory();
            if (!rootDirectory.exists()) {
                rootDirectory.mkdirs();
            }

            final File publicDir = AppConfig.appPublicDir;
            if (!publicDir.exists()) {
                publicDir.mkdirs();
            }

            // dummy read for initializing
            Object autoImportNotifier = ComponentType.AutoImportNoti.component;
            // Comment import gets its own thread only while the imported preference is false, and
            // a missing preference counts as false, so a fresh install imports.
            CommentNotifier commentNotifier = ComponentProvider.getCommentNotifier();
            if (!PreferenceManager.getDefaultSharedPreferences(AppConfig.app)
                    .getBoolean("com.raltatec.pref.comments.imported", false)) {
                new Thread(CommentImportTask.create(commentNotifier)).start();
            }

            SyncManager.getInstance(); //dummy read for initializing

            // Set before the next call, because onSyncthingIdAvailable checks storageReady and
            // would otherwise report running before storage init.
            storageReady = true;

            onSyncthingIdAvailable();
        }
    }

    /**
     * On Android O and later this registers a low-importance foreground channel and a
     * default-importance general channel. Below O it does nothing, because notification channels
     * do not exist there.
     */
    private synchronized static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannelMin = new NotificationChannel(
                    "channel_foreground",
                    "Syncing Now (Required)",
                    NotificationManager.IMPORTANCE_LOW);
            mChannelMin.setDescription("A silent notification which must be shown to prevent System killing the app");

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.createNotificationChannel(mChannelMin);

            NotificationChannel mChannelDefault = new NotificationChannel(
                    "channel_general",
                    "New photo, message, trip",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mChannelDefault.setDescription("Notification of a new photo, new message, new trip");

            mNotificationManager.createNotificationChannel(mChannelDefault);
        }
    }

    /**
     * First stage, run with the application instance; only the first call does any work.
     */
    public static synchronized void onAppStart(GhumakkadApplication context) {
        if (!initialized) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // The full thread and VM policies use detectAll with penaltyLog, so violations are
            // logged rather than crashing the app.
            if (strictModeEnabled && context.getApplicationInfo().packageName.contains("debug")) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectAll()
                        .penaltyLog()
                        .build());
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectAll()
                        .penaltyLog()
                        .build());
            } else {
                // An empty builder gives a VM policy that detects nothing.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .build());
            }

            AppDatabase.init(context);

            Messages.shooterStore = new DefaultShooterBOStore();
            Messages.tripStore = new RemoteEventHandler();
            CommentStoreHolder.commentStore = new TripGalleryService();
            VolleyLog.DEBUG = false;

            createNotificationChannels(context);

            // Set before the storage stage is entered below, so that stage does not log an
            // out-of-order call.
            initialized = true;

            // A missing first_start counts as true, so the storage stage is entered here only
            // after a previous start, with a device id and write permission granted.
            if (!preferences.getBoolean("first_start", true)
                    && DeviceIds.getDeviceId() != null
                    && ContextCompat.checkSelfPermission(AppConfig.app,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {

                onStorageAccessAvailable();
            } else {
                // Otherwise the current time is stored as appFirstStart; commit writes it
                // synchronously before it is read back below.
                SharedPreferences.Editor editor = preferences.edit();


                long now = System.currentTimeMillis();
                new StringBuilder("App first installed at timestamp = ").append(now).append("; ")
                        .append(new Date(now));
                editor.putLong("appFirstStart", now);
                editor.commit();
            }

            // With no stored appFirstStart the default puts first start six hours in the past, so
            // the computed install age is at least six hours and the else branch is taken.
            final long appFirstStart = preferences.getLong("appFirstStart",
                    System.currentTimeMillis() - (TimeUnit.HOURS.toMillis(6)));

            final long appTimeInstalledMillis = System.currentTimeMillis() - appFirstStart;
            final SyncRateController rateController = SyncRateController.getInstance();

            // Within six hours of first start the medium rate is added and made current, and a
            // one-shot timer resets the controller when the six hours are up. Example: installed 2
            // hours ago, the delay is 6h − 2h = 4h, which is 14400000 ms.
            if (appTimeInstalledMillis < TimeUnit.HOURS.toMillis(6)) {
                final SyncRateController.SyncRate timerValue = SyncRateController.SyncRate.medium;
                rateController.periods.add(timerValue.multiplier);
                rateController.currentPeriod = timerValue.multiplier;

                // Each new Timer runs its own background thread for this single task.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        rateController.reset();
                        new StringBuilder("6 hours after install has been passed, changed FORCED_DISCOVERY_DELAY to ")
                                .append(rateController.currentPeriod).append(" Mins");
                    }
                }, TimeUnit.HOURS.toMillis(6) - appTimeInstalledMillis);

            } else {
                // Once six hours have passed, the controller is reset straight away.
                rateController.reset();
            }

            new StringBuilder("Initializing App: First start was at  ").append(new Date(appFirstStart))
                    .append("; FORCED_DISCOVERY_INTERVAL_MINS = ").append(rateController.currentPeriod);
        }
    }

    /**
     * Runs on the thread that initMe starts through SyncStartRunnable, so the engine and peer
     * announcers start off the caller's thread.
     */
    static void startSyncthing() {

        final SyncManager syncManager = SyncManager.getInstance();


        TripService contactRepository = new ServiceLocator().getContactRepository();

        // The listeners are assigned before the engine starts, because start receives
        // syncEventListener and the peer start below uses connectivityListener.
        syncManager.syncEventListener = new SyncEventListener(AppConfig.gson);
        syncManager.connectivityListener = new ConnectivityListener(contactRepository);

        syncManager.engine.start(syncManager.syncEventListener);


        // The value start returns is taken as minutes and converted to milliseconds, so 5 becomes
        // 300000 and serves as both the first delay and the repeat period. Timer.schedule throws
        // IllegalArgumentException when the period is zero or less.
        final long refreshMillis = TimeUnit.MINUTES.toMillis(
                syncManager.peerAddresses.start(syncManager.device, 21210, syncManager.connectivityListener));
        // announces again whenever an announcer's refresh falls due
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                syncManager.peerAddresses.refreshDue();
            }
        }, refreshMillis, refreshMillis);

        // Called last, after the engine and peer announcers have been started.
        DeviceDiscovery.getMacsWithData();

    }

    /**
     * Third stage: loads or creates the local Shooter record and sets AppConfig.syncthingId.
     */
    private synchronized static void onSyncthingIdAvailable() {

        // Same guard as the storage stage: without a device id the error is reported and the
        // process exits.
        if (DeviceIds.getDeviceId() == null) {
            FirebaseCrash.report(new ExceptionInInitializerError(
                    "onSyncthingIdAvailable called when mac is null"));
            System.exit(1);
        }

        if (!keyReady) {
            if (!storageReady) {
                // If the storage stage has not run, a missing write permission makes this return
                // with keyReady still false, so a later call can try again. With permission it
                // creates the directories itself and continues after reporting the early call.
                if (ContextCompat.checkSelfPermission(AppConfig.app,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    FirebaseCrash.log("Even storage permission has not yet been granted");
                    return;

                } else {
                    FirebaseCrash.log("Syncthing service started before storage permission");
                    final File rootDirectory = TripDirectories.getRootDirectory();
                    if (!rootDirectory.exists()) {
                        rootDirectory.mkdirs();
                    }

                    final File publicDir = AppConfig.appPublicDir;
                    if (!publicDir.exists()) {
                        publicDir.mkdirs();
                    }
                }
                FirebaseCrash.report(new ExceptionInInitializerError(
                        "Key init called before Storage init"));
            }

            // Registering AppJobCreator lets scheduled tags such as PING_JOB map to their job
            // classes.
            JobManager jobManager = JobManager.create(AppConfig.app);
            jobManager.addJobCreator(AppJobCreator.getInstance());

            // Below Android N the job library is allowed intervals shorter than its usual minimum.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                JobConfig.setAllowSmallerIntervalsForMarshmallow(true);

            //grab new or existing keys
            final Shooter devicePublicKey =
                    new ServiceLocator().getImageRepository().findByMac(DeviceIds.getDeviceId());

            Shooter key;

            // With no record for this device id, the current shooter is used as it is and nothing
            // is merged.
            if (devicePublicKey == null) {
                key = new ServiceLocator().getImageRepository().getCurrentShooter();
            } else {
                // isChanged records whether the id or the device name was filled in, and the
                // record is written back only then.
                boolean isChanged = false;
                // ids of 63 characters or less are replaced by the device public key
                if (devicePublicKey.getSyncthingId().length() <= 63) {
                    devicePublicKey.setSyncthingId(SyncManager.getInstance()
                            .device.getPublicKey());
                    isChanged = true;
                }
                // A missing Wi-Fi device name is filled with the device model.
                if (devicePublicKey.getWifiDeviceName() != null) {
                    key = devicePublicKey; //  We did not have to update it.
                } else {
                    key = devicePublicKey;
                    devicePublicKey.setWifiDeviceName(Build.MODEL);
                    isChanged = true;
                }

                if (isChanged) {
                    // Before the merge the version becomes the current time in milliseconds, and
                    // the record is merged under this device id.
                    devicePublicKey.setVersion(System.currentTimeMillis());
                    new ServiceLocator().getImageRepository().mergeShooter(devicePublicKey, DeviceIds.getDeviceId());
                }
            }
            AppConfig.syncthingId = key.getSyncthingId();

            // Set before initMe, so initMe does not log that it ran before the key stage.
            keyReady = true;
            initMe();
        }
    }


    /**
     * Final stage: schedules the ping job, starts the sync engine thread, camera watching,
     * referrer handling, settings import and Wi-Fi Direct.
     */
    private synchronized static void initMe() {
        if (!meReady) {
            if (!keyReady) {
                FirebaseCrash.log("Me init called before Key init");
            }
            schedulePingJob();

            ComponentProvider.getTracker(); //dummy read to get the Object initialized



            //begin Syncthing load
            new Thread(SyncStartRunnable.getInstance()).start();

            // The watcher starts while the sync engine may still be starting on the thread started
            // above.
            ComponentProvider.getCameraController().watcher.startWatching();

            ComponentProvider.getCameraController().refreshImportTarget();


            // A stored install referrer trip id is scheduled as a job and then removed, so it is
            // scheduled only once; apply writes the removal asynchronously.
            String firebaseTripId = PreferenceManager.getDefaultSharedPreferences(AppConfig.app)
                    .getString("com.raltatec.pref.install.referrer", null);
            if (firebaseTripId != null) {

                InstallReferrerJob.scheduleInstallReferrer(firebaseTripId);
                PreferenceManager.getDefaultSharedPreferences(AppConfig.app).edit()
                        .remove("com.raltatec.pref.install.referrer").apply();
            }

            SettingsImporter.start2();

            final WifiP2pManager p2pManager =
                    (WifiP2pManager) AppConfig.app.getApplicationContext().
                            getSystemService(Context.WIFI_P2P_SERVICE);

            // Wi-Fi Direct setup happens only when the system provides a P2P service, and the
            // local manager instance is passed as both of the last two arguments.
            if (p2pManager != null) {
                com.e.p2p.WifiDirectManager.INSTANCE.initialize(AppConfig.app,
                        WifiDirectManager.getInstance(), WifiDirectManager.getInstance());
            }

            meReady = true;
        }
    }

    /**
     * Passes 15 and 5 minutes in milliseconds, 900000 and 300000, under the PING_JOB tag, which
     * AppJobCreator turns into a PingJob.
     */
    private synchronized static void schedulePingJob() {
        JobUtil.scheduleJobWindow("PING_JOB", TimeUnit.MINUTES.toMillis(15),
                TimeUnit.MINUTES.toMillis(5));
    }

}
