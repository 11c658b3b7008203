package app.feature.core.analytics;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class EventTracker {

    @NotNull
    public static final EventTracker instance = new EventTracker();

    /**
     * Bit 1 of mask marks that para was omitted, so an empty map is supplied.
     */
    public static void sendEvent$default(EventTracker tracker, String eventName, Map para, int mask, Object marker) {
        if ((mask & 2) != 0) {
            para = new HashMap();
        }
        tracker.sendEvent(eventName, para);
    }

    /**
     * Accepts any event and sends nothing.
     */
    public final void sendEvent(@NotNull String eventName, @NotNull Map<String, String> para) {
        // 不做任何上报
    }

    /**
     * The Kotlin callers' form, with no parameters.
     */
    public final void sendEvent(@NotNull String eventName) {
        sendEvent(eventName, new HashMap<>());
    }

}
