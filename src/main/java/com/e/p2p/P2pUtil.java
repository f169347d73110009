/*
 * Helpers for blocking Wi-Fi P2P work: sleeping until a clock boundary, formatting an interface's
 * MAC address, and turning an asynchronous WifiP2pManager call into a blocking one with a timeout.
 */
package com.e.p2p;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.stream.core.function.Consumer;

import java.net.NetworkInterface;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class P2pUtil {


    /**
     * Sleeps until the next multiple of period on the wall clock and returns that period's index.
     * For example, with period 30000 at time 95000, remaining is 30000 - 5000 = 25000, so it wakes
     * at 120000 and returns 4. An interrupt cuts the sleep short, so the index can then be the
     * current period.
     */
    static long waitForNextPeriod(long period) {
        long remaining = period - System.currentTimeMillis() % period;
        try {
            Thread.sleep(remaining);
        } catch (InterruptedException e) {
        }

        return System.currentTimeMillis() / period;
    }

    public static String getMacAddress(String interfaceName) {
        String mac = null;
        try {
            // getByName returns null for an unknown interface. The resulting NullPointerException
            // is caught below, and the method returns null.
            byte[] macBytes = NetworkInterface.getByName(interfaceName).getHardwareAddress();

            if (macBytes != null && macBytes != null) {
                StringBuffer res1 = new StringBuffer();
                byte[] arr = macBytes;
                int len = macBytes.length;

                for (int i = 0; i < len; ++i) {
                    byte b = arr[i];
                    if (res1.length() > 0) {
                        res1.append(':');
                    }

                    // Each byte becomes two lowercase hex digits, and the pieces are joined by
                    // colons into the form aa:bb:cc:dd:ee:ff.
                    res1.append(String.format("%02x", new Object[]{Byte.valueOf(b)}));
                }

                mac = res1.toString();
            }
        } catch (Throwable e) {
            Log.e("P2P_UTIL", "Error getting mac for interface: " + interfaceName, e);
        }

        return mac;
    }

    /**
     * Blocks the calling thread for up to 10 seconds. If the listener callbacks are delivered on
     * that same thread, they cannot run until the wait ends, and the result is false.
     */
    static boolean runActionAndWait(final String description, Consumer<WifiP2pManager.ActionListener> operation) {
        final AtomicBoolean success = new AtomicBoolean(false);
        final CountDownLatch latch = new CountDownLatch(1);
        operation.accept(new WifiP2pManager.ActionListener() {
            @Override
            public final void onSuccess() {
                success.set(true);
                latch.countDown();
            }

            @Override
            public final void onFailure(int reason) {
                latch.countDown();

                Log.e("P2P_UTIL", "Failed: " + description + "; reason: " + P2pStrings.getErrorName(reason));
            }
        });

        try {
            // A timeout or interrupt leaves success false, and an onSuccess arriving after the
            // return no longer affects the result.
            latch.await(10L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return success.get();
    }
}
