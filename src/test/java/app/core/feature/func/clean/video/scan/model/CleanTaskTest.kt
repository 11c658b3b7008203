/*
 * Tests CleanTask on the emulated external storage. load finds video files and hands them to an
 * AppListCallback together with their summed size. CaldeTorAdapter shows a row's name and
 * formatted size, and clean deletes only the entries marked checked. Both load and clean finish
 * off the calling thread, so the test waits on the callback or on the file itself.
 */
package app.core.feature.func.clean.video.scan.model

import android.os.Environment
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import app.caldetor.adapter.CaldeTorAdapter
import app.caldetor.model.AppInfo
import app.caldetor.model.AppListCallback
import app.system.helper.FormatUtils
import com.enjoy.wifi.king.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CleanTaskTest {

    private var loaded: List<AppInfo>? = null
    /**
     * Starts at -1 so that a reported total of 0 can be told apart from no report.
     */
    private var total = -1L
    private val callback = object : AppListCallback {
        override fun onListLoaded(apps: List<AppInfo>?, totalSize: Long) { loaded = apps; total = totalSize }
    }

    private fun file(path: String, bytes: Int): File =
        File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes)) }

    /**
     * Waits up to 5 seconds for the callback, idling the main looper; it stops quietly on timeout
     * and leaves a missing result to the assertions.
     */
    private fun load(task: CleanTask) {
        task.load()
        val end = System.currentTimeMillis() + 5000
        while (loaded == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun listsTheVideoFilesWithSizesAndCleansTheCheckedOnes() {
        val clip = file("Movies/clip.mp4", 300)
        // Video under another app's Android/data cache is listed too, while the text file is not.
        val cached = file("Android/data/some.app/cache/v/part.webm", 200)
        val text = file("Download/readme.txt", 50)
        val task = CleanTask(callback)
        load(task)
        val items = loaded!!.toMutableList()
        // Compared as sets, so the order of the listed files is not checked.
        assertEquals(setOf("clip.mp4" to 300L, "part.webm" to 200L), items.map { it.name to it.size }.toSet())
        assertEquals(500L, total)

        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val adapter = CaldeTorAdapter(items)
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(items[0].name, holder.getView<TextView>(R.id.tv_app_name).text.toString())
        assertEquals(FormatUtils.INSTANCE.formatSize(items[0].size), holder.getView<TextView>(R.id.tv_app_size).text.toString())

        items.first { it.path == clip.path }.checked = true
        task.clean(items)
        val end = System.currentTimeMillis() + 5000
        // clean finishes in the background, so the test polls until the clip is gone or 5 seconds
        // pass.
        while (clip.exists() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertFalse(clip.exists())
        assertTrue(cached.exists() && text.exists())
    }

    @Test
    fun emptyStorageGivesAnEmptyListAndZeroTotal() {
        load(CleanTask(callback))
        // Empty storage yields an empty list, not null, and a total of 0.
        assertEquals(emptyList<AppInfo>(), loaded)
        assertEquals(0L, total)
    }
}
