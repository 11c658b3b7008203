/*
 * Turns APK files found during a walk into scan items and reports them together as one category.
 * BaseScanner.collect passes each file through accept, which keeps only files whose name ends in
 * ".apk" in any letter case, and then through toItem, which reads the archive's package info. scan
 * later sums the sizes of the kept items and hands the whole list to the listener once.
 */
package app.clean.scan2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import app.clean.storage.AppPackageUtils;
import app.clean.storage.FileUtils;

import com.android.mango.ui.fragment.tall.sweep.model.ScanCategory;
import com.android.mango.ui.fragment.tall.sweep.model.ScanItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ApkScanner extends BaseScanner {

    @NotNull
    public final PackageManager packageManager;


    /**
     * The PackageManager is fetched once here and reused by toItem to load the label and icon of
     * every archive.
     */
    public ApkScanner(@NotNull Context context, @NotNull ScanListener listener) {
        super(context, ScanCategory.CATEGORY_APK, listener);
        this.packageManager = AppPackageUtils.Companion.getInstance().getPackageManager(context);
    }

    @Nullable
    @Override
    public ScanItem toItem(@NotNull File file) {
        // Read the application info from the APK archive
        AppPackageUtils packageUtils = AppPackageUtils.Companion.getInstance();
        Context context = this.getContext();
        String path = file.getAbsolutePath();
        ApplicationInfo info = packageUtils.getArchiveInfo(context, path);
        // An archive that the package utilities cannot parse yields null, and collect then drops
        // the file instead of listing it.
        if (info == null) {
            return null;
        } else {
            ScanItem item = new ScanItem();
            item.setSize(FileUtils.INSTANCE.sizeOf(file));
            String packageName = packageUtils.getApkPackageName(context, path);
            item.setDescription(packageName);
            item.setName(path);
            item.setCategory(this.getCategory());
            String label = info.loadLabel(this.packageManager).toString();
            item.setPath(label);
            Drawable icon = info.loadIcon(this.packageManager);
            item.setIcon(icon);
            return item;
        }
    }

    @Override
    public void scan() {
        // The flag makes scan report at most once per instance: compareAndSet succeeds only while
        // the flag is false, so a repeated call returns without notifying the listener.
        if (getScanning().compareAndSet(false, true)) {
            ScanListener listener = this.getListener();
            ScanCategory category = this.getCategory();
            ArrayList<ScanItem> items = this.getItems();
            // Sizes are gathered into a list presized to the item count and then summed, so items
            // of 2048 and 500 bytes give the listener a total of 2548.
            Collection<Long> sizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
            for (ScanItem item : items) {
                sizes.add(item.getSize());
            }
            long size = CollectionsKt.sumOfLong(sizes);
            listener.onCategoryDone(category, items, size);
        }
    }

    @Override
    public boolean accept(@NotNull File file, boolean isFile) {
        if (isFile) {
            String name = file.getName();
            // The match ignores case, so "Game.APK" is accepted, while any directory is rejected.
            return StringsKt.endsWith(name, ".apk", true);
        } else {
            return false;
        }
    }
}
