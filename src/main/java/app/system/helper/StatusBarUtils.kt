package app.system.helper

import android.app.Activity
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt

/**
 * Colours the status bar of an activity; darkIcons asks for dark status-bar icons (for a light colour).
 * The other names are the ones the screens call it by.
 */
object StatusBarUtils {

    /**
     * Returns the object itself, so StatusBarUtils.statusBar.setColor(...) works too.
     */
    val statusBar get() = this

    @JvmStatic
    fun setStatusBarColor(activity: Activity, @ColorInt color: Int, darkIcons: Boolean) {
        val window = activity.window
        // statusBarColor only shows while the window draws the system bar backgrounds, so the flag
        // is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        // Other visibility flags are kept; only the light-status-bar bit is set or cleared.
        val flags = window.decorView.systemUiVisibility
        window.decorView.systemUiVisibility = if (darkIcons) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    fun setStatusBar(activity: Activity, @ColorInt color: Int, darkIcons: Boolean) = setStatusBarColor(activity, color, darkIcons)

    fun setColor(activity: Activity, @ColorInt color: Int, darkIcons: Boolean) = setStatusBarColor(activity, color, darkIcons)

    fun setStatusBarMode(activity: Activity, @ColorInt color: Int, darkIcons: Boolean) = setStatusBarColor(activity, color, darkIcons)
}
