/*
 * Carries the per-category events the scanners send: collect and addFile call onCategorySize with
 * each item's size as it is found, and scan calls onCategoryDone once with the final item list and
 * its summed size.
 */
package app.clean.scan2;

import com.android.mango.ui.fragment.tall.sweep.model.ScanCategory;
import com.android.mango.ui.fragment.tall.sweep.model.ScanItem;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface ScanListener {
    void onCategoryStart(@NotNull ScanCategory category);

    void onCategorySize(@NotNull ScanCategory category, long size);

    void onCategoryDone(@NotNull ScanCategory category,
                        @NotNull ArrayList<ScanItem> scanItems, long totalSize);

    void onProgress(float progress);

    void onScanPath(@NotNull String path);
}
