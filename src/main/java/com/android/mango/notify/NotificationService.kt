/*
 * Listens for notifications and cancels clearable, non-ongoing ones from packages chosen in
 * cleanItems while the cleaner setting is on. Each cancelled notification is passed to
 * NotificationCleanManager. State is shared through the companion: infoList holds recorded
 * NotificationInfo entries, recentPackages holds up to four packages newest first, and there is a
 * bound flag and the running service. Handlers subscribed through EventBus record entries, prune
 * recentPackages when counts change and reload cleanItems. When recentPackages empties, both lists
 * are cleared and the clean notification is cancelled.
 */
package com.android.mango.notify

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.SoundPool
import android.os.Build
import android.os.IBinder
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import app.notify.clean.NotificationCleanManager
import app.notify.clean.NotificationDb
import app.notify.clean.NotifySettings
import app.feature.core.notify.NotifyActions
import app.feature.core.notify.TaggedValue
import app.util.log
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.IOException
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 通知监听服务：取消所选应用的可清除通知，并记录最近发通知的包名
 */
class NotificationService @Throws(IOException::class) constructor() : NotificationListenerService() {

    var tag: String = "NotificationService"

    private var registered = false

    private var soundPool: SoundPool? = null

    /**
     * This is loaded once at construction and reloaded only on action_notification_app_changed.
     */
    var cleanItems = NotificationDb.instance.loadItems()

    companion object {
        // The list is shared by every instance. recordNotification replaces an entry in place when
        // its package and id match, and appends one otherwise.
        var infoList: ArrayList<NotificationInfo> = ArrayList()

        var recentPackages = LinkedList<String>()

        // onCreate reads this flag to decide whether to toggle the component, and onBind resets it
        // to false.
        val bound = AtomicBoolean(false)

        // The listener the system has bound, while it runs.
        @Volatile
        var service: NotificationService? = null

        // Leaves service and bound untouched.
        fun clearAll() {
            infoList.clear()
            recentPackages.clear()
        }

        // Cancels every clearable notification through the running listener and empties the lists.
        fun cancelAllNotifications() {
            service?.cancelAllNotifications()
            clearAll()
        }
    }

    /**
     * 获取最近发通知的包名列表
     */
    fun getRecentPackagesList(): LinkedList<String> {
        // Returns the live companion list, not a copy, so callers see and cause later changes.
        return recentPackages
    }

    /**
     * 注册事件订阅
     */
    fun register() {
        // The flag lets onDestroy and onNotificationPosted tell whether a subscription is active.
        registered = true
        EventBus.getDefault().register(this)
    }

    // 最近的包名放在最前，最多保留4个
    private fun updateRecentPackages(pkgName: String?) {

        // Example: with [a,b,c,d], posting e drops d and gives [e,a,b,c], while posting c gives
        // [c,a,b,d]. A one-element list already holds the package first, so it is left as is.
        if (recentPackages.contains(pkgName)) {
            if (recentPackages!!.size > 1) {
                recentPackages.remove(pkgName)
                recentPackages.addFirst(pkgName!!)
            }
        } else {
            if (recentPackages.size >= 4) {
                recentPackages.pollLast()
            }
            recentPackages.addFirst(pkgName!!)
        }
    }

    private fun checkNotification(sbn: StatusBarNotification) {
        val packageName: String = sbn.packageName

        // skipApp is true when the package is not among the clean items, so only selected apps go
        // further.
        val skipApp = !NotificationCleanManager.instance.isNotifyEnabled(cleanItems, packageName)

        "checkNotification: checkApp $skipApp".log()


        if (skipApp) {
            return
        }

        // Ongoing or non-clearable notifications are never cancelled, even for selected apps.
        if (sbn.isClearable && !sbn.isOngoing) {
            // With the cleaner switched off, the notification is neither cancelled nor recorded.
            val isDisabled = !NotifySettings.INSTANCE.isEnabled
            "checkNotification: isEnable  $isDisabled".log()
            if (isDisabled) {
                return
            }
            // The notification is cancelled before the manager sees it, so the manager receives
            // one that has already been removed.
            cancelStatusBarNotification(sbn, packageName)

            val notifyCleanManager = NotificationCleanManager.instance
            notifyCleanManager.onNotificationPosted(sbn, this)
        }
    }


