/*
 * Encodes and decodes the discovery service name that devices advertise. buildServiceString turns
 * this device's sync id and shooter record into that string. parseServiceData reads a peer's
 * string, records the sighting through NearbyShooterRepository, and uses the embedded MAC list to
 * add or remove the peer as a forced device in DeviceDiscovery. Both sides must keep the field
 * order that SERVICE_PATTERN expects.
 */
package com.raltatec.ourphotoalbum.shooter.discovery;

import android.util.Log;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.MacAddressCodec;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.data.ServiceLocator;
import com.raltatec.ourphotoalbum.db.model.NearbyShooter;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.shooter.ShooterService;
import com.raltatec.ourphotoalbum.wifid.DeviceDiscovery;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServiceDataParser {

    private static final ServiceDataParser INSTANCE = new ServiceDataParser();
    // key@#name@#version@#wifi device name@#(unused)@#encoded macs with data
    private static final Pattern SERVICE_PATTERN = Pattern.compile("^(.+)@#(.+)@#(\\d+)@#(.+)@#(.*?)@#(.*)$");

    private ServiceDataParser() {}

    public static ServiceDataParser getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the MAC addresses the peer says it holds data for. The set is empty for a null name,
     * a name without '@', or an empty MAC field.
     */
    public static Set<String> parseServiceData(final String serviceName, final String deviceId) {
        if (serviceName == null) {
            return Collections.emptySet();
        }
        final int idxAt = serviceName.indexOf('@');
        if (idxAt < 0) {
            return Collections.emptySet();
        }
        long evrc = -1;
        final String name;
        final String tcpDevice;
        String wdName;
        String names = null;

        final Matcher m = SERVICE_PATTERN.matcher(serviceName);
        // Example: "KEY@#Ann@#3@#tab@#@#xyz" gives sync id "KEY@localhost", name "Ann", version 3,
        // device name "tab" and MAC field "xyz".
        if (m.matches()) {
            tcpDevice = m.group(1) + '@' + "localhost";
            name = m.group(2);
            wdName = null;
            try {
                // If the digits do not fit in a long this throws, which leaves the version at -1
                // and the device name and MAC field null.
                evrc = Long.valueOf(m.group(3));
                wdName = m.group(4);
                if (m.groupCount() >= 5) {
                    m.group(5);
                    if (m.groupCount() >= 6) {
                        names = m.group(6);
                    }
                }
            } catch (final Exception e) {
                Log.e("SERVICE_DATA", "Error resolving service name: "
                        + serviceName, e);
            }
        } else {
            // Short form "KEY@Ann": the text after the first '@' is the name and the version stays
            // -1, which replaces a stored row only if that row's version is lower.
            name = serviceName.substring(idxAt + 1);
            tcpDevice = serviceName.substring(0, idxAt) + '@' + "localhost";
            wdName = null;
        }

        Set<String> macsFromService = Collections.emptySet();

        final NearbyShooter nearbyShooter = NearbyShooterRepository.getInstance().recordSighting(deviceId,
                tcpDevice, name, wdName, evrc);

        boolean isForForcedDevice = false;
        if (names != null && !names.isEmpty()) {
            macsFromService = new HashSet<>(MacAddressCodec.decode(names));
            // The peer becomes a forced device only when this device's own id is in its list;
            // every other case, including an empty list, removes it.
            if (macsFromService.contains(DeviceIds.getDeviceId())) {
                isForForcedDevice = true;
                new StringBuilder("Device: ").append(nearbyShooter.id).append(
                        " has new data for me: ").append(macsFromService);
                final ShooterService shooterService = new ServiceLocator().getImageRepository();
                shooterService.ensureShooter(deviceId);

                DeviceDiscovery.addForcedDevice(nearbyShooter.id);
            } else {
                new StringBuilder("Device: ").append(nearbyShooter.id).append(
                        " has new data for others: ").append(macsFromService);
            }
        }
        if (!isForForcedDevice) {
            DeviceDiscovery.removeForcedDevice(deviceId);
        }

        return macsFromService;
    }

    public static String buildServiceString() {
        // Returns null and reports a crash when called before the sync id is set.
        if (AppConfig.syncthingId == null) {
            FirebaseCrash.report(new ExceptionInInitializerError(
                    "Shooter service before initialization complete"));
            return null;
        }

        final ShooterService repo = new ServiceLocator().getImageRepository();
        final Shooter shooter = repo.findByMac(DeviceIds.getDeviceId());

        final String devicesWithData = MacAddressCodec.encode(DeviceDiscovery.getMacsWithData());
        // The sync id ends in "@localhost", so "KEY@localhost" becomes "KEY@#Ann@#3@#tab@#@#xyz",
        // the long form that parseServiceData reads back to the same id.
        final String syncDeviceId = AppConfig.syncthingId.replace("@localhost", "@#" + shooter
                .getDisplayName() + "@#" + shooter.getVersion() + "@#" + shooter.getWifiDeviceName() + "@#@#" + devicesWithData);
        if (!devicesWithData.isEmpty()) {
            new StringBuilder("Need to send: ").append(DeviceDiscovery.getMacsWithData()).append(" ").append(devicesWithData);
        }
        return syncDeviceId;
    }
}
