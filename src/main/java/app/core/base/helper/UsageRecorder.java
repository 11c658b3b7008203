package app.core.base.helper;

/**
 * Usage-statistics hook that runs before the daily reset. The app's analytics send nothing
 * (see UmengEventManager and EventTracker), so there is nothing to record here.
 */
public final class UsageRecorder {
    /**
     * Does nothing; callers may still call it before the daily reset.
     */
    public static void recordUsage() {
    }
}