    private fun cancelStatusBarNotification(sbn: StatusBarNotification, pkgName: String) {
        // Uses the key-based cancel from Lollipop on, and the package, tag and id form before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelNotification(sbn.key)
        } else {
            cancelNotification(pkgName, sbn.tag, sbn.id)
        }
    }

    /**
     * 取消注册事件订阅
     */
    fun unregister() {
        registered = false

        // Only recentPackages is emptied here, and infoList keeps its entries.
        recentPackages.clear()

        EventBus.getDefault().unregister(this)
    }

    /**
     * Disabling and then re-enabling the listener component makes the system drop and re-establish
     * its binding. DONT_KILL_APP keeps the app process running through both changes.
     */
    fun toggleComponentEnabled(context: Context) {
        val pm = context.packageManager
        pm.setComponentEnabledSetting(
            ComponentName(context, NotificationService::class.java),

            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        pm.setComponentEnabledSetting(
            ComponentName(context, NotificationService::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP

        )
    }

    /**
     * 保存通知
     *
     * @param notifyInfo
     */
    fun recordNotification(notifyInfo: NotificationInfo){
        this.updateRecentPackages(notifyInfo.packageName)

        // Matches by package and id, so another package's notification with the same id keeps its
        // own entry.
        val iterator = infoList!!.iterator()
        // The index is tracked alongside the iterator so a match can be replaced at its position.
        var index = 0

        while (iterator.hasNext()) {
            val info = iterator.next()
            if (info.id == notifyInfo.id && TextUtils.equals(info.packageName, notifyInfo.packageName)) {
                infoList[index] = notifyInfo
                EventBus.getDefault().post(TaggedValue("action_remind_notification_update",
                        "action_remind_notification_update"))
                return
            }
            index++
        }
        // Both the replace and the append paths post the same update event.
        infoList.add(notifyInfo)
        EventBus.getDefault().post(TaggedValue("action_remind_notification_update",
                "action_remind_notification_update"))
    }

    /*==================================== override =============================================*/

    override fun onBind(intent: Intent?): IBinder? {
        if (bound.get()) {
            bound.compareAndSet(true, false)
        }
        return super.onBind(intent)
    }

    override fun onCreate() {
        super.onCreate()
        // Stored so the companion cancelAllNotifications can reach this instance, and cleared
        // again in onDestroy.
        service = this

        // Toggles only when the permission screen has closed since the last bind. onBind clears
        // the flag, so the rebind that the toggle causes does not toggle again.
        if (bound.get()) toggleComponentEnabled(this)

        this.register()
    }

    override fun onDestroy() {
        super.onDestroy()
        service = null
        // Skipped when onUnbind has already unregistered, so unregister does not run twice.
        if (registered) this.unregister()

        soundPool?.release()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(IOException::class)
    fun onMessage(msg: TaggedValue) {

        // The payload is cast to NotificationInfo, so any other type throws ClassCastException.
        if (msg.matchesTag("action_record_notification")) {
            val record = msg.valueForTag("action_record_notification")
            recordNotification(record as NotificationInfo)

        }

        if (msg.matchesTag(NotifyActions.actionNumChangedSingle)) {
            val pkg = msg.valueForTag(NotifyActions.actionNumChangedSingle).toString()

            // With nothing recorded, everything is cleared and the clean notification is
            // cancelled, whatever pkg is.
            if (infoList!!.size == 0) {
                clearAll()
                NotificationCleanManager.instance.cancelNotification()
                return
            }

            // Example: infoList holds entries from a and b, and recentPackages is [c,a,b]. An
            // event for c finds no entry, so recentPackages becomes [a,b] and the clean
            // notification is shown again.
            if (!TextUtils.isEmpty(pkg) && infoList!!.size >= 0) {
                val pkgIsListed = infoList!!.map { it.packageName }.any { item -> pkg == item }
                if (!pkgIsListed) {
                    recentPackages.remove(pkg)
                }
            }
            if (recentPackages.size > 0) {
                NotificationCleanManager.instance.showCleanNotification(this)
            } else {
                clearAll()
                NotificationCleanManager.instance.cancelNotification()
            }
        }

        // Unlike the single variant, this removes pkg without checking infoList.
        if (msg.matchesTag(NotifyActions.actionNumChanged)) {
            val pkg = msg.valueForTag(NotifyActions.actionNumChanged).toString()
            if (!TextUtils.isEmpty(pkg) && infoList!!.size >= 0) {
                recentPackages.remove(pkg)
                if (recentPackages.size > 0) {
                    NotificationCleanManager.instance.showCleanNotification(this)
                } else {
                    clearAll()
                    NotificationCleanManager.instance.cancelNotification()
                }
            }
        }


        if (msg.matchesTag("action_notification_app_changed")) {
            cleanItems = NotificationDb.instance.loadItems()
        }

        if (msg.matchesTag("action_notification_switch_changed")) {

        }
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        ("onNotificationPosted: ${sbn?.packageName}").log()
        if (null == sbn) {
            return
        }

        // Subscribes again if onUnbind unsubscribed while posts still arrive.
        if (!registered) {
            this.register()
        }


        // Every active notification is checked, not only sbn, and sorting by ascending postTime
        // handles the oldest first.
        val sbnList: Array<StatusBarNotification> = activeNotifications
        if (sbnList.size > 1) {
            sbnList.sortBy { it.postTime }
        }

        for (activeNotification in sbnList) {
            checkNotification(activeNotification)
        }
    }

    override fun onUnbind(intent: Intent?): Boolean {

        // Together with unregister this clears recentPackages and sets registered to false, so
        // onDestroy skips its own unregister.
        this.unregister()

        return super.onUnbind(intent)
    }
}
