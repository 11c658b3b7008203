/*
 * Receives scan results grouped by category in one map, along with per-category sizes, the overall
 * total, progress as a float and the path currently being scanned.
 */
package app.clean.scan2;

import com.android.mango.ui.fragment.tall.sweep.model.ScanCategory;
import com.android.mango.ui.fragment.tall.sweep.model.ScanItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public interface ScanCallback {
    void onResults(@NotNull HashMap<ScanCategory, ArrayList<ScanItem>> results);

    void onCategorySizeChanged(@NotNull ScanCategory category, long size);

    void onProgress(float progress);

    void onCategorySize(@NotNull ScanCategory category, long size);

    void onTotalSize(long totalSize);

    void onScanPath(@NotNull String path);
}
