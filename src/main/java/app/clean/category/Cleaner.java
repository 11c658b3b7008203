/*
 * Defines the shared state of one cleanup category: its found items, atomic cancel and running
 * flags, the current listener and a scanned size that callers set through setScannedSize. A caller
 * begins with start, which runs the overridable reset hook and then stores the listener. It later
 * passes the chosen items to clean, whose deletion work each subclass supplies; cleanDefault lets
 * a caller leave out the callback.
 */
package app.clean.category;

import app.clean.scan2.ScanListener;

import com.android.mango.ui.fragment.tall.sweep.model.ScanCategory;
import com.android.mango.ui.fragment.tall.sweep.model.ScanItem;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for one cleanup category: holds its found items, cancel and running flags, and the size it
 * has found.
 */
public abstract class Cleaner {
    @NotNull public AtomicBoolean cancelled;

    @NotNull public ScanCategory category;
    @NotNull public ArrayList<ScanItem> items;
    @Nullable public ScanListener listener;

    /**
     * Nothing in this class computes this; it holds only what setScannedSize last stored and
     * starts at 0.
     */
    public long scannedSize;

    @NotNull public final AtomicBoolean running;

    public Cleaner(@NotNull ScanCategory scanCategory) {
        this.category = scanCategory;
        cancelled = new AtomicBoolean(false);
        items = new ArrayList();
        running = new AtomicBoolean(false);
    }

    // Calls clean, passing a null callback when bit 2 of the mask is set.
    public static void cleanDefault(Cleaner cleaner, ArrayList items, Function0 callback, int mask, Object marker) {
        // A non-null marker throws before clean runs. Otherwise mask 2 or 3 drops the callback,
        // while mask 0 or 1 keeps the caller's callback because 1 & 2 is 0.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startClean");
        } else if ((mask & 2) != 0) {
            callback = null;
        }
        cleaner.clean(items, callback);
    }

    public final void setScannedSize(long size) {
        this.scannedSize = size;
    }

    /**
     * Subclasses delete what they can from items and may run callback when done; callback can be
     * null.
     */
    public abstract void clean(@NotNull ArrayList<ScanItem> items, @Nullable Function0<Unit> callback);

    @NotNull
    public final AtomicBoolean getRunning() {
        return running;
    }

    @Nullable
    public final ScanListener getListener() {
        return listener;
    }

    @NotNull
    public final AtomicBoolean getCancelled() {
        return cancelled;
    }

    @NotNull
    public final ArrayList<ScanItem> getItems() {
        return items;
    }

    @NotNull
    public final ScanCategory getCategory() {
        return category;
    }

    /**
     * Empty by default, so a subclass that keeps per-scan state overrides this to clear it before
     * a new scan.
     */
    public void reset() {
    }

    public void start(@NotNull ScanListener scanListener) {
        // reset runs while the previous listener is still stored, and the new one is set only
        // afterwards.
        reset();
        listener = scanListener;
    }

    public final long getScannedSize() {
        return scannedSize;
    }
}
