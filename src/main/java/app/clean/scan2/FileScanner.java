/*
 * Sets the contract between a file walker and a category scanner: accept filters each entry,
 * collect records it, toItem builds its item, and start or scan reports the results.
 */
package app.clean.scan2;

import com.android.mango.ui.fragment.tall.sweep.model.ScanItem;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileScanner {

    boolean accept(@NotNull File file, boolean isFile);

    void collect(@NotNull File file, boolean isFile);

    @Nullable
    ScanItem toItem(@NotNull File file);

    void scan();

    void start();
}
