/*
 * Registers a broadcast receiver for wifi and connectivity broadcasts and turns a small subset of
 * them into WifiStateListener callbacks: radio on or off, fresh scan results, association,
 * connection and disconnection. The constructor registers the receiver on the given context
 * straight away, so every instance should be paired with exactly one later call to unregister on
 * that same instance. The receiver only holds the listener; the monitor's own state is the
 * context, which is used for registering, unregistering and connecting. Separately, connect turns
 * a chosen ScanResult and a password into a WifiConfiguration through WifiUtils and hands it off
 * to be joined.
 */
package app.wifi.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.mango.utils.WifiUtils;

public class WifiScanMonitor {
    public static final String TAG = "WifiScanMonitor";
    /**
     * Holds the context the receiver is registered on. unregister and connect both use this same
     * reference, so the receiver is detached from the context it was attached to.
     */
    public final Context context;
    public final WifiManager wifiManager;
    /**
     * Kept as a field so that unregister can remove the exact instance that the constructor
     * registered.
     */
    public final WifiScanReceiver receiver;

    /**
     * Returns the constant tag. The receiver's branches call it and discard the result, so a
     * branch that does nothing else has no effect.
     */
    public static String getTag() {
        return TAG;
    }

    public WifiScanMonitor(final Context context, final WifiStateListener listener) {
        this.context = context;
        // The WifiManager comes from the application context rather than from the context passed
        // in, so it does not depend on the caller's lifetime.
        this.wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.receiver = new WifiScanReceiver(listener);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Five actions are registered. A second monitor registers its own receiver, so its
        // listener gets its own copy of every callback.
        this.context.registerReceiver(receiver, filter);
    }

    /**
     * Being a static nested class, the receiver keeps a reference to the listener only, and none
     * to the enclosing monitor.
     */
    public static class WifiScanReceiver extends BroadcastReceiver {
        public final WifiStateListener listener;

        public WifiScanReceiver(WifiStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // If the extra is missing, the value falls back to WIFI_STATE_UNKNOWN, which lands
                // in the last branch and calls no listener method.
                final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (wifiState == WifiManager.WIFI_STATE_DISABLING) {
                    WifiScanMonitor.getTag();
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    // Wifi关闭回调
                    WifiScanMonitor.getTag();
                    this.listener.onWifiDisabled();
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLING) {
                    WifiScanMonitor.getTag();
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    // Wifi打开回调
                    WifiScanMonitor.getTag();
                    this.listener.onWifiEnabled();
                } else if (wifiState == WifiManager.WIFI_STATE_UNKNOWN) {
                    WifiScanMonitor.getTag();
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Only a network reporting both type name "WIFI" and TYPE_WIFI triggers a
                // callback, and only for CONNECTED or DISCONNECTED. Every other detailed state, a
                // different network type or a missing extra is dropped.
                final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null) {
                } else if ("WIFI".equals(networkInfo.getTypeName()) && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                    if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
                        WifiScanMonitor.getTag();
                        this.listener.onWifiConnected();
                    } else if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                        WifiScanMonitor.getTag();
                        this.listener.onWifiDisconnected();
                    }
                }
            } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Below Android M, every scan broadcast notifies the listener. From M on, the
                // EXTRA_RESULTS_UPDATED flag must be true; it defaults to false, so a broadcast
                // without the extra is ignored.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    WifiScanMonitor.getTag();
                    this.listener.onScanResultsAvailable();
                } else {
                    final boolean resultsUpdated = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                    if (resultsUpdated) {
                        WifiScanMonitor.getTag();
                        this.listener.onScanResultsAvailable();
                    }
                }
            } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                // Only three supplicant states reach the listener: DISCONNECTED, ASSOCIATING and
                // COMPLETED. Because the connectivity branch also reports connect and disconnect,
                // one real change can produce two onWifiConnected or two onWifiDisconnected calls.
                // A null state matches no branch.
                final SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                if (supplicantState == SupplicantState.DISCONNECTED) {
                    WifiScanMonitor.getTag();
                    this.listener.onWifiDisconnected();
                } else if (supplicantState == SupplicantState.INTERFACE_DISABLED) {
                    WifiScanMonitor.getTag();
                } else if (supplicantState == SupplicantState.INACTIVE) {
                    WifiScanMonitor.getTag();
                } else if (supplicantState == SupplicantState.SCANNING) {
                    WifiScanMonitor.getTag();
                } else if (supplicantState == SupplicantState.AUTHENTICATING) {
                    WifiScanMonitor.getTag();
                } else if (supplicantState == SupplicantState.ASSOCIATING) {
                    WifiScanMonitor.getTag();
                    this.listener.onWifiAssociating();
                } else if (supplicantState == SupplicantState.ASSOCIATED) {
                    WifiScanMonitor.getTag();
                } else if (supplicantState == SupplicantState.FOUR_WAY_HANDSHAKE) {
                    WifiScanMonitor.getTag();
                } else if (supplicantState == SupplicantState.GROUP_HANDSHAKE) {
                    WifiScanMonitor.getTag();
                } else if (supplicantState == SupplicantState.COMPLETED) {
                    WifiScanMonitor.getTag();
                    this.listener.onWifiConnected();
                } else if (supplicantState == SupplicantState.DORMANT) {
                    WifiScanMonitor.getTag();
                } else if (supplicantState == SupplicantState.UNINITIALIZED) {
                    WifiScanMonitor.getTag();
                } else if (supplicantState == SupplicantState.INVALID) {
                    WifiScanMonitor.getTag();
                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // Every detailed state here, along with a null state or missing NetworkInfo, only
                // calls getTag. This action therefore never reaches the listener.
                final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    final NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                    if (detailedState != null) {
                        if (detailedState == NetworkInfo.DetailedState.SCANNING) {
                            WifiScanMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.IDLE) {
                            WifiScanMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.AUTHENTICATING) {
                            WifiScanMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                            WifiScanMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
                            WifiScanMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.SUSPENDED) {
                            WifiScanMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.DISCONNECTING) {
                            WifiScanMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                            WifiScanMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.FAILED) {
                            WifiScanMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.BLOCKED) {
                            WifiScanMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.VERIFYING_POOR_LINK) {
                            WifiScanMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK) {
                            WifiScanMonitor.getTag();
                        }
                    } else {
                        WifiScanMonitor.getTag();
                    }
                } else {
                    WifiScanMonitor.getTag();
                }
            }
        }
    }

    /**
     * Returns true in every path, including when scanResult is null (no connection attempt is made
     * then). The value therefore says nothing about whether joining succeeded. The security type
     * is derived from the result's capabilities string and passed along with the SSID and
     * password.
     */
    public boolean connect(
            final ScanResult scanResult,
            final String wifiPass
    ) {
        if (scanResult == null) {
            return true;
        }
        final WifiConfiguration wifiConfiguration = WifiUtils.createWifiConfiguration(scanResult.SSID, wifiPass, WifiUtils.getSecurityType(scanResult.capabilities));
        WifiUtils.connectToNetwork(wifiConfiguration, this.context);
        return true;
    }

    /**
     * Android throws IllegalArgumentException when a receiver is not registered, so a second call
     * on the same instance fails.
     */
    public void unregister() {
        this.context.unregisterReceiver(this.receiver);
    }
}
