/*
 * Callbacks that WifiScanMonitor's receiver makes when wifi turns on or off, scan results update,
 * or a connection associates, completes or drops.
 */
package app.wifi.monitor;

public interface WifiStateListener {
    public abstract void onWifiDisabled();

    public abstract void onWifiEnabled();

    public abstract void onScanResultsAvailable();

    public abstract void onWifiAssociating();

    public abstract void onWifiConnected();

    public abstract void onWifiDisconnected();
}
