package app.core.feature.wallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent

/**
 * Opens the system's live-wallpaper chooser on the app's own live wallpaper.
 */
object WallpaperToast {

    /**
     * Returns whether the chooser opened; with a request code the result comes back to the activity.
     */
    fun startSetWallpaper(activity: Activity, code: Int = -1): Boolean {
        val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
            ComponentName(activity, LiveWallpaperService::class.java)
        )
        return try {
            // With the default -1 no result comes back; a device without the chooser throws
            // ActivityNotFoundException, which is reported as false.
            activity.startActivityForResult(intent, code)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
