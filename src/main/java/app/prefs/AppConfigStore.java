/*
 * Persists app-wide settings in the MMKV store with ID app_config, one key per value. Each getter
 * decodes its key and returns a fixed fallback when nothing is stored, so the string getters never
 * return null. Setters encode the value straight back under the same key. DailyUsageReporter reads
 * the install time and last start date and writes the daily fields here.
 */
package app.prefs;

import org.jetbrains.annotations.NotNull;

public final class AppConfigStore extends BaseStore {
    @NotNull
    public static final AppConfigStore instance = new AppConfigStore();
        public AppConfigStore() {
        super("app_config");
    }

    /**
     * Defaults to true, so a fresh install reads as a first start until setAppFirstStart(false) is
     * written.
     */
    public final boolean isAppFirstStart() {
        return this.getMmkv().decodeBool("is_app_first_start", true);
    }

    public final void setAppFirstStart(boolean value) {
        this.getMmkv().encode("is_app_first_start", value);
    }

    /**
     * Reads false until acceptance has been stored.
     */
    public final boolean isAcceptPrivacy() {
        return this.getMmkv().decodeBool("is_accept_privacy_protocol_and_terms", false);
    }

    public final void setAcceptPrivacy(boolean value) {
        this.getMmkv().encode("is_accept_privacy_protocol_and_terms", value);
    }

    /**
     * Written by the daily reset, which stores negative day counts as -1; reads 0 before the first
     * reset.
     */
    public final int getInstallDays() {
        return this.getMmkv().decodeInt("install_days", 0);
    }

    public final void setInstallDays(int value) {
        this.getMmkv().encode("install_days", value);
    }

    /**
     * Returns 0 when no install time was stored; the daily reset formats this value to count
     * install days.
     */
    public final long getAppInstallTime() {
        return this.getMmkv().decodeLong("app_install_time", 0L);
    }

    public final void setAppInstallTime(long value) {
        this.getMmkv().encode("app_install_time", value);
    }

    @NotNull
    public final String getLastStartDate() {
        String value = this.getMmkv().decodeString("last_start_date");
        // A missing key gives an empty string instead of null, which never equals a formatted
        // date, so the first daily check runs a reset.
        return value == null ? "" : value;
    }

    public final void setLastStartDate(@NotNull String value) {
        this.getMmkv().encode("last_start_date", value);
    }

    public final long getLastCleanProcessTime() {
        return this.getMmkv().decodeLong("last_clean_process_time", 0L);
    }

    public final void setLastCleanProcessTime(long value) {
        this.getMmkv().encode("last_clean_process_time", value);
    }

    /**
     * Set to 0 by the daily reset.
     */
    public final void setAppKeepActionTime(int value) {
        this.getMmkv().encode("app_keep_action_time", value);
    }

    /**
     * Also set to 0 by the daily reset, so the count restarts each day.
     */
    public final void setWallpaperTimesToday(int value) {
        this.getMmkv().encode("set_wallpaper_times_today", value);
    }

    public final long getUnlockRiskTime() {
        return this.getMmkv().decodeLong("unlock_risk_time", 0L);
    }

    public final void setUnlockRiskTime(long value) {
        this.getMmkv().encode("unlock_risk_time", value);
    }

    @NotNull
    public final String getAppTrackChannel() {
        String value = this.getMmkv().decodeString("app_track_channel");
        // A missing channel comes back as the four-letter text null, not a null reference, so
        // callers can log or compare it directly.
        return value == null ? "null" : value;
    }

    @NotNull
    public final String getAppTrackPlan() {
        String value = this.getMmkv().decodeString("app_track_plan");
        // Same text fallback as the channel.
        return value == null ? "null" : value;
    }

    public final long getShowWifiRiskTime() {
        return this.getMmkv().decodeLong("show_wifi_risk_time", 0L);
    }

    public final void setShowWifiRiskTime(long value) {
        this.getMmkv().encode("show_wifi_risk_time", value);
    }

    @NotNull
    public final String getVirusLibVersion() {
        String value = this.getMmkv().decodeString("virus_lib_version");
        // A fixed version string is returned until setVirusLibVersion stores another.
        return value == null ? "20210813.4892" : value;
    }

    public final void setVirusLibVersion(@NotNull String value) {
        this.getMmkv().encode("virus_lib_version", value);
    }

    public final int getPowerSaveMode() {
        // Falls back to 2 when no mode has been stored.
        return this.getMmkv().decodeInt("power_save_mode", 2);
    }

    public final void setPowerSaveMode(int mode) {
        this.getMmkv().encode("power_save_mode", mode);
    }

    public final void setAppLaunchMode(int mode) {
        this.getMmkv().encode("app_launch_mode", mode);
    }

    public final void setInitLocalCloudConfig(boolean init) {
        this.getMmkv().encode("is_init_local_cloud_config", init);
    }

    public final boolean isInitLocalCloudConfig() {
        return this.getMmkv().decodeBool("is_init_local_cloud_config", false);
    }

    @NotNull
    public final String getUserGroup() {
        // The default g is passed to decodeString and applied again if the result is still null.
        String value = this.getMmkv().decodeString("user_group", "g");
        return value == null ? "g" : value;
    }

}
