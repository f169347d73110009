/*
 * Static helpers for the host system: one picks and formats a network interface's hardware
 * address, one looks up a user name by reading internal platform classes through reflection, and
 * tailLines reads the last lines of a file backwards.
 */
package com.raltatec.photor.sync;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class SystemUtil {

    /**
     * Six colon-separated pairs of word characters with an optional "::name" suffix, matching what
     * getMacAddress returns, such as "aa:bb:cc:dd:ee:ff::wlan0".
     */
    public static final Pattern MAC_PATTERN = Pattern.compile("^(\\w\\w:){5}\\w{2}(::\\w+)?$");

    /**
     * Returns the hardware address of a preferred interface, or null if none is found or the
     * interfaces cannot be listed.
     */
    public static String getMacAddress() {
        // Interface name to formatted address; only interfaces that report a hardware address are
        // kept.
        final Map<String, String> macMap = new HashMap<>();
        try {
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface netInterface = netInterfaces.nextElement();
                byte[] mac = null;
                try {
                    // A SocketException for one interface is printed and that interface skipped,
                    // so the others are still checked.
                    mac = netInterface.getHardwareAddress();
                    if (mac == null) {
                        continue;
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                    continue;
                }
                macMap.put(netInterface.getName(), formatMac(mac));
            }
            String mac;
            // p2p0 wins and is returned without a suffix; wlan0 and eth0 follow and get "::" plus
            // the interface name.
            if (macMap.containsKey("p2p0")) {
                mac = macMap.get("p2p0");
            } else if (macMap.containsKey("wlan0")) {
                mac = macMap.get("wlan0") + "::wlan0";
            } else if (macMap.containsKey("eth0")) {
                mac = macMap.get("eth0") + "::eth0";
            } else {
                SyncLog.logConfig("UTIL", macMap.toString());
                // First interface that is not a dummy one
                for (Map.Entry<String, String> entry: macMap.entrySet()) {
                    // HashMap order is not fixed, so when several other interfaces exist the one
                    // chosen can differ between runs; names containing "dumm" are skipped.
                    if (!entry.getKey().contains("dumm")) {
                        return entry.getValue() + "::" + entry.getKey();
                    }
                }
                return null;
            }
            return mac;
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the name of the given user id, or null if any step fails, including when
     * libcore.io.Libcore is not available on the running JVM.
     */
    public static String getUserName(int uid) {
        try {
            Class<?> libcore = Class.forName("libcore.io.Libcore");
            Field osField;
            osField = libcore.getDeclaredField("os");
            if(!osField.isAccessible()){
                osField.setAccessible(true);
            }
            // A null field value ends the lookup with null.
            Object osObject = osField.get(null);
            if(osObject != null){
                Method getpwuidMethod = osObject.getClass().getMethod("getpwuid", int.class);
                if(getpwuidMethod != null){
                    if(!getpwuidMethod.isAccessible()){
                        getpwuidMethod.setAccessible(true);
                    }
                    // The lookup calls getpwuid and reads the pw_name field of the object it
                    // returns.
                    Object struct_passwdObject = getpwuidMethod.invoke(osObject, uid);
                    if(struct_passwdObject != null){
                        Field pw_nameField = struct_passwdObject.getClass().getDeclaredField("pw_name");
                        if(!pw_nameField.isAccessible()){
                            pw_nameField.setAccessible(true);
                        }
                        String pw_name = (String)pw_nameField.get(struct_passwdObject);
                        return pw_name;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static String formatMac(byte[] mac) {
        if (mac==null)
            return null;
        StringBuffer buf=new StringBuffer();
        for (int idx=0; idx<mac.length; idx++) {
            if (buf.length()>0) {
                buf.append(':');
            }
            // For a Byte, %02x prints the unsigned value, so -1 becomes "ff" and 10 becomes "0a";
            // six bytes give "aa:bb:cc:dd:ee:ff".
            buf.append(String.format("%02x", mac[idx]));
        }
        return buf.toString();
    }

    /**
     * Reads the file backwards one byte at a time and returns up to 199 trimmed lines from its end
     * in file order, stopping early at a line equal to endAt, which is left out; on a read error
     * the result is an empty list.
     */
    public static List<String> tailLines(File file, String endAt) {
        RandomAccessFile fileHandler = null;
        try {
            fileHandler = new RandomAccessFile(file, "r");
            // Index of the last byte; an empty file gives -1, so the loop runs once at i = -1 and
            // returns no lines.
            long fileLength = fileHandler.length() - 1;
            List<String> lines = new ArrayList<>(1);

            StringBuilder sb = new StringBuilder();
            int count = 0;
            // The pass at i = -1 stands for a line feed before the first byte, which closes the
            // file's first line.
            for (long i = fileLength; i >= -1; i--) {
                // The start of the file ends its first line, as a line feed would
                byte readByte = 0x0A;
                if (i >= 0) {
                    fileHandler.seek(i);
                    readByte = fileHandler.readByte();
                }
                // Break at LF
                if (readByte == 0x0A) {
                    // A line feed at the very last byte ends no line, so a trailing newline does
                    // not give an empty line; for "x\nEND\nz\n" with endAt "END", the result is
                    // ["z"].
                    if (i < fileLength) {
                        count++;
                        String line = sb.reverse().toString().trim();
                        // The check comes before the add, so when count reaches 200 that line is
                        // not kept, leaving at most 199 lines.
                        if ((endAt != null && line.equals(endAt)) || count >= 200) {
                            break;
                        }
                        lines.add(line);
                        sb = new StringBuilder();
                    }
                } else if (readByte == 0x0D) {
                    // Break at CR
                    if (i < fileLength - 1) {
                        // A carriage return in one of the last two positions ends no line, so a
                        // file's final CR LF is skipped like a trailing line feed.
                        count++;
                        String line = sb.reverse().toString().trim();
                        if ((endAt != null && line.equals(endAt)) || count >= 200) {
                            break;
                        }
                        lines.add(line);
                        sb = new StringBuilder();
                    }
                }
                // Bytes are collected in reverse and flipped when a line ends; the stored line-end
                // character is removed later by trim.
                sb.append((char) readByte);
            }
                // Lines were collected from last to first, so reversing them gives file order.
                Collections.reverse(lines);
                return lines;
            } catch (IOException e) {
                SyncLog.logConfig("UTIL", "Error reading file: " + file.getAbsolutePath());
                return Collections.emptyList();
            } finally {
                try {
                    if (fileHandler != null) {
                        fileHandler.close();
                    }
                } catch (IOException e) {}
            }
        }

    /**
     * Uses the same pattern that getMacAddress's results fit, including the "::name" suffix.
     */
    public static boolean isMacAddress(String addr) {
        return MAC_PATTERN.matcher(addr).matches();
    }

}
