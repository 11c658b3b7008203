/*
 * Drives JunkScanner and ApkScanner directly on a temporary folder, feeding them entries by hand
 * instead of through a directory walk. accept or collect files each entry into the scanner's
 * lists, and scan then reports the category total to a RecordingListener.
 */
package app.clean.scan2

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.android.mango.ui.fragment.tall.sweep.model.ScanCategory
import com.android.mango.ui.fragment.tall.sweep.model.ScanItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class JunkAndApkScannerTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val context: Context = RuntimeEnvironment.getApplication()
    private val listener = RecordingListener()

    /**
     * Every helper file is 10 bytes, which the expected totals below add up.
     */
    private fun file(path: String) = File(folder.root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(10)) }

    private fun names(items: List<ScanItem>) = items.map { File(it.name).name }

    @Test
    fun junkScannerSortsLogTempLostFilesAndEmptyFolders() {
        val junk = JunkScanner(context, listener)
        for (f in listOf("a.LOG", "b.tmp", "c.temp", "dalvik-cache/d.dex", "LOST.DIR/123", "LOST.DIR/abc", "e.TMP", "f.txt")) {
            // accept returns false for each of these files, matched or not; the matching ones are
            // still filed into the scanner's lists.
            assertFalse(junk.accept(file(f), true))
        }
        listOf("empty", "DCIM", "parent/child").forEach { File(folder.root, it).mkdirs() }
        listOf("empty", "DCIM", "parent", "parent/child").forEach { junk.accept(File(folder.root, it), false) }

        assertEquals(listOf("a.LOG"), names(junk.logFiles))
        assertEquals(listOf("b.tmp", "c.temp", "d.dex"), names(junk.tempFiles))
        assertEquals(listOf("123"), names(junk.invalidFiles))
        // an ignored name and a folder holding a folder are not empty folders; empty ones count 1 KB
        assertEquals(listOf("empty" to 1024L, "child" to 1024L), junk.emptyDirs.map { File(it.name).name to it.size })
        junk.scan()
        // Four items, one for each filled list: log, temp, lost and empty folders.
        assertEquals(4, junk.items.size)
        // One 10-byte log, three 10-byte temp files, one 10-byte lost file and two empty folders
        // at 1024 each.
        assertEquals(10L + 30 + 10 + 2048, listener.totals[ScanCategory.CATEGORY_JUNK])
    }

    @Test
    fun apkScannerKeepsApkFilesThatParseAsPackages() {
        val apks = ApkScanner(context, listener)
        // A copy of the build's packaged resources is used so the file parses as a package; the
        // upper-case extension is still accepted.
        val good = File("target/resources.ap_").copyTo(File(folder.root, "good.APK"))
        val broken = file("broken.apk")
        assertTrue(apks.accept(good, true))
        assertFalse(apks.accept(file("x.apk.txt"), true))
        assertFalse(apks.accept(File(folder.root, "dir.apk").apply { mkdirs() }, false))

        // collect drops the 10-byte broken.apk because it does not parse, leaving only the good
        // file, named by its path and described by its package name.
        listOf(good, broken).forEach { apks.collect(it, true) }
        assertEquals(listOf(good.path to "com.enjoy.wifi.king"), apks.items.map { it.name to it.description })
        apks.scan()
        assertEquals(good.length(), listener.totals[ScanCategory.CATEGORY_APK])
    }
}
