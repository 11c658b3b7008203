/*
 * Receives a loaded app list, which may be null, with a total size.
 */
package app.caldetor.model;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface AppListCallback {
    void onListLoaded(@Nullable List<? extends AppInfo> apps, long totalSize);
}
