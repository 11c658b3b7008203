/*
 * Records each posted status-bar notification and keeps one ongoing summary notification up to
 * date. onNotificationPosted fetches the NotificationManager on first use, turns the notification
 * into a NotificationInfo through recordNotification, then redraws the summary through
 * showCleanNotification. The summary shows the size of NotificationService.infoList and up to four
 * icons from the service's recent packages, and opens NotifiCleanActivity on tap. When the title
 * and text extras are empty, extractTextLines reads the text set on the notification's
 * RemoteViews.
 */
package app.notify.clean

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.service.notification.StatusBarNotification
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.clean.storage.AppPackageUtils
import org.greenrobot.eventbus.EventBus
import app.feature.core.notify.TaggedValue
import app.system.helper.DrawableConverter
import app.util.log
import com.android.mango.base.App
import com.android.mango.notify.NotifiCleanItem
import com.android.mango.notify.NotificationInfo
import com.android.mango.notify.NotificationService
import com.android.mango.notify.NotifiCleanActivity
import com.enjoy.wifi.king.R
import java.util.ArrayList
import java.util.LinkedList
import kotlin.LazyThreadSafetyMode

class NotificationCleanManager {
    /**
     * Only assigned in onNotificationPosted; until then the safe calls on it in cancelNotification
     * and in the notify step of showCleanNotification do nothing.
     */
    private var notificationManager: NotificationManager? = null

