/*
 * Wraps WifiManager and ConnectivityManager in static helpers for the Wi-Fi screens: state checks,
 * a deduplicated scan list, security classification and connecting. getSecurityType turns a
 * capabilities string into one of three SECURITY_ codes, which createWifiConfiguration uses to
 * build a quoted configuration. getConfiguration finds a saved network by name, and its network id
 * lets connectToNetwork skip adding it again; otherwise connectToNetwork adds the configuration,
 * enables it and reconnects. Every service lookup goes through the application context.
 */
package com.android.mango.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.system.helper.WifiPermissions;
import app.wifi.model.ScanResultHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Wi-Fi queries and connecting, on the platform's WifiManager and ConnectivityManager.
 */
public final class WifiUtils {
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;

    private WifiUtils() {
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        return wifiManager(context).isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo may give null when the device has no Wi-Fi network type; that counts as
        // not connected.
        return info != null && info.isConnected();
    }

    /**
     * Scan results can be read only with Wi-Fi on and the location permission granted.
     */
    public static boolean isScanAvailable(Context context) {
        return isWifiEnabled(context) && WifiPermissions.INSTANCE.hasPermission(context);
    }

    /**
     * The connected network; its SSID is quoted, or "<unknown ssid>" without location permission.
     */
    public static WifiInfo getWifiInfo(Context context) {
        return wifiManager(context).getConnectionInfo();
    }

    public static WifiInfo getConnectionInfo(Context context) {
        return getWifiInfo(context);
    }

    public static WifiInfo getCurrentWifi(Context context) {
        return getWifiInfo(context);
    }

    /**
     * Nearby networks by name, each with its strongest signal, strongest first; the connected
     * network leads the list. Hidden networks (no name) are left out.
     */
    public static List<ScanResultHolder> getWifiList(Context context) {
        List<ScanResult> results = wifiManager(context).getScanResults();
        LinkedHashMap<String, ScanResult> byName = new LinkedHashMap<>();
        if (results != null) {
            for (ScanResult result : results) {
                // An empty SSID marks a hidden network; skipping it keeps all hidden networks from
                // merging under one empty key.
                if (TextUtils.isEmpty(result.SSID)) continue;
                ScanResult known = byName.get(result.SSID);
                // Keeps the strongest reading per name: with -70 then -55 for one SSID, the -55
                // result stays.
                if (known == null || known.level < result.level) byName.put(result.SSID, result);
            }
        }
        List<ScanResult> sorted = new ArrayList<>(byName.values());
        // Descending by level in dBm, where closer to 0 is stronger: -40 comes before -80.
        Collections.sort(sorted, (a, b) -> Integer.compare(b.level, a.level));
        WifiInfo info = getWifiInfo(context);
        // getSSID gives the name in quotes, so the quotes are stripped to compare with
        // ScanResult.SSID; with no info the empty name matches nothing, since empty names were
        // skipped.
        String current = info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        List<ScanResultHolder> list = new ArrayList<>();
        for (ScanResult result : sorted) {
            // The connected network moves to index 0; the others keep their strength order.
            if (result.SSID.equals(current)) {
                list.add(0, new ScanResultHolder(result));
            } else {
                list.add(new ScanResultHolder(result));
            }
        }
        return list;
    }

    /**
     * WEP is checked before PSK; a string with neither, such as [ESS] or an EAP-only entry, counts
     * as SECURITY_NONE.
     */
    public static int getSecurityType(String capabilities) {
        if (capabilities == null) return SECURITY_NONE;
        if (capabilities.contains("WEP")) return SECURITY_WEP;
        if (capabilities.contains("PSK")) return SECURITY_PSK;
        return SECURITY_NONE;
    }

    public static WifiConfiguration createWifiConfiguration(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes a text SSID inside double quotes.
        config.SSID = "\"" + ssid + "\"";
        if (type == SECURITY_PSK) {
            // Quoting marks the key as a passphrase rather than a raw hex key.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            // Open and WEP networks both use key management NONE; WEP adds its key at slot 0 and
            // allows open or shared authentication.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            if (type == SECURITY_WEP) {
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            }
        }
        return config;
    }

    /**
     * The saved configuration of the network with this name, or null.
     */
    public static WifiConfiguration getConfiguration(String ssid, Context context) {
        List<WifiConfiguration> configs = wifiManager(context).getConfiguredNetworks();
        if (ssid == null || configs == null) return null;
        for (WifiConfiguration config : configs) {
            // Saved SSIDs are kept quoted, so the name is quoted before comparing; the first match
            // wins.
            if (("\"" + ssid + "\"").equals(config.SSID)) return config;
        }
        return null;
    }

    /**
     * Joins a saved configuration, or adds a new one first; false when the network can't be
     * added or enabled.
     */
    public static boolean connectToNetwork(WifiConfiguration config, Context context) {
        WifiManager manager = wifiManager(context);
        // Network id -1 means not saved yet; addNetwork also gives -1 when it fails, which ends
        // the attempt here.
        int networkId = config.networkId != -1 ? config.networkId : manager.addNetwork(config);
        if (networkId == -1 || !manager.enableNetwork(networkId, true)) return false;
        // With the network enabled and the others disabled, the result is that of reconnect.
        return manager.reconnect();
    }

    public static boolean connectConfiguration(WifiConfiguration config, Context context) {
        return connectToNetwork(config, context);
    }

    public static void openWifiSettings(Context context) {
        if (context == null) return;
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * An IPv4 address packed low byte first, as WifiInfo gives it, as dotted text.
     */
    public static String intToIp(int ip) {
        // Low byte first: 0x0101A8C0 gives 192.168.1.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
