/*
 * Wraps a single Android ScanResult so it can be stored and compared as a value: equals and
 * hashCode both pass straight through to the wrapped result, and toString prints it inside a fixed
 * label.
 */
package app.wifi.model;

import android.net.wifi.ScanResult;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScanResultHolder {
    @NotNull
    public ScanResult scanResult;

    public ScanResultHolder(@NotNull ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    @NotNull
    public final ScanResult getScanResult() {
        return scanResult;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof ScanResultHolder)) return false;
        ScanResultHolder o = (ScanResultHolder) other;
        // Two holders count as equal exactly when ScanResult.equals says their wrapped results are
        // equal, which keeps equals consistent with hashCode below.
        if (!Objects.equals(this.scanResult, o.scanResult)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return this.scanResult.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        return "UISpider(scanResult=" + this.scanResult + ")";
    }
}
