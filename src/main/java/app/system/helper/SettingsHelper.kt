/*
 * Queries system settings for whether this app's notification listener and live wallpaper are
 * active, and starts the wallpaper chooser through WallpaperToast. startWallpaperWatcher then
 * polls isLiveWallpaperSet from a coroutine and, once the wallpaper belongs to this package, opens
 * a target activity and finishes the caller.
 */
package app.system.helper

import app.core.feature.wallpaper.WallpaperToast

import android.app.Activity
import android.app.PendingIntent
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils

import com.android.mango.base.App

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object SettingsHelper {

    val NOTIFICATION_LISTENER_ACTION = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"

    /**
     * 是否启用状态栏通知监听器
     */
    fun isNotificationListenerEnabled(context: Context): Boolean {
        val packageName = context.packageName
        val flat =
            Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
        if (!TextUtils.isEmpty(flat)) {
            // The setting holds colon-separated flattened component names; trailing empty pieces
            // from a final colon are dropped, and entries that fail to parse are filtered out as
            // null.
            val names = flat.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val componentNames = names.map { route ->
                ComponentName.unflattenFromString(route)
            }.filter { it != null && TextUtils.equals(packageName, it.packageName) }
            if (componentNames.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * 当前动态壁纸是否为本应用的壁纸
     */
    fun isLiveWallpaperSet(context: Context): Boolean {
        val wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo()
        // A static wallpaper has no WallpaperInfo, so the ?. call yields null and the comparison
        // is false.
        return wallpaperInfo?.getPackageName() == context.packageName
    }

    /**
     * 设置动态壁纸，并监听设置结果，成功后启动指定 activity
     */
    fun startWallpaperWatcher(
        activity: Activity,
        targetActivity: Class<out Activity>?,
        auto: Boolean = false
    ): Boolean {
        val success = WallpaperToast.startSetWallpaper(activity)
        if (success) {
            var tries = 0
            // The result is returned before polling ends; this GlobalScope coroutine is not tied
            // to the activity and, after 60 failed checks (about 30 seconds), ends without opening
            // anything.
            GlobalScope.launch(Dispatchers.Main) {
                // 轮询等待壁纸设置完成，最多 60 次，每次间隔 500ms
                while (!isLiveWallpaperSet(App.context) && tries < 60) {
                    tries++
                    delay(500)
                }
                if (isLiveWallpaperSet(App.context) && targetActivity != null) {
                    val intent = Intent(App.context, targetActivity)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("from_wallpaper", true)
                    intent.putExtra("auto", auto)
                    // FLAG_UPDATE_CURRENT with a fixed request code means an existing matching
                    // PendingIntent has its extras replaced by these.
                    PendingIntent.getActivity(
                        App.context,
                        10086,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    ).send()
                    activity.finish()
                }
            }
        }
        return success
    }

    fun requestWallpaperSetting(activity: Activity, code: Int): Boolean {
        return WallpaperToast.startSetWallpaper(activity, code)
    }

}
