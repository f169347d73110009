/*
 * Drives synchronization by launching an external libphotor.so executable from libsDir as a child
 * process with subcommands such as init, link, push, pull, my-key, start-server, move-to and
 * add-device. It keeps its state under home/sync: the included patterns file, the received and
 * excluded folders, the connections folder watched by the listener, and one pending folder per
 * device that holds links to files waiting to be sent. The constructor runs init at once, start
 * installs the listener and launches the long-running server, and push and pull need a device
 * already in the devices store. Each sync's output is parsed by an RsyncOutputParser that reports
 * to the listener through a RecordingSyncListener.
 */
package com.raltatec.photor.sync;

import com.raltatec.photor.sync.model.Device;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PhotorSync implements SyncService {

    private String home;
    private String libsDir;
    private SyncListener listener;

    /**
     * Devices keyed by id; syncWith looks up the name it is given here and does not run the
     * command if nothing is found.
     */
    private ValueStore<Device> devices;
    /**
     * Holds one allowed pattern per line, edited by allowPattern and disallowPattern.
     */
    private File includedFile;

    /**
     * Stripped from lines read from my-key and prepended again to stored public keys in
     * addDevices, so keys move between them without this prefix.
     */
    private static final CharSequence KEY_PREFIX = "ecdsa-sha2-nistp384 AAAAE2VjZHNhLXNoYTItbmlzdHAzODQAAAAIbmlzdHAzODQAAABhB";

    public PhotorSync(String home, String libs, ValueStore<Device> devices) {
        this.home = home;
        this.libsDir = libs;
        this.devices = devices;
        this.includedFile = new File(this.home + "/sync/included");

        // Runs before start, so a listener is not yet set while init runs.
        ProcessRunner.runProcess(buildCommand("init"));
    }

    private ProcessBuilder buildCommand(String ...command) {
        List<String> args = new ArrayList<>(command.length + 1);
        // The executable always comes first, followed by the subcommand and its arguments.
        args.add(this.libsDir + "/libphotor.so");
        args.addAll(Arrays.asList(command));
        ProcessBuilder pb = new ProcessBuilder(args);
        // The environment variables are set unless the SET_ENV system property is given a value
        // other than "true"; when it is unset the default "true" applies.
        String flag = System.getProperty("SET_ENV", "true");
        if (flag.equals("true")) {
            Map<String, String> env = pb.environment();
            env.put("PHOTOR", this.home);
            env.put("PHOTOR_LIBS", this.libsDir);
        }
        return pb;
    }

    /**
     * Creates a link in dir for each path that names an existing regular file and leaves a .sync
     * marker file in dir once at least one link has been made.
     */
    private void linkFiles(File dir, Collection<String> filePaths) {
        for (String filePath: filePaths) {
            File file = new File(filePath);
            // Missing paths and directories are skipped without logging.
            if (!file.exists() || !file.isFile()) {
                continue;
            }
            // The link keeps the source's file name, so two sources with the same name map to the
            // same target in dir.
            ProcessRunner.runProcess(buildCommand(
                    "link", file.getAbsolutePath(), new File(dir, file.getName()).getAbsolutePath()));
            try {
                File markerFile = new File(dir, ".sync");
                if (!markerFile.exists()) {
                    markerFile.createNewFile();
                }
            } catch (IOException e) {
                SyncLog.logSevere("SYNC", "Error creating marker file");
            }
        }
    }

    /**
     * Runs push or pull against one address for a known device and returns false if the address is
     * null, the device is unknown or the address fails the checks; otherwise true once the command
     * has been handed to ProcessRunner.
     */
    private boolean syncWith(String name, String address, String command) {
        if (address == null) {
            return false;
        }

        Device device = this.devices.get(name);
        if (device == null) {
            SyncLog.logSevere("SYNC", "Not syncing with: " + name + 
                " device not yet added");
            return false;
        }

        // Address format: host[:port[:extra]]
        String port = "21210";
        String extraArg = null;
        String fullAddress = address;
        if (address.contains(":")) {
            String[] addr = address.split(":");
            address = addr[0];
            if (addr.length >= 2) {
                port = addr[1];
            }
            if (addr.length >= 3) {
                extraArg = addr[2];
                fullAddress = addr[0] + ":" + addr[1];
            }
        }
        // The port must be all digits, and an extra value starting with "-" is refused.
        if (!port.matches("\\d+") || (extraArg != null && extraArg.startsWith("-"))) {
            SyncLog.logSevere("SYNC", "Not syncing with: " + name +
                " invalid address: " + fullAddress);
            return false;
        }
        ProcessBuilder pb;
        // The extra value, when present, goes between the port and the destination folder, so the
        // argument positions differ between the two branches.
        if (extraArg != null) {
            pb = buildCommand(command,
                toDirName(name),
                device.getUsername() + "@" + address,
                port,
                extraArg,
                this.home + "/sync/received");
        } else {
            pb = buildCommand(command,
                toDirName(name),
                device.getUsername() + "@" + address,
                port,
                this.home + "/sync/received");
        }

        // Output is parsed against the received folder, and fullAddress omits the extra value.
        ProcessRunner.runProcessWithLogger(pb, new RsyncOutputParser(
                this.home + "/sync/received",
                name,
                fullAddress,
                new RecordingSyncListener(
                        this.home,
                        this.home + "/sync/excluded",
                        this.listener)));

        return true;
    }

    /**
     * Colons are replaced with hyphens, so "aa:bb:cc" becomes the folder name "aa-bb-cc".
     */
    private static String toDirName(String name) {
        return name.replace(':', '-');
    }

    /**
     * Creates the directory and any parents if missing and throws RuntimeException when that
     * fails.
     */
    private static File ensureDir(String dirName) {
        File dir = new File(dirName);
        if (!dir.exists()) {
            // The isDirectory check lets the call succeed if mkdirs fails because the directory
            // already exists, for example when another thread created it in the meantime.
            if (!dir.mkdirs() && !dir.isDirectory()) {
                SyncLog.logSevere("SYNC", "Error creating directory " + dir.getAbsolutePath());
                throw new RuntimeException("Error creating sync home at " + dir.getAbsolutePath());
            }
            SyncLog.logInfo("SYNC", "Created directory " + dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * Returns home/sync/pending/<device folder name>, creating it when missing.
     */
    private File pendingDir(String deviceName) {
        File dir = new File(this.home + "/sync/pending", toDirName(deviceName));

        if (!dir.exists()) {
            ensureDir(dir.getAbsolutePath());
        }

        return dir;
    }

    @Override
    public final Device getDevice(String id) {
        return this.devices.get(id);
    }

    @Override
    public final String getPublicKey() {
        // Output lines are joined with no separator, so a key printed over several lines comes
        // back as one string.
        final StringBuilder builder = new StringBuilder();
        ProcessBuilder pb = buildCommand("my-key");

        ProcessRunner.runProcessWithLogger(pb, new OutputLogger("my-key") {
            @Override
            protected final void logLine(String line) {
                // Removes the prefix from wherever it appears in the line, not only at its start.
                line = line.replace(KEY_PREFIX, "");
                builder.append(line);
            }
        });
        return builder.toString();
    }

    @Override
    public final void start(SyncListener listener) {
        this.listener = listener;
        // Registered before the server starts, so changes it makes in the connections folder are
        // tracked from the first one.
        listener.onFileEvent(this.home + "/sync/connections", new FileChangeTracker(
            listener,
            this.home + "/sync/received"));
        // Port 21210 is the same default that syncWith uses when an address has no port.
        ProcessBuilder pb = buildCommand("start-server", "21210");
        OutputLogger errLogger = new OutputLogger(pb.command().get(0));
        try {
            Process p = pb.start();
            // Both streams are read on their own threads, so the child process is not blocked by a
            // full output buffer.
            Thread outPiper = ProcessRunner.pipeOutput(p.getInputStream(), errLogger, false);
            Thread errPiper = ProcessRunner.pipeOutput(p.getErrorStream(), errLogger, true);
            // A separate waiter thread keeps start from blocking while the server runs.
            Thread thread = new Thread(new ProcessWaiter(p, outPiper, errPiper));
            thread.start();
            // The hook kills the server when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new ShutdownKiller(p));
        } catch (IOException e) {
            // A failed launch is only printed; start returns normally and no listener callback
            // reports it.
            e.printStackTrace();
        }
    }

    @Override
    public final void moveTo(File file, String destination) {
        ProcessRunner.runProcess(buildCommand("move-to", file.getAbsolutePath(), destination));
    }

    @Override
    public final void deleteFiles(Collection<String> deviceNames, Set<String> sourceNames) {
        for (String deviceName: deviceNames) {
            File dir = pendingDir(deviceName);
            for (String name: sourceNames) {
                File file = new File(dir, name);
                if (file.exists()) {
                    // rm -rf removes a named directory together with its contents.
                    ProcessRunner.runProcess(new ProcessBuilder("rm", "-rf", file.getAbsolutePath()));
                }
            }
        }
    }

    /**
     * For each device and each id in the map, links that id's files into pending/<device>/<id>,
     * creating the folders as needed.
     */
    @Override
    public final void moveFiles(Map<String, Collection<String>> idFilesMap, Collection<String> deviceNames) {
        for (String deviceName : deviceNames) {
            File deviceDir = pendingDir(deviceName);
            for (Map.Entry<String, Collection<String>> entry: idFilesMap.entrySet()) {
                linkFiles(ensureDir(deviceDir.getAbsolutePath() + File.separator + entry.getKey()), entry.getValue());
            }
        }
    }

    @Override
    public final boolean pull(String id, String addr) {
        return syncWith(id, addr, "pull");
    }

    @Override
    public final boolean addDevices(Collection<Device> devices) {
        Set<Device> known = new HashSet<>();
        for (Device device : devices) {
            // A device without a key is not registered with the executable; it only gets its
            // pending folder.
            if (device.getPublicKey() == null) {
                pendingDir(device.getId());
                continue;
            }
            known.add(device);
            // The store itself is not updated here.
            Device old = this.devices.getOrDefault(device.getId(), device);
            // The key is stored with the same prefix that getPublicKey strips from its output.
            ProcessBuilder pb = buildCommand("add-device", toDirName(device.getId()), KEY_PREFIX + device.getPublicKey());
            ProcessRunner.runProcess(pb);
            if (old != null) {
                SyncLog.logInfo("SYNC", "Updated device: " + device.getId());
            } else {
                SyncLog.logInfo("SYNC", "Added device: " + device.getId());
            }
        }
        // Always true, whatever the add-device runs return.
        return true;
    }

    @Override
    public final Collection<String> listFiles(String name) {
        File dir = pendingDir(name);
        List<String> files = new ArrayList<>();
        // FileListBuilder is created only for its side effects; the files list is filled during
        // its construction.
        new FileListBuilder(dir, files);
        return files;
    }

    @Override
    public final boolean push(String id, String addr) {
        return syncWith(id, addr, "push");
    }

    /**
     * Appends the pattern to the included file and returns true only if the file was changed; an
     * existing pattern or a read or write error gives false.
     */
    @Override
    public final boolean allowPattern(String pattern) {
        try {
            // A missing included file raises IOException here, so the call returns false.
            List<String> patterns = FileUtils.readLines(this.includedFile, "UTF-8");
            if (!patterns.contains(pattern)) {
                patterns.add(pattern);
                FileUtils.writeLines(this.includedFile, patterns);
                SyncLog.logConfig("SYNC", "Allowed pattern: " + pattern);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the pattern from the included file and returns true only if the file was changed; an
     * absent pattern or a read or write error gives false.
     */
    @Override
    public final boolean disallowPattern(String pattern) {
        try {
            List<String> patterns = FileUtils.readLines(this.includedFile, "UTF-8");
            if (patterns.contains(pattern)) {
                // List.remove(Object) drops only the first matching line, so a pattern written
                // twice stays allowed.
                patterns.remove(pattern);
                FileUtils.writeLines(this.includedFile, patterns);
                SyncLog.logConfig("SYNC", "Disallowed pattern: " + pattern);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
