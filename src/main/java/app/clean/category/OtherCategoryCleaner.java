/*
 * Cleans the "other" category. Each start builds a new DirectoryScanner that walks storage up to
 * depth 5 and feeds an ApkScanner and a JunkScanner, and clean later deletes chosen items through
 * that scanner. start replaces the base version without calling it, so reset is not run and the
 * inherited listener field is not set here.
 */
package app.clean.category;

import app.clean.scan.DirectoryScanner;
import app.clean.scan2.ApkScanner;
import app.clean.scan2.JunkScanner;
import app.clean.scan2.ScanListener;

import android.content.Context;

import com.android.mango.ui.fragment.tall.sweep.model.ScanCategory;
import com.android.mango.ui.fragment.tall.sweep.model.ScanItem;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OtherCategoryCleaner extends Cleaner {
    @NotNull public Context context;
    @Nullable public DirectoryScanner scanner;

    public OtherCategoryCleaner(@NotNull Context context) {
        super(ScanCategory.CATEGORY_OTHER);
        this.context = context;
    }

    @Override
    public void clean(@NotNull ArrayList<ScanItem> items, @Nullable Function0<Unit> callback) {
        // The scanner is null until start has run, so clean before any start does nothing and the
        // callback is not invoked.
        DirectoryScanner directoryScanner = scanner;
        if (directoryScanner != null) {
            directoryScanner.deleteScanItems(items, callback);
        }
    }

    @Override
    public void start(@NotNull ScanListener scanListener) {
        // With depth 5, directories are entered at depths 0 through 4: the storage root plus four
        // nested levels.
        DirectoryScanner directoryScanner = new DirectoryScanner(context, 5);
        scanner = directoryScanner;
        directoryScanner.addObserver(new ApkScanner(context, scanListener));
        scanner.addObserver(new JunkScanner(context, scanListener));
        // setListener also runs the whole storage walk and then each observer's scan, so start
        // returns only once scanning is done.
        scanner.setListener(scanListener);
    }
}
