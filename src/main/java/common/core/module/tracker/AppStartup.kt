package common.core.module.tracker

/**
 * Start-up of the tracking (analytics) module. The analytics SDK is not part of this build and the
 * app's own trackers send nothing, so there is nothing to start.
 */
object AppStartup {
    /**
     * Does nothing, so calling it any number of times or at any point in start-up has no effect.
     */
    fun init() {
    }
}
