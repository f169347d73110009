/*
 * Singleton BroadcastReceiver that reads the Wi-Fi state once when it is created and publishes
 * StatusEvent(interfaceUp, connected) on the event bus. Instance field initializers run before the
 * constructor body, so connected and interfaceUp both start as false there. onReceive only
 * unregisters the receiver and does not read the state again.
 */
package com.raltatec.ourphotoalbum.sync.status;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.StatusEvent;

/**
 * Reports the Wi-Fi state on the event bus.
 */
public final class WifiStateReceiver extends BroadcastReceiver {

    private boolean started = true;
    private boolean wifiDisabled = false;

    /**
     * Created eagerly when the class loads, so the first use of the class reads WifiManager and
     * publishes, and AppConfig.app must already be set.
     */
    private static final WifiStateReceiver INSTANCE = new WifiStateReceiver();

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private WifiStateReceiver() {
        // Both flags come from the same WifiManager check. With Wi-Fi enabled, connected and
        // interfaceUp each flip to true and publish, and the final call makes three events; with
        // it disabled, only the final event is sent.
        boolean isWifiDirectEnabled = !isWifiDisabled();
        if (connected != isWifiDirectEnabled) {
            this.connected = isWifiDirectEnabled;
            notifyWifiState();
        }

        boolean isWifiEnabled = !isWifiDisabled();
        if (interfaceUp != isWifiEnabled) {
            this.interfaceUp = isWifiEnabled;
            notifyWifiState();
        }
        // Unconditional, so at least one event is always published.
        notifyWifiState();
    }

    /**
     * Returns the singleton instance of the WifiStateReceiver
     * @return WifiStateReceiver object that tracks the wifi state
     */
    public static WifiStateReceiver getInstance() {
        return INSTANCE;
    }

    /**
     * Public and writable, so other code can change it without publishing.
     */
    public boolean connected = false;

    private boolean interfaceUp = false;

    private void notifyWifiState() {
        EventBusProvider.getInstance().publish(null, new StatusEvent(interfaceUp, connected));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Each broadcast it receives only unregisters this receiver from the given context.
        context.unregisterReceiver(this);
    }

    private boolean isWifiDisabled() {
        WifiManager wifiMgr = (WifiManager) AppConfig.app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean disabled = wifiMgr.getWifiState() == WifiManager.WIFI_STATE_DISABLED;
        // Keeps the last value read in wifiDisabled.
        if (disabled != this.wifiDisabled) {
            this.wifiDisabled = disabled;
        }
        return disabled;
    }
}
