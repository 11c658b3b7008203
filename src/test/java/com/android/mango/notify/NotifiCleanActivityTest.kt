/*
 * Runs NotifiCleanActivity against a bound NotificationService. Each test posts
 * StatusBarNotifications through the service's onNotificationPosted, opens the screen, then taps,
 * drags or swipes rows. It checks the list, the tv_num counter, the service's infoList and
 * NotificationDb. setUp empties the service's list and the database before binding, and tearDown
 * unbinds, so each test starts with nothing intercepted. Touches are replayed as MotionEvents on
 * the RecyclerView, and the main looper then runs for a second so row animations end before
 * assertions.
 */
package com.android.mango.notify

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.notify.clean.NotificationDb
import app.notify.clean.NotifySettings
import com.android.mango.ui.result.ResultActivity
import com.enjoy.wifi.king.R
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class NotifiCleanActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: ServiceController<NotificationService>
    private lateinit var activity: NotifiCleanActivity

    @Before
    fun setUp() {
        // infoList and clearAll are reached through the class rather than an instance, so that
        // state is cleared here along with every database row.
        NotificationService.clearAll()
        NotificationDb.instance.queryAll().forEach { NotificationDb.instance.delete(it.pkgName!!) }
        listOf("com.example.chat", "com.example.shop").forEach { installLauncherApp(it) }
        service = Robolectric.buildService(NotificationService::class.java).create().bind()
    }

    @After
    fun tearDown() {
        service.unbind().destroy()
    }

    /** Posts a notification from [pkg] whose tap opens the action "open.[id]"; true when it was intercepted. */
    private fun post(pkg: String, id: Int): Boolean {
        // Using id as the request code gives each PendingIntent its own identity. The action
        // "open.<id>" lets a test read which one a tap fired.
        val tap = PendingIntent.getActivity(app, id, Intent("open.$id"), 0)
        val n = Notification.Builder(app).setContentTitle("Title $id").setContentText("Text $id").setContentIntent(tap)
            .setSmallIcon(R.drawable.notification_default_small_icon).build()
        val sbn = StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, 0L)
        // The notification is first added to the shadow's active set, so post can then tell
        // whether handling it removed it.
        shadowOf(service.get()).addActiveNotification(sbn)
        service.get().onNotificationPosted(sbn)
        return service.get().activeNotifications.none { it.key == sbn.key }
    }

    private fun open() {
        activity = Robolectric.buildActivity(NotifiCleanActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun list() = activity.findViewById<RecyclerView>(R.id.recycler_view)

    private fun row(position: Int): View {
        shadowOf(Looper.getMainLooper()).idle()
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun shownCount() = activity.findViewById<TextView>(R.id.tv_num).text.toString()

    /** Drags a finger across the row at [position] by [dx] pixels, from [x], then lets go. */
    private fun drag(position: Int, x: Float, dx: Float) {
        // The vertical centre of the row, in list coordinates.
        val y = row(position).let { (it.top + it.bottom) / 2f }
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, step: Int) =
            list().dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16L, action, x + dx * step / 10, y, 0))
        send(MotionEvent.ACTION_DOWN, 0)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, 10)
        // One second of looper time lets the swipe or settle animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Starts 10 px in and drags right by 80% of the list width.
     */
    private fun swipeAway(position: Int) = drag(position, 10f, list().width * 0.8f)

    /** Runs the main looper until the screen has started the result page, and returns its intent. */
    private fun resultPage(): Intent {
        // Polls up to 10 seconds, running the looper in 100 ms slices. The result page is started
        // after delayed work, not at once.
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val started = shadowOf(app).nextStartedActivity
            if (started?.component?.className == ResultActivity::class.java.name) return started
            Thread.sleep(5)
        }
        throw AssertionError("the result page was not opened")
    }

    @Test
    fun listsTheInterceptedNotificationsThenATapASwipeAndCleanAll() {
        listOf("com.example.chat", "com.example.shop", "com.example.chat").forEachIndexed { i, pkg -> post(pkg, i + 1) }
        open()
        // On a first clean the example row heads the list and is counted.
        assertEquals(4, list().adapter!!.itemCount)
        assertEquals("4", shownCount())

        row(1).findViewById<View>(R.id.main).performClick()
        // Row 1 is notification 1. Its tap fires the PendingIntent and removes the row, so the
        // counter drops to 3.
        assertEquals("open.1", shadowOf(app).nextStartedActivity.action)
        assertEquals("3", shownCount())

        swipeAway(1)
        // After the tap, row 1 is notification 2, so swiping it leaves only id 3. The counter of 2
        // then includes the example row.
        assertEquals(listOf(3), NotificationService.infoList.map { it.id })
        assertEquals("2", shownCount())

        activity.findViewById<View>(R.id.btn_clean).performClick()
        val result = resultPage()
        assertEquals("notify_clean", result.getStringExtra("type"))
        assertTrue(result.hasExtra("value"))
        // Clean all cancels the remaining active notifications, empties infoList, ends the first
        // clean and finishes the screen.
        assertTrue(service.get().activeNotifications.isEmpty() && NotificationService.infoList.isEmpty())
        assertFalse(NotifySettings.INSTANCE.isFirstClean)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSecondTapBeforeTheListIsLaidOutAgainIsIgnored() {
        listOf("com.example.chat", "com.example.shop").forEachIndexed { i, pkg -> post(pkg, i + 1) }
        open()
        // Both row views are taken before any tap. The second click therefore lands while the list
        // is still awaiting relayout, and notification 2 survives.
        val first = row(1).findViewById<View>(R.id.main)
        val second = row(2).findViewById<View>(R.id.main)
        first.performClick()
        second.performClick()
        assertEquals(listOf(2), NotificationService.infoList.map { it.id })
    }

    @Test
    fun theListHasOneSwipeHelperAfterAResume() {
        post("com.example.chat", 1)
        open()
        // The swipe helper is an item decoration, and setup runs through resume, so a second
        // attachment would show as a count of 2.
        assertEquals(1, list().itemDecorationCount)
    }

    @Test
    fun theParticlesMeasureAtZeroSize() {
        // rpv_d_count is given as 12. measure(0, 0) passes UNSPECIFIED specs of size 0.
        val particles = ReverseParticlesView(app, Robolectric.buildAttributeSet().addAttribute(R.attr.rpv_d_count, "12").build())
        particles.measure(0, 0)
        assertEquals(0, particles.measuredWidth)
    }

    @Test
    fun anEmptyListShowsTheEmptyStateUntilANotificationArrives() {
        // With the first clean over, no example row is added, so nothing is listed.
        NotifySettings.INSTANCE.isFirstClean = false
        open()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_content).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_btn).visibility)
        assertEquals("0", shownCount())

        // The screen is already open, so the new notification reaches the list without reopening
        // it.
        post("com.example.shop", 1)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.no_content).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_btn).visibility)
        assertEquals(1, list().adapter!!.itemCount)
    }

    @Test
    fun noMoreFromAnAppKeepsItsNextNotificationsAndTheLastSwipeEndsTheClean() {
        NotifySettings.INSTANCE.isFirstClean = false
        listOf("com.example.chat", "com.example.shop", "com.example.chat").forEachIndexed { i, pkg -> post(pkg, i + 1) }
        open()

        // Dragged toward the start, a row uncovers its "no more" button.
        val menu = row(0).findViewById<View>(R.id.btn_ignore)
        // Starts 10 px from the right edge and drags left by exactly the button's width.
        drag(0, list().width - 10f, -menu.width.toFloat())
        // The row's main view sits shifted left by the button's width, leaving the button
        // uncovered.
        assertEquals(-menu.width.toFloat(), row(0).findViewById<View>(R.id.main).translationX)
        menu.performClick()
        // "No more" removes every chat row and leaves shop. The chat entry in NotificationDb is
        // unchecked, and chat's next notification is no longer intercepted, so post returns false.
        assertEquals(listOf("com.example.shop"), NotificationService.infoList.map { it.packageName })
        assertFalse(NotificationDb.instance.queryAll().first { it.pkgName == "com.example.chat" }.isChecked)
        assertFalse(post("com.example.chat", 4))

        swipeAway(0)
        // Swiping away the only remaining row finishes the clean and opens the result page.
        assertEquals("notify_clean", resultPage().getStringExtra("type"))
    }
}
