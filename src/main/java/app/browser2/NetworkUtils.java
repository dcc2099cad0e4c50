/*
 * Wi-Fi and connectivity helpers. They format a transfer speed, check whether the connected Wi-Fi
 * access point is open, find the current network name through several fallbacks, and round a
 * decimal string. All of them read the WifiManager and ConnectivityManager system services.
 * getWifiName and findConfiguredSsid reach them through the application that
 * ActivityLifecycleMonitor holds.
 */
package app.browser2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.utils.ActivityLifecycleMonitor;
import app.utils.Logger;
import app.utils.StringUtils;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class NetworkUtils {
		/**
		 * Uses steps of 1000, not 1024. The value is rounded to a whole number away from zero, so
		 * 1500 becomes 1.5, then 2.0, giving "2.0Kb/s", and 999 gives "999.0b/s".
		 */
		public static String formatSpeed(long bytesPerSecond) {
				float value;
				String unit;
				if (bytesPerSecond < 1000) {
						value = bytesPerSecond;
						unit = "b/s";
				} else if (bytesPerSecond >= 1000 && bytesPerSecond < 1000 * 1000) {
						value = bytesPerSecond / 1000.0f;
						unit = "Kb/s";
				} else if (bytesPerSecond >= 1000 * 1000 && bytesPerSecond < 1000 * 1000 * 1000) {
						value = bytesPerSecond / 1.0E6f;
						unit = "Mb/s";
				} else {
						value = bytesPerSecond / 1.0E9f;
						unit = "Gb/s";
				}
				// roundToScale returns a double, so the text always keeps a ".0".
				return roundToScale(String.valueOf(value), 0) + unit;
		}

		/**
		 * Returns 2 when there is no connection info or no usable SSID. Returns 1 when a scan
		 * result with the same SSID and BSSID lists no security, and 0 on a SecurityException,
		 * when nothing matches, or when the network is secured.
		 */
		public static int getWifiOpenState(Context context) {
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = null;
				List<ScanResult> scanList = null;
				try {
						wm.startScan();
						wifiInfo = wm.getConnectionInfo();
				} catch (SecurityException se) {
						return 0;
				} catch (Exception nae) {
						nae.printStackTrace();
				}
				if (wifiInfo == null) {
						return 2;
				}
				String wifiName = wifiInfo.getSSID();
				if (wifiName == null) {
						return 2;
				}
				// A quoted empty name, two quote marks, has length 2 and is caught here as well.
				if (wifiName.length() <= 2) {
						return 2;
				}
				// WifiInfo returns UTF-8 names in double quotes, but ScanResult.SSID has none, so
				// the quotes are stripped before comparing.
				if (wifiName.startsWith("\"") && wifiName.endsWith("\"")) {
						wifiName = wifiName.substring(1, wifiName.length() - 1);
				}
				try {
						scanList = wm.getScanResults();
				} catch (SecurityException se) {
						return 0;
				} catch (Exception nae) {
						if (Logger.DEBUG) {
								nae.printStackTrace();
						}
				}
				if (scanList != null && scanList.size() > 0) {
						try {
								for (ScanResult result : scanList) {
										// Both SSID and BSSID must match, so that a secured access
										// point sharing the name cannot decide the result.
										if (result.SSID.equals(wifiName) && result.BSSID.equals(wifiInfo.getBSSID())) {
												String capabilities = result.capabilities;
												if (capabilities != null) {
														capabilities = capabilities.trim();
														// Empty capabilities or just "[ESS]" means no WEP,
														// WPA or similar flags are listed, which is treated
														// as an open network.
														if (capabilities != null && (capabilities.equals("") || capabilities.equals("[ESS]"))) {
																return 1;
														}
												}
										}
								}
						} catch (Throwable th) {
						}
				}
				return 0;
		}

		/**
		 * Returns null when the service is missing or the call throws, so callers must check for
		 * null.
		 */
		public static NetworkInfo getActiveNetworkInfo(Context context) {
				ConnectivityManager conMan;
				try {
						conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						if (conMan != null) {
								return conMan.getActiveNetworkInfo();
						}
						return null;
				} catch (Exception e) {
						e.printStackTrace();
						return null;
				}
		}

		/**
		 * Looks for the configured network whose networkId equals that of the current connection
		 * and returns its SSID, which may still be quoted. If the list is null or nothing matches,
		 * it returns defaultSsid unchanged.
		 */
		private static String findConfiguredSsid(String defaultSsid) {
				WifiManager mainWifi = (WifiManager) ActivityLifecycleMonitor.getInstance().getApplication().getSystemService(Context.WIFI_SERVICE);
				if (mainWifi != null) {
						WifiInfo connectionInfo = mainWifi.getConnectionInfo();
						int currentNetworkId = connectionInfo.getNetworkId();
						List<WifiConfiguration> configuredNetworks = mainWifi.getConfiguredNetworks();
						if (configuredNetworks == null) {
								return defaultSsid;
						}
						Iterator<WifiConfiguration> it = configuredNetworks.iterator();
						while (true) {
								if (!it.hasNext()) {
										break;
								}
								WifiConfiguration configuration = it.next();
								if (configuration.networkId == currentNetworkId) {
										defaultSsid = configuration.SSID;
										break;
								}
						}
						return defaultSsid;
				}
				return defaultSsid;
		}

		/**
		 * Returns the current SSID without quotes, unless it is empty or equals wifiName ignoring
		 * case. In that case it tries, in order, the non-blank extra info of the connected active
		 * network, then the configured-network SSID, then wifiName itself. wifiName must not be
		 * null when a current SSID exists.
		 */
		public static String getWifiName(String wifiName) {
				String currentSsid;
				Context context = ActivityLifecycleMonitor.getInstance().getApplication();
				WifiInfo connectionInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
				if (connectionInfo != null) {
						currentSsid = connectionInfo.getSSID();
				} else {
						currentSsid = null;
				}
				if (currentSsid != null) {
						currentSsid = currentSsid.trim();
				}
				if (TextUtils.isEmpty(currentSsid) || wifiName.equalsIgnoreCase(currentSsid.trim())) {
						NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
						if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
								if (activeNetworkInfo.getExtraInfo() != null) {
										String extraInfo = activeNetworkInfo.getExtraInfo().replace("\"", "");
										if (StringUtils.isBlank(extraInfo)) {
												return findConfiguredSsid(wifiName).replace("\"", "");
										}
										return extraInfo;
								}
								return findConfiguredSsid(wifiName).replace("\"", "");
						}
						return findConfiguredSsid(wifiName).replace("\"", "");
				}
				return currentSsid.replace("\"", "");
		}

		/**
		 * Returns 0.0 without parsing when StringUtils.countDigits finds no digits. Rounding mode
		 * 0 is BigDecimal.ROUND_UP, away from zero, so "1.2" at scale 0 becomes 2.0 and "-1.2"
		 * becomes -2.0.
		 */
		public static double roundToScale(String value, int scale) {
				if (StringUtils.countDigits(value) == 0) {
						return 0.0d;
				}
				return new BigDecimal(value).setScale(scale, 0).doubleValue();
		}
}
