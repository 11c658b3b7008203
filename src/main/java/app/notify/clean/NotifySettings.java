/*
 * Keeps the notification cleaner's flags in the store that BaseStore provides under the name
 * "notify_config", with one getter and setter per key. Keys that were never written fall back to
 * defaults: enabled and first clean start true, and demo shown starts false.
 */
package app.notify.clean;

import app.prefs.BaseStore;

import org.jetbrains.annotations.NotNull;

public final class NotifySettings extends BaseStore {
    public static final String DEMO_KEY = "show_demo";
    public static final NotifySettings INSTANCE = new NotifySettings();

    public NotifySettings() {
        super("notify_config");
    }

    public final boolean isEnabled() {
        return getMmkv().decodeBool("notify_is_enable", true);
    }

    public final void setEnabled(boolean enabled) {
        getMmkv().encode("notify_is_enable", enabled);
    }

    public final boolean isDemoShown() {
        return getMmkv().decodeBool(DEMO_KEY, false);
    }

    public final void setDemoShown(boolean shown) {
        getMmkv().encode(DEMO_KEY, shown);
    }

    /**
     * Reads true until setFirstClean(false) has been stored, so a fresh install counts as a first
     * clean.
     */
    public final boolean isFirstClean() {
        return getMmkv().decodeBool("first_clean", true);
    }

    public final void setFirstClean(boolean firstClean) {
        getMmkv().encode("first_clean", firstClean);
    }
}
