/*
 * Tests NotificationService as a bound notification listener working with the store and its
 * process-wide lists. installLauncherApp registers packages with the shadow package manager so
 * that the service can resolve their labels and icons. setUp empties the lists and the store,
 * makes one package the default SMS app and installs seven apps. post() copies what the system
 * does, so a notification the service cancels shows up as a missing active key.
 * cleanerNotification() reads the notification posted under id 104, which is the cleaner's own.
 */
package com.android.mango.notify

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import android.text.SpannableString
import android.widget.FrameLayout
import app.notify.clean.NotificationDb
import app.notify.clean.NotifySettings
import com.enjoy.wifi.king.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowTelephony

/** Installs [pkg] as an app with a launcher activity. */
internal fun installLauncherApp(pkg: String) {
    val spm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    spm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
    // A package only counts as a launcher app if it resolves ACTION_MAIN with CATEGORY_LAUNCHER.
    // nonLocalizedLabel supplies the label "App <pkg>" without needing any resources.
    spm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ResolveInfo().apply {
        nonLocalizedLabel = "App $pkg"
        activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = ApplicationInfo().apply { packageName = pkg } }
    })
}

@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ServiceController<NotificationService>
    private val active = ArrayList<StatusBarNotification>()

    @Before
    fun setUp() {
        // The store and the lists are process-wide singletons: start each test from empty ones.
        NotificationService.clearAll()
        NotificationDb.instance.queryAll().forEach { NotificationDb.instance.delete(it.pkgName!!) }
        // Makes com.example.sms the default SMS app, whose notifications the service is expected
        // to leave in place.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms")
        listOf("com.example.chat", "com.example.shop", "com.example.news", "com.example.game", "com.example.mail",
            "com.whatsapp", "com.example.sms").forEach { installLauncherApp(it) }
        // Bound as the system binds a notification listener.
        controller = Robolectric.buildService(NotificationService::class.java).create().bind()
    }

    @After
    fun tearDown() {
        controller.unbind().destroy()
    }

    /** Posts a notification from [pkg] as the system does: it becomes active, then the listener hears of it. */
    private fun post(pkg: String, id: Int, flags: Int = 0, title: CharSequence = "Title $id"): StatusBarNotification {
        val n = Notification.Builder(app).setContentTitle(title).setContentText("Text of $pkg")
            .setSmallIcon(R.drawable.notification_default_small_icon).build()
        // The extra flags are ORed in, so the flags the builder set are kept.
        n.flags = n.flags or flags
        val sbn = StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, System.currentTimeMillis())
        shadowOf(controller.get()).addActiveNotification(sbn)
        active.add(sbn)
        controller.get().onNotificationPosted(sbn)
        return sbn
    }

    private fun activeKeys() = controller.get().activeNotifications.map { it.key }

    private fun cleanerNotification() =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(104)

    @Test
    fun interceptsACheckedAppsNotificationAndShowsTheCleanerNotification() {
        val sbn = post("com.example.chat", 7)

        // The notification was cancelled from the active set, it was recorded with its package and
        // title, and its package heads the recent list.
        assertTrue(sbn.key !in activeKeys())
        assertEquals(listOf("com.example.chat"), NotificationService.infoList.map { it.packageName })
        assertEquals("Title 7", NotificationService.infoList[0].title)
        // the app's own icon, whatever kind of drawable it is
        assertNotNull(NotificationService.infoList[0].icon)
        assertEquals(listOf("com.example.chat"), NotificationService.recentPackages)

        val cleaner = cleanerNotification()
        // FLAG_ONGOING_EVENT keeps the user from swiping the cleaner notification away.
        assertTrue(cleaner.flags and Notification.FLAG_ONGOING_EVENT != 0)
        // A tap on the notification's view opens the notification cleaner's screen.
        val view = cleaner.contentView.apply(app, FrameLayout(app))
        view.findViewById<android.view.View>(R.id.root_view).performClick()
        // Idling the main looper lets the click start the activity before the next started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("com.android.mango.notify.NotifiCleanActivity", opened.component!!.className)
        assertEquals("notify_push", opened.getStringExtra("page_source"))

        // "Clean all" empties the lists.
        NotificationService.cancelAllNotifications()
        assertTrue(NotificationService.infoList.isEmpty() && NotificationService.recentPackages.isEmpty())
    }

    @Test
    fun keepsAStyledTitle() {
        // The title is compared with a plain String, so a styled title is stored as its text.
        post("com.example.chat", 7, title = SpannableString("Styled title"))
        assertEquals("Styled title", NotificationService.infoList[0].title)
    }

    @Test
    fun keepsTheSameIdFromTwoApps() {
        post("com.example.chat", 1)
        // Each app's notification has its own key even though the ids match, so both are kept in
        // the order they were posted.
        post("com.example.shop", 1)
        assertEquals(listOf("com.example.chat", "com.example.shop"), NotificationService.infoList.map { it.packageName })
    }

    @Test
    fun keepsTheFourMostRecentPackagesNewestFirst() {
        listOf("com.example.chat", "com.example.shop", "com.example.news", "com.example.game", "com.example.mail")
            .forEachIndexed { i, pkg -> post(pkg, i) }
        // Five packages were posted but only four are kept, newest first, so chat, the oldest, has
        // dropped out.
        assertEquals(listOf("com.example.mail", "com.example.game", "com.example.news", "com.example.shop"),
            NotificationService.recentPackages)
        // Posting news again moves it to the front and does not add it twice. infoList still
        // records every notification, which makes six.
        post("com.example.news", 10)
        assertEquals(listOf("com.example.news", "com.example.mail", "com.example.game", "com.example.shop"),
            NotificationService.recentPackages)
        assertEquals(6, NotificationService.infoList.size)
    }

    @Test
    fun leavesUncheckedOngoingAndUnclearableNotifications() {
        // Covers apps unchecked by default (com.whatsapp and the default SMS app) and a checked
        // app's ongoing and no-clear notifications. None of them is cancelled or recorded.
        val kept = listOf(
            post("com.whatsapp", 1),
            post("com.example.sms", 2),
            post("com.example.chat", 3, Notification.FLAG_ONGOING_EVENT),
            post("com.example.chat", 4, Notification.FLAG_NO_CLEAR))
        assertEquals(kept.map { it.key }, activeKeys())
        assertTrue(NotificationService.infoList.isEmpty())
        // With nothing intercepted, no cleaner notification is posted.
        assertEquals(null, cleanerNotification())
    }

    @Test
    fun cancelsNothingWithTheCleanerSwitchedOff() {
        // With the feature switch off, a checked app's notification stays active and is not
        // recorded.
        NotifySettings.INSTANCE.isEnabled = false
        val sbn = post("com.example.chat", 5)
        assertEquals(listOf(sbn.key), activeKeys())
        assertTrue(NotificationService.infoList.isEmpty())
    }
}
