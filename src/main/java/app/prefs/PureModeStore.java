/*
 * Opens the pure_mode store, but isPureMode returns true without reading any stored key.
 */
package app.prefs;

import org.jetbrains.annotations.NotNull;

public final class PureModeStore extends BaseStore {
   @NotNull
   public static final PureModeStore instance = new PureModeStore();

   @NotNull
   public static final String activeValue = "active";

   public PureModeStore() {
      super("pure_mode");
   }

   public final boolean isPureMode() {
      return true;
   }
}
