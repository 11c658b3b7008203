/*
 * Walks each storage root recursively and hands every file and directory it meets to the
 * registered FileScanner observers; it also deletes selected items. Observers must be added before
 * setListener, because setListener stores the listener and runs the walk at once, then calls scan
 * on each observer. If there are no storage paths, it calls start on the observers instead and
 * walks nothing. scanDirectory reports each path and top-level progress to the listener and stops
 * once cancelled is set.
 */
package app.clean.scan;

import android.content.Context;

import app.clean.scan2.FileScanner;
import app.clean.scan2.ScanListener;
import app.clean.storage.FileUtils;

import com.android.mango.ui.fragment.tall.sweep.model.ScanItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DirectoryScanner {

    /**
     * Only read in this class and never set here, so cancelling has to come from outside.
     */
    @NotNull public AtomicBoolean cancelled;

    @NotNull public Context context;

    /**
     * A subdirectory is entered only while its child depth stays below this value.
     */
    public int maxDepth;

    @NotNull public ArrayList<FileScanner> observers;

    public ScanListener listener;

    public DirectoryScanner(@NotNull Context context, int maxDepth) {
        this.context = context;
        this.maxDepth = maxDepth;
        cancelled = new AtomicBoolean(false);
        observers = new ArrayList();
    }

    /**
     * Expects listener to be set already, which setListener does before calling this with depth 0
     * for each root.
     */
    public final void scanDirectory(int depth, String path) {
        listener.onScanPath(path);
        int childDepth = depth + 1;
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            String[] list = file.list();
            // File.list returns null when the directory cannot be read, and such a directory is
            // skipped silently.
            if (list == null) {
                return;
            }
            for (String str : list) {
                if (cancelled.get()) {
                    return;
                }
                // Progress is reported once per top-level entry.
                if (depth == 0) {
                    // Each root gives 200 in total. For example, 4 entries report 50 each, and a
                    // second root adds another 200.
                    listener.onProgress(200.0F / list.length);
                }
                File file2 = new File(path + File.separator + str);
                if (file2.exists()) {
                    // Files reach observers with true; directories reach them with false before
                    // their contents are walked.
                    if (!file2.isDirectory()) {
                        for (FileScanner fileScanner : observers) {
                            fileScanner.collect(file2, true);
                        }
                    } else if (file2.isDirectory() && childDepth < maxDepth && file2.exists()) {
                        for (FileScanner fileScanner : observers) {
                            fileScanner.collect(file2, false);
                        }
                        scanDirectory(childDepth, file2.getAbsolutePath());
                    }
                }
            }
        }
    }

    public final void deleteScanItems(@NotNull ArrayList<ScanItem> list, @Nullable Function0<Unit> callback) {
        // Uses the iterator's remove, so items can be taken out during the loop; unselected items
        // stay in the list.
        Iterator<ScanItem> it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ScanItem scanItem = it.next();
            if (scanItem.isSelected()) {
                Iterable<ScanItem> children = scanItem.getChildren();
                if (children != null) {
                    for (ScanItem scanItem2 : children) {
                        // Children are deleted by name as paths before their parent's own path.
                        FileUtils.INSTANCE.delete(new File(scanItem2.getName()));
                    }
                }
                FileUtils.INSTANCE.delete(new File(scanItem.getName()));
                it.remove();
            }
        }
        // Runs once after all deletions, even when the list was empty or nothing was selected.
        if (callback != null) {
            callback.invoke();
        }
    }

    public final void setListener(@NotNull ScanListener scanListener) {
        listener = scanListener;
        String[] paths = FileUtils.INSTANCE.getStoragePaths(context);
        if (paths == null) {
            // With no storage paths, observers get start but never scan, and no directory is
            // walked.
            for (FileScanner fileScanner : observers) {
                fileScanner.start();
            }
            return;
        }
        for (String str : paths) {
            // Cancelling skips the remaining roots, but the scan calls below still run.
            if (!cancelled.get()) {
                scanDirectory(0, str);
            }
        }
        Iterator<FileScanner> it = observers.iterator();
        while (it.hasNext()) {
            it.next().scan();
        }
    }

    public final void addObserver(@NotNull FileScanner fileScanner) {
        // Observers are notified in the order they were added.
        observers.add(fileScanner);
    }
}
