/*
 * View callbacks for Wi-Fi info changes, the spider starting and stopping, and scan results
 * wrapped in ScanResultHolder.
 */
package app.spider;

import android.net.wifi.WifiInfo;

import app.base.ui.BaseView;
import app.wifi.model.ScanResultHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SpiderListener extends BaseView {
    void onWifiInfoChanged(@NotNull WifiInfo wifiInfo);
    void onSpiderStarted();
    void onSpiderStopped();
    void onScanResults(@NotNull List<ScanResultHolder> results);
}
