/*
 * Classifies each launch as a new install, a normal start or an upgrade by comparing the running
 * version code with the one kept in the app_version MMKV store. checkVersion first updates the
 * stored current and previous version fields. It then posts the matching listener callback to the
 * main looper, so the callback runs after checkVersion returns and sees the updated values.
 */
package app.prefs;

import android.os.Handler;
import android.os.Looper;

import org.jetbrains.annotations.NotNull;

public final class AppVersionStore extends BaseStore {
    @NotNull
    public static final AppVersionStore instance = new AppVersionStore();

    public static final void notifyStart(VersionListener listener) {
       listener.onStart();
    }

    public static final void notifyNewUser(VersionListener listener) {
        listener.onNewUser();
    }

    public static final void notifyUpgrade(VersionListener listener) {
        // Reads the previous version back from the singleton when the posted task runs, after
        // checkVersion has stored it.
        listener.onUpgrade(instance.getOldVersion(), instance.getOldVersionName());
    }

    public AppVersionStore() {
        super("app_version");
    }

    public final int getCurrentVersion() {
        return this.getMmkv().decodeInt("cur_version");
    }

    public final void setCurrentVersion(int value) {
        this.getMmkv().encode("cur_version", value);
    }

    @NotNull
    public final String getNewVersionName() {
        String value = this.getMmkv().decodeString("new_version_name");
        return value == null ? "" : value;
    }

    public final void setNewVersionName(String value) {
        this.getMmkv().encode("new_version_name", value);
    }

    public final int getOldVersion() {
        return this.getMmkv().decodeInt("old_version");
    }

    public final void setOldVersion(int value) {
        this.getMmkv().encode("old_version", value);
    }

    @NotNull
    public final String getOldVersionName() {
        String value = this.getMmkv().decodeString("old_version_name");
        return value == null ? "" : value;
    }

    public final void setOldVersionName(String value) {
        this.getMmkv().encode("old_version_name", value);
    }

    /**
     * Equal or lower codes count as a normal start and leave every stored field unchanged;
     * example: stored 5 with curCode 5 or 4 gives onStart.
     */
    public final void checkVersion(int curCode, @NotNull String curName, @NotNull VersionListener listener) {
        // The is_new_user flag defaults to true and is cleared here, so only the first call on a
        // fresh store takes this branch.
        if(this.getMmkv().decodeBool("is_new_user", true)) {
            // 首次安装
            this.getMmkv().encode("is_new_user", false);
            // Previous version fields are zeroed because no earlier version exists.
            this.setOldVersion(0);
            this.setOldVersionName("");
            this.setCurrentVersion(curCode);
            this.setNewVersionName(curName);
            (new Handler(Looper.getMainLooper())).post(() ->  notifyNewUser(listener));
        } else if(curCode <= this.getCurrentVersion()) {
            (new Handler(Looper.getMainLooper())).post(() -> notifyStart(listener));
        } else {
            // 版本升级：记录旧版本信息
            this.setOldVersion(this.getCurrentVersion());
            // Old fields are copied before the current ones are overwritten; example: stored 5 and
            // curCode 6 stores old 5 and current 6, then calls onUpgrade(5, previous name).
            this.setOldVersionName(this.getNewVersionName());
            this.setCurrentVersion(curCode);
            this.setNewVersionName(curName);
            (new Handler(Looper.getMainLooper())).post(() ->  notifyUpgrade(listener));
        }
    }

    public interface VersionListener {
        void onUpgrade(int oldVersion, @NotNull String oldVersionName);
        void onNewUser();
        void onStart();

        /**
         * Static helpers with empty bodies; calling them has no effect.
         */
        final class VersionListenerDefaults {
            public static void onUpgradeDefault(@NotNull VersionListener listener) {
            }

            public static void onNewUserDefault(@NotNull VersionListener listener) {
            }
        }
    }
}
