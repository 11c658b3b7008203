package app.notify.clean;

import org.jetbrains.anko.db.ManagedSQLiteOpenHelper;

import android.content.Context;

import com.android.mango.base.App;

import org.jetbrains.annotations.NotNull;

/**
 * Passes null as the third argument, so subclasses only pick the name and the version.
 */
public abstract class NotifyDbHelper extends ManagedSQLiteOpenHelper {

    public NotifyDbHelper(@NotNull Context context, @NotNull String name, int version) {
        // The null third argument is the cursor factory, so the default cursors are used.
        super(context, name, null, version);
    }

    public NotifyDbHelper(@NotNull String name, int version) {
        // Uses the application context, so it can be built without an activity.
        this(App.Companion.getContext(), name, version);
    }
}
