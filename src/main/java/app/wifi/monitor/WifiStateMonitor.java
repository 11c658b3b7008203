/*
 * Listens for the same wifi and connectivity broadcasts as WifiScanMonitor but publishes
 * TaggedValue events on the default EventBus instead of calling a listener, so any subscriber can
 * react. Three event kinds are posted. "wifi_close" means the radio turned off. "wifi_open" is
 * posted both when the radio turns on and when a connection drops, so subscribers cannot tell
 * those apart. "wifi_connected" carries the current SSID. When a connection is reported, the SSID
 * is read live through WifiUtils rather than from the intent. The constructor registers the
 * receiver at once on the given context, and the receiver holds no state of its own.
 */
package app.wifi.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.mango.base.App;
import com.android.mango.utils.WifiUtils;

import app.feature.core.notify.TaggedValue;

import org.greenrobot.eventbus.EventBus;

public class WifiStateMonitor {
    /**
     * Returned by getTag. Every receiver branch calls getTag and discards the result.
     */
    public static final String TAG = "WifiStateMonitor";
    /**
     * Used only as the target of registerReceiver in the constructor.
     */
    public final Context context;
    public final WifiStateReceiver receiver;

    public static String getTag() {
        return TAG;
    }

    public WifiStateMonitor(final Context context) {
        this.context = context;
        // Obtained from the application context, independent of the caller's context.
        WifiManager wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.receiver = new WifiStateReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registers on the context passed in, not its application context, so the registration is
        // tied to that context's lifetime.
        context.registerReceiver(receiver, filter);
    }

    /**
     * Turns wifi broadcasts into TaggedValue events posted through EventBus; most branches only call
     * getTag and post nothing.
     */
    public static class WifiStateReceiver extends BroadcastReceiver {

        // Posts an event describing the current wifi connection
        public final void notifyCurrentWifi() {
            // Reads the connection from the application context held by App, not from the
            // context passed to onReceive.
            WifiInfo info = WifiUtils.getConnectionInfo(App.Companion.getContext());
            // The "<unknown ssid>" check runs first, so that literal is posted as a
            // "wifi_connected" payload even if the supplicant reports DISCONNECTED. Android's
            // WifiInfo.getSSID returns a UTF-8 name wrapped in double quotes, and those quotes
            // stay in the posted value.
            if (info.getSSID().equals("<unknown ssid>")) {
                EventBus.getDefault().post(new TaggedValue("wifi_connected", "<unknown ssid>"));
            } else if (info.getSupplicantState() == SupplicantState.DISCONNECTED) {
                // A disconnected supplicant with a known SSID posts the same "wifi_open" event as
                // the radio being switched on.
                EventBus.getDefault().post(new TaggedValue("wifi_open", "wifi_open"));
            } else {
                // In every other case the raw SSID string from WifiInfo becomes the payload. For
                // example, a network read back as "\"Home\"" is posted with the quotes.
                EventBus.getDefault().post(new TaggedValue("wifi_connected", info.getSSID()));
            }
        }