    private var context: Context = App.context
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun onNotificationPosted(sbn: StatusBarNotification, service: NotificationService?) {
        if(notificationManager == null) {
            notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        val notification = sbn.notification

        val pkgName = sbn.packageName
        recordNotification(service, notification, pkgName, sbn.id)

        //post an ongoing cleaning remind notification
        showCleanNotification(service)
    }

    /**
     * Fills the four icon slots from the first four recent packages, and makes a slot invisible
     * when it has no package or no loadable icon. With more than three packages the icon_etc view
     * also gets the more image, so a list of four packages already shows that marker.
     */
    private fun fillIconViews(views: RemoteViews, recentList: LinkedList<String>): RemoteViews {
        val pm = context.packageManager
        val iconViewIds = intArrayOf(
            R.id.icon_1,
            R.id.icon_2,
            R.id.icon_3,
            R.id.icon_4
        )
        var i = 0
        while (i <= 3) {
            if (i == 3 && recentList.size > 3) {
                //replace with "..."
                views.setImageViewResource(R.id.icon_etc, R.mipmap.ic_more)
            }
            val icon = loadAppIcon(pm, i, recentList)
            if (icon == null) {
                views.setViewVisibility(iconViewIds[i], View.INVISIBLE)
            } else {
                views.setViewVisibility(iconViewIds[i], View.VISIBLE)
                views.setImageViewBitmap(iconViewIds[i], icon)
            }
            i++
        }
        return views
    }

    fun cancelNotification() {
        notificationManager?.cancel(104)
    }

    /**
     * Builds a NotificationInfo for one posted notification and hands it to the service or, with
     * no service, posts it on the EventBus tagged action_record_notification. Any exception is
     * printed and the notification is not recorded.
     */
    fun recordNotification(
        service: NotificationService?,
        notification: Notification,
        pkgName: String,
        statusId: Int
    ) {
        try {

            val n = NotificationInfo()
            val extras = notification.extras
            var title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
            var text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
            // Both extras must be non-empty. The large icon is used only if it is a Bitmap;
            // otherwise the package icon is used.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(text)) {
                n.title = title
                n.text = text
                val largeIcon = extras.getParcelable<Parcelable>(Notification.EXTRA_LARGE_ICON)
                n.icon = if (largeIcon is Bitmap) largeIcon else AppPackageUtils.getInstance().getPackageIcon(pkgName)
            }
            else if (extras.getBoolean("android.contains.customView", false)) {
                //get title and text from content views
                val lines = extractTextLines(notification)
                // Only the first two setText strings are used, as title and text; fewer than two
                // leaves both unset.
                if (lines != null && lines.size >= 2) {
                    n.title = lines[0]
                    n.text = lines[1]
                }
            }
            // Covers every case above that still leaves the title or text empty, using the app
            // name and a generic new-message string.
            if (TextUtils.isEmpty(n.title) || TextUtils.isEmpty(n.text)) {
                //set default title
                n.title = AppPackageUtils.getInstance().getAppName(pkgName)
                n.text = context.getString(R.string.receive_new_msg)
            }
            n.packageName = pkgName
            n.time = System.currentTimeMillis()
            n.id = statusId
            n.contentIntent = notification.contentIntent
            if (service != null) {
                service.recordNotification(n)
            } else {
                EventBus.getDefault().post(TaggedValue("action_record_notification", n))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Redraws the ongoing summary, or cancels it when NotificationService.infoList is empty. The
     * count reaches App.setStartCount before that check, so a zero count is passed to it as well.
     */
    @SuppressLint("StringFormatMatches")
    fun showCleanNotification(service: NotificationService?) {
        var count = NotificationService.infoList.size
        App.setStartCount(count)
        if (count == 0) {
            cancelNotification()
            return
        }
        val intent = Intent(context, NotifiCleanActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("page_source", "notify_push")
        intent.putExtra(NotifiCleanActivity.KEY_FROM_NOTIFICATION, true)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // replaces its extras each time.
        val pend = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val customNotificationLayout = RemoteViews(
            context.packageName,
            R.layout.intercept_notify_layout
        ) //每个view设置文本，设置监听与正常代码一样
        customNotificationLayout.setTextViewText(
            R.id.btn_clean,
            context.getString(R.string.notification_clean)
        )
        "sendNotification: $count".log()
        customNotificationLayout.setTextViewText(
            R.id.tv_tip,
            Html.fromHtml(context.getString(R.string.notification_clean_tip, count.toString()))
        )
        //同一种ui：跳转到具体界面
        customNotificationLayout.setOnClickPendingIntent(R.id.root_view, pend)
        customNotificationLayout.setOnClickPendingIntent(R.id.btn_clean, pend)

        // A missing service gives an empty list, which skips fillIconViews and leaves the layout's
        // icon slots as they are.
        var recentList = service?.getRecentPackagesList()
        if (recentList == null) {
            recentList = LinkedList()
        }
        val builder: NotificationCompat.Builder
        // From Android O a notification needs a channel, so the cleaner channel is created before
        // the builder is tied to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotifyChannels.INSTANCE.createChannel(notificationManager!!, NotifyChannels.INSTANCE.cleanerChannelId, true, NotificationManager.IMPORTANCE_DEFAULT)
            builder = NotificationCompat.Builder(context, NotifyChannels.INSTANCE.cleanerChannelId)
        } else {
            builder = NotificationCompat.Builder(context)
        }
        builder.setContent(if(recentList.isEmpty()) customNotificationLayout else fillIconViews(customNotificationLayout, recentList))
            .setSmallIcon(R.drawable.notification_default_small_icon)
            .setOngoing(true)
        // Uses the same id 104 as cancelNotification, so each call replaces the previous summary.
        notificationManager?.notify(104, builder.build())
    }

    /**
     * Returns null when the list has no entry at this position, the name is empty, or the package
     * is not installed. For a two-item list, positions 2 and 3 give null.
     */
    private fun loadAppIcon(pm: PackageManager, position: Int, recentList: LinkedList<String>): Bitmap? {
        var bitmap: Bitmap? = null
        var pkg: String? = if (recentList.size > position) recentList[position] else null
        if (!TextUtils.isEmpty(pkg)) {
            try {
                bitmap = DrawableConverter.toBitmap(pkg?.let { pm.getApplicationIcon(it) })
            } catch (e: PackageManager.NameNotFoundException) {
            }

        }
        return bitmap
    }

    /**
     * A null list allows every package. Otherwise the package must appear in the list with
     * isChecked set, and a package that is not listed is not allowed.
     */
    fun isNotifyEnabled(list: List<NotifiCleanItem>?, pkgName: String): Boolean {
        if (list == null) {
            return true
        }
        val item = list.find { TextUtils.equals(it.pkgName, pkgName) }
        return item?.isChecked ?: false
    }

    /**
     * Takes the big content view, or the normal one if there is none, reads its private mActions
     * list by reflection and writes each action to a Parcel to read it back. Texts are returned in
     * action order and trimmed; if an error occurs partway, the texts collected so far are
     * returned.
     */
    private fun extractTextLines(notification: Notification?): List<String>? {
        if (notification == null) return null
        var view = notification.bigContentView
        if (view == null) view = notification.contentView
        if (view == null) return null
        val lines = ArrayList<String>()
        try {
            val field = view.javaClass.getDeclaredField("mActions")
            field.isAccessible = true
            val actions = field.get(view) as ArrayList<Parcelable>
            for (p in actions) {
                val parcel = Parcel.obtain()
                p.writeToParcel(parcel, 0)
                parcel.setDataPosition(0)
                // Only actions whose first parcelled int is 2 are read further; the next int is
                // skipped before the method name.
                val tag = parcel.readInt()
                if (tag != 2) {
                    parcel.recycle()
                    continue
                }
                parcel.readInt()

                val methodName = parcel.readString()
                if (methodName == null) {
                    parcel.recycle()
                    continue
                }
                if (methodName == "setText") {
                    // One more int comes before the parcelled CharSequence and is skipped.
                    parcel.readInt()
                    //Store the actual string
                    val text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel).toString().trim { it <= ' ' }
                    lines.add(text)
                }
                parcel.recycle()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return lines
    }

    companion object {

        val recordKey = "key_record"
        /**
         * Created once on first access under a lock and shared by all callers.
         */
        val instance: NotificationCleanManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NotificationCleanManager()
        }

        val numChangedKey = "key_num_changed"
    }
}
