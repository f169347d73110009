/*
 * Wraps each test that uses server jobs. before sets this device's MAC, opens a new job database,
 * starts a local BackendServer and publishes its address through a system property, then replaces
 * the JobManager singleton with one that knows the app's JobCreator; after cancels the jobs,
 * clears the property and stops the server. runPendingJobs then executes what Robolectric's
 * JobScheduler holds, each job on its own thread while the test thread keeps the main looper
 * turning. newMac and newTripId draw from one counter so ids never repeat within a process.
 */
package com.raltatec.ourphotoalbum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Looper;
import android.preference.PreferenceManager;

import backend.BackendServer;

import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.db.AppDatabase;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support for the server jobs: starts the backend stand-in on loopback, points the app at it
 * with its one setting, registers the app's JobCreator as AppInitializer does, and plays the
 * platform's part by running the jobs that Robolectric's JobScheduler holds the way
 * PlatformJobService runs them.
 */
public final class ServerJobs extends ExternalResource {

    /**
     * Seeded from the clock in seconds and incremented by every newMac and newTripId call, so no
     * two calls in one process share a value.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() / 1000);

    /** This device's id; it is kept for the whole process once read. */
    public String me;
    public BackendServer server;

    /** A device id no earlier test used (the shooter database lives as long as the process). */
    public static String newMac() {
        // Keeps the low 40 bits, printed as 12 hex digits whose first two are always 00 and are
        // dropped; e.g. 0x65a1b2c3d4 gives "0065a1b2c3d4" and then 02:65:a1:b2:c3:d4.
        String hex = String.format("%012x", SEQUENCE.incrementAndGet() & 0xffffffffffL);
        return "02:" + hex.substring(2, 4) + ":" + hex.substring(4, 6) + ":" + hex.substring(6, 8) + ":"
                + hex.substring(8, 10) + ":" + hex.substring(10, 12);
    }

    /** A trip id of the given owner in the app's form, one no earlier test used. */
    public static String newTripId(String owner) {
        // Example: owner 02:00:00:00:00:0a and counter 12345 give 02-00-00-00-00-0a_12345.
        return owner.replace(':', '-') + "_" + SEQUENCE.incrementAndGet();
    }

    @Override
    protected void before() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(AppConfig.app).edit().putString("id_my_mac", "02:00:00:00:00:0a").commit();
        me = DeviceIds.getDeviceId();
        // AppInitializer opens the job rows store once per process; each test gets its own.
        AppDatabase.init(AppConfig.app);
        // Port 0, so the app is pointed at baseUrl rather than a fixed port.
        server = new BackendServer(0);
        server.start();
        // Cleared again in after, so a later test does not reach this stopped server.
        System.setProperty("ourphotoalbum.server", server.baseUrl());
        // JobManager is a process singleton; each test's application gets its own.
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        for (JobApi api : JobApi.values()) {
            // Cached proxies go with the singleton, so the new JobManager builds its own.
            api.invalidateCachedProxy();
        }
        // Must come after the reset: runPendingJobs relies on this new manager and its creator to
        // turn tags into jobs.
        JobManager.create(AppConfig.app).addJobCreator(AppJobCreator.getInstance());
    }

    @Override
    protected void after() {
        // Cancels before the server stops, so no job of this test is left to run against a dead
        // address.
        JobManager.instance().cancelAll();
        System.clearProperty("ourphotoalbum.server");
        server.stop();
    }

    /** Sends a JSON body to the stand-in as another device would. */
    public void post(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 throws, and the connection is then left without disconnect.
        if (connection.getResponseCode() != 200) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
        }
        connection.disconnect();
    }

    /** Drives the main thread, where Volley answers, until done holds (at most 30 s). */
    public static void awaitMain(BooleanSupplier done) throws InterruptedException {
        // Returns quietly on timeout; callers check done themselves, as runPendingJobs does
        // through get with a 1 s limit.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Robolectric runs posted main-thread work only when the looper is idled, so without
            // this the job thread would wait for a response that never arrives.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Runs each job the scheduler holds once and returns the results by tag. */
    public Map<String, Job.Result> runPendingJobs() throws Exception {
        // A real PlatformJobService instance supplies the Service that JobProxy.Common needs as
        // context.
        Service service = Robolectric.setupService(PlatformJobService.class);
        Map<String, Job.Result> results = new LinkedHashMap<>();
        for (JobInfo info : AppConfig.app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            JobProxy.Common common = new JobProxy.Common(service, new JobCat("ServerJobs"), info.getId());
            JobRequest request = common.getPendingRequest(true, false);
            // A scheduler entry without a pending request is skipped and leaves no entry in the
            // results.
            if (request == null) {
                continue;
            }
            // Marks the request as started before executing it, as the platform service would.
            common.markStarting(request);
            // The job runs on its own thread because it may block on a server answer, and that
            // answer reaches it only while this thread idles the main looper.
            FutureTask<Job.Result> run = new FutureTask<>(() -> common.executeJobRequest(request, null));
            new Thread(run).start();
            awaitMain(run::isDone);
            // LinkedHashMap keeps the scheduler's order; two jobs with one tag leave only the last
            // result.
            results.put(request.getTag(), run.get(1, TimeUnit.SECONDS));
        }
        return results;
    }
}
