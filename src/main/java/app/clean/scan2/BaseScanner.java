/*
 * Holds the state and flow shared by the category scanners. A walker feeds each file to collect,
 * which asks the subclass's accept and toItem, appends the resulting item to items, adds its size
 * to totalSize and reports that size to the listener. start simply runs the subclass's scan, so it
 * should follow all collect calls, because scan reports whatever items holds at that moment.
 */
package app.clean.scan2;

import android.content.Context;

import com.android.mango.ui.fragment.tall.sweep.model.ScanCategory;
import com.android.mango.ui.fragment.tall.sweep.model.ScanItem;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public abstract class BaseScanner implements FileScanner {

    @NotNull
    public Context context;
    @NotNull
    public ScanListener listener;
    @NotNull
    public ScanCategory category;
    @NotNull
    public ArrayList<ScanItem> items;

    /**
     * Guards scan so that a category is reported only once per instance; subclasses test it with
     * compareAndSet.
     */
    @NotNull
    public final AtomicBoolean scanning;

    public long totalSize;

    public BaseScanner(@NotNull Context context,
                       @NotNull ScanCategory category, @NotNull ScanListener listener) {
        this.context = context;
        this.category = category;
        this.listener = listener;
        this.items = new ArrayList<>();
        this.scanning = new AtomicBoolean(false);

    }

    @NotNull
    public final ArrayList<ScanItem> getItems() {
        return this.items;
    }

    @NotNull
    public final ScanListener getListener() {
        return this.listener;
    }

    @Override
    public void start() {
        scan();
    }

    public final long getTotalSize() {
        return this.totalSize;
    }


    @Override
    public void collect(@NotNull File file, boolean isFile) {
        if (accept(file, isFile)) {
            ScanItem item = toItem(file);
            if (item != null) {
                items.add(item);
                this.totalSize += item.getSize();

                // The listener gets this item's own size rather than the running totalSize, so
                // items of 100 and 200 produce one call with 100 and then one with 200.
                getListener().onCategorySize(getCategory(), item.getSize());
            }

        }
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    @NotNull
    public final AtomicBoolean getScanning() {
        return this.scanning;
    }

    public final void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @NotNull
    public final ScanCategory getCategory() {
        return this.category;
    }

}