        /**
         * Dispatches on the action, and at most one branch runs per broadcast. A null or empty
         * action does nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing extra falls back to WIFI_STATE_UNKNOWN, which posts nothing.
                final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (wifiState == WifiManager.WIFI_STATE_DISABLING) {
                    WifiStateMonitor.getTag();
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    WifiStateMonitor.getTag();
                    // Only the fully disabled state posts "wifi_close"; DISABLING does not.
                    EventBus.getDefault().post(new TaggedValue("wifi_close", "wifi_close"));
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLING) {
                    WifiStateMonitor.getTag();
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    WifiStateMonitor.getTag();
                    // Only the fully enabled state posts "wifi_open"; ENABLING does not.
                    EventBus.getDefault().post(new TaggedValue("wifi_open", "wifi_open"));
                } else if (wifiState == WifiManager.WIFI_STATE_UNKNOWN) {
                    WifiStateMonitor.getTag();
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Events are posted only for a network whose type name is "WIFI" and whose type is
                // TYPE_WIFI, and only for CONNECTED or DISCONNECTED. Anything else, including a
                // missing extra, posts nothing.
                final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null) {
                } else if ("WIFI".equals(networkInfo.getTypeName()) && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                    if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
                        WifiStateMonitor.getTag();
                        // The payload comes from the live connection info, not from this intent,
                        // so it reflects the state at the moment it is read.
                        notifyCurrentWifi();
                    } else if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                        WifiStateMonitor.getTag();
                        EventBus.getDefault().post(new TaggedValue("wifi_open", "wifi_open"));
                    }
                }
            } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Neither branch posts an event. The SDK check and the EXTRA_RESULTS_UPDATED flag
                // only decide whether getTag is called.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    WifiStateMonitor.getTag();
                } else {
                    final boolean resultsUpdated = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                    if (resultsUpdated) {
                        WifiStateMonitor.getTag();
                    }
                }
            } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                // DISCONNECTED posts "wifi_open" and COMPLETED calls notifyCurrentWifi. Together
                // with the connectivity branch, one connection can post "wifi_connected" twice, so
                // subscribers should tolerate repeats. A null state matches no branch.
                final SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                if (supplicantState == SupplicantState.DISCONNECTED) {
                    WifiStateMonitor.getTag();
                    EventBus.getDefault().post(new TaggedValue("wifi_open", "wifi_open"));
                } else if (supplicantState == SupplicantState.INTERFACE_DISABLED) {
                    WifiStateMonitor.getTag();
                } else if (supplicantState == SupplicantState.INACTIVE) {
                    WifiStateMonitor.getTag();
                } else if (supplicantState == SupplicantState.SCANNING) {
                    WifiStateMonitor.getTag();
                } else if (supplicantState == SupplicantState.AUTHENTICATING) {
                    WifiStateMonitor.getTag();
                } else if (supplicantState == SupplicantState.ASSOCIATING) {
                    WifiStateMonitor.getTag();
                } else if (supplicantState == SupplicantState.ASSOCIATED) {
                    WifiStateMonitor.getTag();
                } else if (supplicantState == SupplicantState.FOUR_WAY_HANDSHAKE) {
                    WifiStateMonitor.getTag();
                } else if (supplicantState == SupplicantState.GROUP_HANDSHAKE) {
                    WifiStateMonitor.getTag();
                } else if (supplicantState == SupplicantState.COMPLETED) {
                    WifiStateMonitor.getTag();
                    notifyCurrentWifi();
                } else if (supplicantState == SupplicantState.DORMANT) {
                    WifiStateMonitor.getTag();
                } else if (supplicantState == SupplicantState.UNINITIALIZED) {
                    WifiStateMonitor.getTag();
                } else if (supplicantState == SupplicantState.INVALID) {
                    WifiStateMonitor.getTag();
                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // No event is posted for any detailed state, or when the NetworkInfo or its state
                // is null. Each branch only calls getTag.
                final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    final NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                    if (detailedState != null) {
                        if (detailedState == NetworkInfo.DetailedState.SCANNING) {
                            WifiStateMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.IDLE) {
                            WifiStateMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.AUTHENTICATING) {
                            WifiStateMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                            WifiStateMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
                            WifiStateMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.SUSPENDED) {
                            WifiStateMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.DISCONNECTING) {
                            WifiStateMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                            WifiStateMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.FAILED) {
                            WifiStateMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.BLOCKED) {
                            WifiStateMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.VERIFYING_POOR_LINK) {
                            WifiStateMonitor.getTag();
                        } else if (detailedState == NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK) {
                            WifiStateMonitor.getTag();
                        }
                    } else {
                        WifiStateMonitor.getTag();
                    }
                } else {
                    WifiStateMonitor.getTag();
                }
            }
        }
    }
}
