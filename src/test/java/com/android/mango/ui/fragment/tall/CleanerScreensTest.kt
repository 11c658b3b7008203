/*
 * Drives the cleaner screens over real files written to Robolectric's emulated external storage,
 * then checks which files survive and what the handed-on intents carry. file() makes the files,
 * and until() polls a condition while scans run. Screens open through ScreenFlow.start, or
 * directly through Robolectric where a test must control lifecycle steps itself. The junk and
 * short-video tests tick or untick rows through their adapters, press clean and check that only
 * the ticked files go. The WeChat and virus tests check the screens when nothing is found, when
 * risks are found, and when the screen is left early.
 */
package com.android.mango.ui.fragment.tall

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.caldetor.adapter.CaldeTorAdapter
import app.clean.category.ScanEngine
import app.junk.detail.item.JunkDetail
import app.risk.list.RiskListAdapter
import com.android.mango.ui.ScreenFlow.next
import com.android.mango.ui.ScreenFlow.start
import com.android.mango.ui.ScreenFlow.text
import com.android.mango.ui.ScreenFlow.until
import com.android.mango.ui.fragment.tall.antivirus.DuckVirusActivity
import com.android.mango.ui.fragment.tall.funct.DuckCovinActivity
import com.android.mango.ui.fragment.tall.funct.SweepYouActivity
import com.android.mango.ui.fragment.tall.funct.SweepingActivity
import com.android.mango.ui.fragment.tall.music.ui.MusicSweepActivity
import com.android.mango.ui.fragment.tall.sweep.model.ScanCategory
import com.android.mango.ui.fragment.tall.wchat.ui.WxSweepActivity
import com.enjoy.wifi.king.R
import com.android.mango.ui.home.TestPhone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CleanerScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val root: File = Environment.getExternalStorageDirectory()

    /**
     * Writes a file of the given number of zero bytes under external storage, making its parent
     * folders first. Tests later pick items out by these sizes.
     */
    private fun file(path: String, bytes: Int) =
        File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes)) }

    @Test
    fun junkCleanDeletesOnlyTheTickedItemsOfAnExpandedGroupThenReportsTheirSize() {
        // The junk scan needs a mounted primary volume, which mountStorage adds.
        TestPhone.mountStorage()
        val log = file("logs/app.log", 333)
        val tmp = file("tmp/x.tmp", 222)
        ScanEngine.instance.startScan(app)
        // Waits until the shared ScanEngine holds a 333-byte junk entry, so the sweep screen opens
        // with the log file already found.
        until { ScanEngine.instance.getScanResults()[ScanCategory.CATEGORY_JUNK]?.any { it.size == 333L } == true }
        val sweep = start(SweepYouActivity::class.java, "home")
        // The adapter is only set once the screen has its data, so the test waits for it.
        until { sweep.adapter != null }
        val adapter = sweep.adapter!!
        val details = adapter.data.filterIsInstance<JunkDetail>()
        val untick = details.single { it.size == 222L }
        // Every junk row starts ticked, including the 333-byte log.
        assertTrue(details.any { it.size == 333L } && details.all { it.isChecked })
        val position = adapter.data.indexOf(untick)
        // Creates and binds a row for the 222-byte item by hand rather than waiting for a layout
        // pass, then taps its tick to untick it.
        val row = adapter.createViewHolder(sweep.findViewById(R.id.rcv_junk), adapter.getItemViewType(position))
        adapter.bindViewHolder(row, position)
        row.itemView.findViewById<View>(R.id.iv_junk_detail_checked).performClick()

        sweep.findViewById<View>(R.id.tv_junk_clean).performClick()
        val sweeping = next()
        assertEquals(SweepingActivity::class.java.name, sweeping.component?.className)
        // The size handed to the sweeping screen is the sum of the rows still ticked: 333 for the
        // log file alone.
        assertEquals(details.filter { it.isChecked }.sumOf { it.size }, sweeping.getLongExtra("junk_size", -1))
        until { !log.exists() }
        assertTrue(tmp.exists())
        // SweepingActivity is built from the intent the sweep screen sent. It then hands on the
        // clean result carrying that same size.
        Robolectric.buildActivity(SweepingActivity::class.java, sweeping).setup()
        val result = next()
        assertEquals("clean", result.getStringExtra("type"))
        assertEquals(sweeping.getLongExtra("junk_size", -1), result.getLongExtra("value", -1))
    }

    @Test
    fun shortVideoCleanListsTheVideosFoundAndDeletesOnlyTheTickedOne() {
        val keep = file("Movies/keep.mp4", 1000)
        val clean = file("DCIM/clean.mp4", 2000)
        // A non-video file, which must not appear among the two listed videos.
        file("Download/notes.txt", 500)
        // Built without visible(), so the list can be seen to fill before the scan animation
        // plays.
        val screen = Robolectric.buildActivity(MusicSweepActivity::class.java,
            Intent(app, MusicSweepActivity::class.java)).create().start().resume()
        val list = screen.get().findViewById<RecyclerView>(R.id.rv_videos)
        val adapter = list.adapter as CaldeTorAdapter
        // the list arrives before the scan animation, which plays once the screen shows
        until { adapter.itemCount == 2 }
        screen.visible()
        // The scan layout is hidden once the animation ends.
        until { screen.get().findViewById<View>(R.id.cl_scan).visibility == View.GONE }
        assertEquals(setOf("keep.mp4", "clean.mp4"), adapter.data.map { it.name }.toSet())
        // Tapping the clean.mp4 row ticks it, while keep.mp4 stays unticked and must survive.
        list.findViewHolderForAdapterPosition(adapter.data.indexOfFirst { it.name == "clean.mp4" })!!.itemView.performClick()

        screen.get().findViewById<View>(R.id.tv_clean_video).performClick()
        assertEquals("video", next().getStringExtra("type"))
        until { !clean.exists() }
        assertTrue(keep.exists())
    }

    /** The scanner's folder lists come from data the code hides; here they name none, so nothing is found. */
    @Test
    fun weChatCleanShowsThatItsScanFoundNothing() {
        file("Tencent/MicroMsg/" + "a".repeat(32) + "/cache.bin", 500)
        val wx = start(WxSweepActivity::class.java, "battery_home")
        val button = wx.findViewById<View>(R.id.tv_clean_wx)
        // The clean button shows once the scan ends. With nothing found it carries the no-find
        // text and, like the four selection icons, takes no clicks.
        until { button.visibility == View.VISIBLE }
        assertEquals(wx.getString(R.string.no_find), text(wx, R.id.tv_clean_wx))
        assertFalse(button.isClickable)
        listOf(R.id.iv_junk_select, R.id.iv_emoji_select, R.id.iv_other_select, R.id.iv_moments_select)
            .forEach { assertFalse(wx.findViewById<View>(it).isClickable) }
        wx.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(wx.isFinishing)
    }

    @Test
    fun virusScanListsTheRisksFoundAndItsFixClearsTheClipboard() {
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // Puts text on the clipboard so that the scan reports a clipboard risk.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "card 1234"))
        val scan = start(DuckVirusActivity::class.java, "battery_home")
        until { scan.findViewById<View>(R.id.layout_risk_result).visibility == View.VISIBLE }
        val risks = scan.findViewById<RecyclerView>(R.id.rv_risk_list).adapter as RiskListAdapter
        // Two risks in this order, clipboard then unlocked, and the title formats their count as
        // "2".
        assertEquals(listOf(scan.getString(R.string.clipboard_risk_title), scan.getString(R.string.unlocked_risk_title)),
            risks.items.map { it.title })
        assertEquals(scan.getString(R.string.antivirus_risk_title, "2"), text(scan, R.id.tv_risk_title))

        scan.findViewById<View>(R.id.btn_deal_risk).performClick()
        // Dealing with the risk leaves an empty clip in place, so primaryClip is still present but
        // its text is empty.
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(DuckCovinActivity::class.java.name, next().component?.className)
    }

    @Test
    fun aVirusScanLeftBeforeItEndsStopsAtDestroy() {
        val screen = Robolectric.buildActivity(DuckVirusActivity::class.java, Intent(app, DuckVirusActivity::class.java)).setup()
        // Leaves the screen through pause, stop and destroy before the scan ends, then idles the
        // main looper for 12 seconds. The risk result still never shows, so the scan's delayed
        // steps do not run after destroy.
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        assertEquals(View.GONE, screen.get().findViewById<View>(R.id.layout_risk_result).visibility)
    }
}
