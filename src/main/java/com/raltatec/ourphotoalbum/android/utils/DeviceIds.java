package com.raltatec.ourphotoalbum.android.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.photor.sync.SystemUtil;
import com.google.firebase.crash.FirebaseCrash;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;

/**
 * Generates unique ids for one device
 */
public final class DeviceIds {

	/**
	 * Once non-null, these values are kept for the life of the process. Preference changes made
	 * later are not seen.
	 */
	private static String cachedId;
	private static String cachedWifiName;
	private static String cachedProfileName;

	/**
	 * Gets this device's mac address, stored in preferences after the first
	 * successful read
	 * 
	 * @return device id or null if wifi cannot be enabled or the mac address is not found
	 */
	public static String getDeviceId() {

		if (cachedId == null) {
			String myMac = PreferenceManager.getDefaultSharedPreferences(AppConfig.app).getString("id_my_mac", null);
			if (myMac != null) {
				cachedId = myMac;
			} else {
				// Reached only when no id is stored. This may switch wifi on and block for about
				// 10 seconds. A null MAC is not stored, so the next call tries again.
				boolean enabled = enableWifi();
				if (enabled) {
					cachedId = SystemUtil.getMacAddress();
					if (cachedId != null) {
						PreferenceManager.getDefaultSharedPreferences(AppConfig.app).edit().putString("id_my_mac", cachedId).apply();
					}
				}
			}
		}
		return cachedId;
	}
	
	
	/**
	 * Returns user friendly profile name of the device 
	 */
	public static String getProfileName(Context c) {
		if (cachedProfileName == null) {
			// Falls back to Build.MODEL when no profile name preference is set.
			cachedProfileName = PreferenceManager.getDefaultSharedPreferences(c).getString("com.raltatec.prefs.profile.name", Build.MODEL);
		}
		
		return cachedProfileName;
	}

	public static boolean isIdLengthValid(String deviceId) {
		// generateId() needs a non-null getDeviceId(). Lengths match only when the seconds suffix
		// has as many digits as the current time.
		return deviceId.length() == generateId().length();
	}
	
	
	/**
	 * Gets display name of this device's p2p0 network interface, stored in
	 * preferences after the first successful read
	 */
	public static String getWifiName() {
		if (cachedWifiName == null) {
			String myWifi = PreferenceManager.getDefaultSharedPreferences(AppConfig.app).getString("id_my_wifi_name", null);
			if (myWifi != null) {
				cachedWifiName = myWifi;
			} else {
				// The name is stored only when p2p0 is found. Otherwise every call repeats the
				// lookup, which may switch wifi on and wait.
				NetworkInterface ni = findP2pInterface();
				if (ni != null) {
					cachedWifiName = ni.getDisplayName();
					PreferenceManager.getDefaultSharedPreferences(AppConfig.app).edit().putString("id_my_wifi_name", cachedWifiName).apply();
				}
			}
		}

		return cachedWifiName;
	}
	
	/**
	 * Gets this device google account
	 */
	public static String getGoogleAccountName(Context c) {
		AccountManager manager = AccountManager.get(c); 
		Account[] accounts = manager.getAccountsByType("com.google"); 
		// Returns the first Google-type account, or null when there is none.
		return accounts != null && accounts.length > 0 ? accounts[0].name : null;
	}

	public static String toMacAddress(String deviceId) {
		// Takes the first 17 characters, the length of a separated six-byte MAC.
		// "aa-bb-cc-dd-ee-ff_1500000000" gives "aa:bb:cc:dd:ee:ff". A shorter id throws
		// StringIndexOutOfBoundsException.
		return deviceId.substring(0, 17).replace('-', ':');
	}


	/**
	 * Generates device id for this device. {mac}_{seconds epoch}
	 */
	public static String generateId() {
		
		// Seconds since the epoch. Colons become dashes so that toMacAddress can reverse the
		// conversion.
		long date = new Date().getTime()/1000;
		return getDeviceId().replace(':', '-') + "_" + date;
	}

	/**
	 * If this id/key matches mac address
	 */
	public static boolean matchesMyMac(String key) {
		// Throws for keys shorter than 17 characters. Returns false when no device id is
		// available.
		return DeviceIds.toMacAddress(key).equals(DeviceIds.getDeviceId());
	}

	/**
	 * 
	 * @return true if wifi is on
	 */
	private static boolean enableWifi() {
		WifiManager wifiManager = (WifiManager) AppConfig.app.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
			wifiManager.setWifiEnabled(true);
			// Wait for wifi to enable
			int count = 0;
			// count++ < 10 allows at most 10 one-second sleeps. Interruptions are ignored and do
			// not end the wait.
			while (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED && count++ < 10) {
				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					// do nothing
				}
			}
		}
		return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}


	/**
	 * Gets interface which wifi direct uses to communicate or null if wifi isn't
	 * available
	 */
	private static NetworkInterface findP2pInterface() {
		NetworkInterface networkInterface = null;
		try {
			networkInterface = NetworkInterface.getByName("p2p0");

		} catch (SocketException e) {
			Log.e("ID_UTIL", "Error while getting p2p0 ni", e);
		}
		
		// If not found try to enable wifi and look again
		if (networkInterface == null) {
			WifiManager wifiManager = (WifiManager) AppConfig.app.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
				wifiManager.setWifiEnabled(true);
				// Wait for wifi to enable
				int count = 0;
				while (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED && count++ < 10) {
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						// do nothing
					}
				}

				try {
					networkInterface = NetworkInterface.getByName("p2p0");
					if (networkInterface == null) {
						reportMissingP2p();
					}
				} catch (SocketException e) {
					Log.e("ID_UTIL", "Error while getting p2p0 ni even after swithcing on wifi", e);
				}
			} else {
				//Wifi is enabled even though we couldn't find p2p0, so this feature isn't available
				reportMissingP2p();
			}

		}
		
		return networkInterface;
	}

	private static void reportMissingP2p() {
		Log.e("ID_UTIL", "Wifi is on, couldn't find p2p0, device doesn't support Wifi p2p");
		FirebaseCrash.log("Wifi p2p not supported");
	}

	
}
