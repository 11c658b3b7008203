/*
 * Sorts files and folders found during a walk into four junk groups (log files, temporary files,
 * empty folders and numbered files under LOST.DIR) and reports them as one category. accept does
 * the sorting through addFile, which also updates totalSize and sends each entry's size to the
 * listener, while toItem returns null so collect never adds anything. scan then wraps each
 * non-empty group in a parent item with a fixed label, an icon and a summed size, and reports
 * those parents together with their combined size.
 */
package app.clean.scan2;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import app.clean.storage.DrawableLoader;
import app.clean.storage.FileUtils;

import com.android.mango.ui.fragment.tall.sweep.model.ScanCategory;
import com.android.mango.ui.fragment.tall.sweep.model.ScanItem;
import com.enjoy.wifi.king.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JunkScanner extends BaseScanner {


    @NotNull
    public ArrayList<ScanItem> logFiles;
    @NotNull
    public ArrayList<ScanItem> tempFiles;
    @NotNull
    public ArrayList<ScanItem> emptyDirs;
    @NotNull
    public ArrayList<ScanItem> invalidFiles;
    /**
     * An empty directory whose name exactly matches one of these, with case counted, is not listed
     * as junk.
     */
    @NotNull
    public String[] ignoredNames;

    public final Resources resources;


    public JunkScanner(@NotNull Context context, @NotNull ScanListener listener) {
        super(context, ScanCategory.CATEGORY_JUNK, listener);
        this.logFiles = new ArrayList();
        this.tempFiles = new ArrayList();
        this.emptyDirs = new ArrayList();
        this.invalidFiles = new ArrayList();
        this.resources = context.getResources();
        this.ignoredNames = new String[]{"Android", "backups", ".backups", "data", "Download", "download",
                "Pictures", "Photos", "Photo", ".cache", "System", "DCIM", "albums", "VPN",
                ".android_secure", "Documents", "media", ".nomedia", ".medieval_software", "Playlists",
                "cmp", "amber widgets"};
    }

    @Override
    public void scan() {
        // This is the same once-only guard as in the other scanners, so after the first successful
        // run later calls return without reporting.
        if (!this.getScanning().compareAndSet(false, true)) {
            return;
        }
        Collection<Long> logSizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(logFiles, 10));
        for (ScanItem item : logFiles) {
            logSizes.add(item.getSize());
        }
        long logTotalSize = CollectionsKt.sumOfLong(logSizes);

        // A group is shown only when its size sum is nonzero; because addFile stores 1024 for an
        // entry measured at zero, any listed entry makes its group appear.
        if (logTotalSize != 0L) {
            ScanItem logItem = new ScanItem();
            logItem.setPath("日志文件");
            logItem.setCategory(this.getCategory());
            logItem.setChildren(logFiles);
            logItem.setSize(logTotalSize);
            logItem.setIcon(DrawableLoader.INSTANCE.getDrawable(this.getContext(), R.mipmap.thin_ic_junk_log));
            this.getItems().add(logItem);
        }

        Collection<Long> tempSizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tempFiles, 10));
        for (ScanItem item : tempFiles) {
            tempSizes.add(item.getSize());
        }
        long tempTotalSize = CollectionsKt.sumOfLong(tempSizes);
        if (tempTotalSize != 0L) {
            ScanItem tempItem = new ScanItem();
            tempItem.setPath("临时文件");
            tempItem.setCategory(this.getCategory());
            tempItem.setChildren(this.tempFiles);
            tempItem.setSize(tempTotalSize);
            tempItem.setIcon(DrawableLoader.INSTANCE.getDrawable(this.getContext(), R.mipmap.thin_ic_junk_temp));
            this.getItems().add(tempItem);
        }

        Collection<Long> emptyDirsSizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(emptyDirs, 10));
        for (ScanItem item : emptyDirs) {
            emptyDirsSizes.add(item.getSize());
        }
        long emptyDirsTotalSize = CollectionsKt.sumOfLong(emptyDirsSizes);
        if (emptyDirsTotalSize != 0L) {
            ScanItem emptyDirsItem = new ScanItem();
            emptyDirsItem.setPath("空文件夹");
            emptyDirsItem.setCategory(this.getCategory());
            emptyDirsItem.setChildren(this.emptyDirs);
            emptyDirsItem.setSize(emptyDirsTotalSize);
            emptyDirsItem.setIcon(DrawableLoader.INSTANCE.getDrawable(this.getContext(), R.mipmap.thin_ic_junk_empty));
            this.getItems().add(emptyDirsItem);
        }


        Collection<Long> invalidSizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(invalidFiles, 10));
        for (ScanItem item : invalidFiles) {
            invalidSizes.add(item.getSize());
        }
        long invalidTotalSize = CollectionsKt.sumOfLong(invalidSizes);
        if (invalidTotalSize != 0L) {
            ScanItem invalidItem = new ScanItem();
            invalidItem.setPath("无效文件");
            invalidItem.setCategory(this.getCategory());
            invalidItem.setChildren(this.invalidFiles);
            invalidItem.setSize(invalidTotalSize);
            invalidItem.setIcon(DrawableLoader.INSTANCE.getDrawable(this.getContext(), R.mipmap.thin_ic_junk_empty));
            this.getItems().add(invalidItem);
        }

        // The final total covers only the parent items, so logs summing to 3000 plus one empty
        // folder counted as 1024 give 4024.
        Collection<Long> itemSizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.getItems(), 10));
        for (ScanItem item : this.getItems()) {
            itemSizes.add(item.getSize());
        }
        this.getListener().onCategoryDone(this.getCategory(), this.getItems(),
                CollectionsKt.sumOfLong(itemSizes));

    }

    // Sorts matching entries into the junk lists itself, so nothing is handed back to collect()
    @Override
    public boolean accept(@NotNull File file, boolean isFile) {

        if (isFile) {
            String path = file.getAbsolutePath();
            // The tests run in this order, so a path ending in ".log" counts as a log even inside
            // LOST.DIR; only this test ignores case, so "a.TMP" is not treated as temporary.
            if (StringsKt.endsWith(path, ".log", true)) {
                addFile(file, logFiles);
            } else if (StringsKt.contains(path, "/LOST.DIR/", false) && TextUtils.isDigitsOnly(file.getName())) {
                addFile(file, invalidFiles);
            } else if (StringsKt.endsWith(path, ".tmp", false) || StringsKt.endsWith(path, ".temp", false) || StringsKt.contains(path, "dalvik-cache", false)) {
                addFile(file, tempFiles);
            }
        } else if (file.list() != null) {
            String[] names = file.list();
            if (names != null && names.length == 0) {
                if (!ArraysKt.contains(this.ignoredNames, file.getName())) {
                    this.addFile(file, this.emptyDirs);
                }
            }

        }

        // The result is always false, so BaseScanner.collect never calls toItem or adds to items
        // for this scanner.
        return false;
    }


    /**
     * Records one entry in the given group list and keeps the base scanner's running total and the
     * listener in step with that entry.
     */
    public final void addFile(File file, ArrayList<ScanItem> list) {
        long size = FileUtils.INSTANCE.sizeOf(file);
        // entries with no measurable size are counted as 1 KB
        long fileSize = size == 0L ? 1024L : size;
        ScanItem item = new ScanItem();
        String absolutePath = file.getAbsolutePath();
        item.setName(absolutePath);
        item.setSize(fileSize);
        list.add(item);
        this.setTotalSize(this.getTotalSize() + item.getSize());
        this.getListener().onCategorySize(this.getCategory(), item.getSize());
    }

    @Override
    @Nullable
    public ScanItem toItem(@NotNull File file) {
        return null;
    }
}
