/*
 * Holds flags, timestamps and counters in the reset_config store, which DailyUsageReporter erases
 * whenever the date changes, so each value falls back to its default on a new day. Per-item
 * entries are keyed by the caller's string plus a fixed suffix.
 */
package app.prefs;

import org.jetbrains.annotations.NotNull;

public final class ResetConfigStore extends BaseStore {
   @NotNull
   public static final ResetConfigStore instance = new ResetConfigStore();

   public ResetConfigStore() {
      super("reset_config");
   }

   public final boolean isUsed(@NotNull String key) {
      // Example: key x reads x_used; the time and ad methods build names the same way, so
      // different suffixes on one key never collide.
      return this.getMmkv().decodeBool(key + "_used", false);
   }

   public final void setUsed(@NotNull String key, boolean value) {
      this.getMmkv().encode(key + "_used", value);
   }

   public final boolean isShowNetSpeedToday() {
      return this.getMmkv().decodeBool("show_net_speed_today", false);
   }

   public final void setShowNetSpeedToday(boolean value) {
      this.getMmkv().encode("show_net_speed_today", value);
   }

   public final long getTime(@NotNull String key) {
      return this.getMmkv().decodeLong(key + "_time", 0L);
   }

   public final void setTime(@NotNull String key, long value) {
      this.getMmkv().encode(key + "_time", value);
   }

   public final int getAliveNumber() {
      return this.getMmkv().decodeInt("app_alive_number", 0);
   }

   public final void setAliveNumber(int number) {
      this.getMmkv().encode("app_alive_number", number);
   }

   public final long getAdShowTime(@NotNull String pos) {
      return this.getMmkv().decodeLong(pos + "_ad_show_time", 0L);
   }

   public final int getAdShowNumber(@NotNull String pos) {
      return this.getMmkv().decodeInt(pos + "_ad_show_number", 0);
   }
}
