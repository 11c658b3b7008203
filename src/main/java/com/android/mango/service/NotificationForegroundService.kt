/*
 * Runs a foreground service that keeps one ongoing, silent notification on a fixed channel and
 * swaps its content as WiFi state events arrive. onCreate registers on the default EventBus,
 * creates the channel on Android O and later, and goes foreground with a minimal notification.
 * onStartCommand then replaces that with a custom layout, and onMessage does the same for each
 * WiFi tag it recognizes. Every post reuses notificationId, so each call replaces the one visible
 * notification rather than adding another. The custom layout marks the first unused feature in red
 * and links each tappable area to MainActivity.
 */
package com.android.mango.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import app.feature.core.notify.TaggedValue
import app.feature.core.umeng.UmengEventManager
import app.prefs.ResetConfigStore
import app.wifi.monitor.WifiStateMonitor

import com.android.mango.base.App
import com.android.mango.ui.home.MainActivity
import com.enjoy.wifi.king.R

import java.util.Random

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotificationForegroundService : Service() {
    /**
     * Picked once per service instance: nextInt(Int.MAX_VALUE) yields 0 to Int.MAX_VALUE - 1, so
     * adding 1 keeps the id in 1..Int.MAX_VALUE and never 0, which startForeground rejects.
     */
    val notificationId = Random().nextInt(Int.MAX_VALUE) + 1
    /**
     * Must match the id of the channel created in onCreate, since both notification builders post
     * to it.
     */
    val channelId = "wifiChannel"
    val channelName = "常驻通知栏"
    /**
     * Stays null until onCreate assigns the system service.
     */
    var notificationManager: NotificationManager? = null

    /**
     * Builds the minimal placeholder shown when the service first goes foreground, with plain text
     * instead of the custom layout.
     */
    fun createNotification(): Notification {
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        // Secret visibility hides this notification entirely on a secure lock screen.
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET)
        //时间不显示
        notificationBuilder.setShowWhen(false)
        // Ongoing and not auto-cancelled, so the user can neither swipe it away nor dismiss it by
        // tapping.
        notificationBuilder.setOngoing(true)
        notificationBuilder.setAutoCancel(false)
        //设置Notification没有声音
        notificationBuilder.setSound(null)
        //设置通知图标
        notificationBuilder.setSmallIcon(R.drawable.notification_default_small_icon)
        notificationBuilder.setContentText("wifi")
        return notificationBuilder.build()
    }

    /**
     * Inflates the notification layout and chooses which feature label to mark in red from the
     * used flags kept in ResetConfigStore.
     */
    fun createRemoteViews(
        title: String?,
        desc: String?,
        buttonText: String?,
        iconId: Int,
    ): RemoteViews {
        val remoteViews = RemoteViews(packageName, R.layout.layout_status_notification_fun)
        val resetConfigStore = ResetConfigStore.instance
        // 标红第一个尚未使用过的功能，全部用过则不标红
        var highlightTag = 1
        if (resetConfigStore.isUsed("speed")) {
            highlightTag = 2
            if (resetConfigStore.isUsed("cool")) {
                highlightTag = 3
                if (resetConfigStore.isUsed("speedtest")) {
                    highlightTag = 4
                    if (resetConfigStore.isUsed("security")) {
                        highlightTag = 0
                    }
                }
            }
        }
        applyRemoteViewStyle(App.context, remoteViews, highlightTag)
        return remoteViews
    }

    /**
     * Sets the label colors and click targets on the given views; a remoteViewStyle of 1 to 4
     * picks the red label, and any other value leaves all four labels in the default color.
     */
    fun applyRemoteViewStyle(
        context: Context,
        remoteViews: RemoteViews,
        remoteViewStyle: Int,
    ) {
        // All four labels are reset to the default color first, so at most one ends up red even if
        // these views were styled before.
        remoteViews.setTextColor(
            R.id.tv_notify_speed,
            context.resources.getColor(R.color.color_333333)
        )
        remoteViews.setTextColor(
            R.id.tv_notify_cool,
            context.resources.getColor(R.color.color_333333)
        )
        remoteViews.setTextColor(
            R.id.tv_notify_test,
            context.resources.getColor(R.color.color_333333)
        )
        remoteViews.setTextColor(
            R.id.tv_notify_detect,
            context.resources.getColor(R.color.color_333333)
        )

        when (remoteViewStyle) {
            1 -> remoteViews.setTextColor(
                R.id.tv_notify_speed,
                context.resources.getColor(R.color.color_FF2D2D)
            )
            2 -> remoteViews.setTextColor(
                R.id.tv_notify_cool,
                context.resources.getColor(R.color.color_FF2D2D)
            )
            3 -> remoteViews.setTextColor(
                R.id.tv_notify_test,
                context.resources.getColor(R.color.color_FF2D2D)
            )
            4 -> remoteViews.setTextColor(
                R.id.tv_notify_detect,
                context.resources.getColor(R.color.color_FF2D2D)
            )
        }

        //首页
        val intentHome = Intent(App.context, MainActivity::class.java)
        // Each PendingIntent uses its view id as the request code. The intents differ only in
        // extras, which the system ignores when matching PendingIntents, so a shared code would
        // let FLAG_UPDATE_CURRENT overwrite one button's extras with another's.
        remoteViews.setOnClickPendingIntent(
            R.id.ll_notify_home, PendingIntent.getActivity(
                context,
                R.id.ll_notify_home,
                intentHome,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        //手机加速
        val intentSpeed = Intent(App.context, MainActivity::class.java)
        // Marks this intent with its source and a target key for the speed feature; the home
        // intent above carries neither extra.
        intentSpeed.putExtra("page_source", "notification")
        intentSpeed.putExtra("page_target", "notification_phone_speed")
        remoteViews.setOnClickPendingIntent(
            R.id.ll_notify_speed, PendingIntent.getActivity(
                context,
                R.id.ll_notify_speed,
                intentSpeed,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        //手机降温
        val intentCool = Intent(App.context, MainActivity::class.java)
        intentCool.putExtra("page_source", "notification")
        intentCool.putExtra("page_target", "notification_phone_cool")
        remoteViews.setOnClickPendingIntent(
            R.id.ll_notify_cool, PendingIntent.getActivity(
                context,
                R.id.ll_notify_cool,
                intentCool,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        //手机测速
        val intentTest = Intent(App.context, MainActivity::class.java)
        intentTest.putExtra("page_source", "notification")
        intentTest.putExtra("page_target", "notification_phone_test")
        remoteViews.setOnClickPendingIntent(
            R.id.ll_notify_test, PendingIntent.getActivity(
                context,
                R.id.ll_notify_test,
                intentTest,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        //手机检测
        val intentDetect = Intent(App.context, MainActivity::class.java)
        intentDetect.putExtra("page_source", "notification")
        intentDetect.putExtra("page_target", "notification_phone_detect")
        remoteViews.setOnClickPendingIntent(
            R.id.ll_notify_detect, PendingIntent.getActivity(
                context,
                R.id.ll_notify_detect,
                intentDetect,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        //手机清理
        val intentClean = Intent(App.context, MainActivity::class.java)
        intentClean.putExtra("page_source", "notification")
        intentClean.putExtra("page_target", "notification_clean")
        remoteViews.setOnClickPendingIntent(
            R.id.ll_notify_clean, PendingIntent.getActivity(
                context,
                R.id.ll_notify_clean,
                intentClean,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        //手机杀毒
        val intentVirus = Intent(App.context, MainActivity::class.java)
        intentVirus.putExtra("page_source", "notification")
        intentVirus.putExtra("page_target", "notification_virus")
        remoteViews.setOnClickPendingIntent(
            R.id.ll_notify_virus, PendingIntent.getActivity(
                context,
                R.id.ll_notify_virus,
                intentVirus,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
    }

    /**
     * Builds the full notification with the custom layout. It logs a notification view event on
     * every call, so each foreground update is counted once.
     */
    fun createCustomNotification(
        title: String?,
        desc: String?,
        buttonText: String?,
        iconId: Int,
    ): Notification {
        UmengEventManager.instance.trackEventPairs("notification", Pair("view", "0"))
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET)
        //时间不显示
        notificationBuilder.setShowWhen(false)
        notificationBuilder.setOngoing(true)
        notificationBuilder.setAutoCancel(false)
        //设置Notification没有声音
        notificationBuilder.setSound(null)
        //设置通知图标
        notificationBuilder.setSmallIcon(R.drawable.notification_default_small_icon)
        // Only the collapsed content view is customized; no expanded view is set.
        notificationBuilder.setCustomContentView(createRemoteViews(title, desc, buttonText, iconId))
        return notificationBuilder.build()
    }

    /**
     * Binding clients get a bare Binder that exposes no methods; control comes through
     * onStartCommand and EventBus events.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return Binder()
    }

    override fun onCreate() {
        super.onCreate()
        // Registers for TaggedValue events; this pairs with the unregister in onDestroy, so the
        // bus keeps no reference to a destroyed service.
        EventBus.getDefault().register(this)
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only on Android O and later, and this one must be created before
        // startForeground below posts to channelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                channelId,
                channelName, NotificationManager.IMPORTANCE_DEFAULT
            )
            // Sets private lock-screen visibility for the channel, while the builders also set
            // secret visibility on each notification.
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationChannel.setShowBadge(true)
            //设置Notification没有声音
            notificationChannel.setSound(null, null)
            if (notificationManager != null) {
                notificationManager?.createNotificationChannel(notificationChannel)
            }
        }
        // 开启前台服务
        try {
            // Any exception here is caught and dropped, so onCreate finishes even if the service
            // could not go foreground.
            startForeground(notificationId, createNotification())
        } catch (ex: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. Each tag is tested separately, so a message matching more than
     * one tag posts each notification in turn, and the last one stays visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: TaggedValue) {
        try {
            if (msg.matchesTag("wifi_close")) {
                startForeground(
                    notificationId,
                    createCustomNotification(
                        "WiFi已关闭",
                        "马上查找附近免费",
                        "立即开启",
                        R.mipmap.ic_notification_wifi_off
                    )
                )
            }
            if (msg.matchesTag("wifi_open")) {
                startForeground(
                    notificationId,
                    createCustomNotification(
                        "WiFi未连接",
                        "马上查找附近免费",
                        "立即连接",
                        R.mipmap.ic_notification_wifi_off
                    )
                )
            }
            // The connected notification takes its description from the value under the
            // wifi_connected tag. If that value is not a String, the cast throws, the catch below
            // absorbs it, and the previous notification stays.
            if (msg.matchesTag("wifi_connected")) {
                startForeground(
                    notificationId,
                    createCustomNotification(
                        "WiFi已连接",
                        msg.valueForTag("wifi_connected") as String,
                        "立即加速",
                        R.mipmap.ic_notification_wifi_on
                    )
                )
            }
        } catch (ex: java.lang.Exception) {
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // Every start request, including repeated ones, re-posts the disconnected notification
            // under the same id, replacing whatever event-driven content was showing.
            startForeground(
                notificationId,
                createCustomNotification(
                    "WiFi未连接",
                    "马上查找附近免费",
                    "立即连接",
                    R.mipmap.ic_notification_wifi_off
                )
            )
            val wifiStateMonitor = WifiStateMonitor(App.context)
        } catch (e: Exception) {
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
