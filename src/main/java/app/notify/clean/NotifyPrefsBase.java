package app.notify.clean;

import org.jetbrains.anko.db.ManagedSQLiteOpenHelper;

import android.content.Context;

import com.android.mango.base.App;

import org.jetbrains.annotations.NotNull;

/**
 * Passes null as the third argument, so subclasses only pick the name and the int.
 */
public abstract class NotifyPrefsBase extends ManagedSQLiteOpenHelper {

    public NotifyPrefsBase(@NotNull Context context, @NotNull String str, int i) {
        super(context, str, null, i);
    }

    public NotifyPrefsBase(@NotNull String str, int i) {
        // Uses the application context, so it can be built without an activity.
        this(App.Companion.getContext(), str, i);
    }
}
