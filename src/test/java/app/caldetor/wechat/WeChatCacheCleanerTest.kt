/*
 * Robolectric tests of WeChatCacheCleaner on files written under the emulated external storage: an
 * empty scan, how account folders are found, the file walk and size sum, and that each clean
 * method deletes only its own list's checked non-title files. The listener records each list by
 * category and every total, noting whether the total came on the main thread. scan starts
 * refreshCache and idles the main looper so results posted there arrive before the asserts;
 * waitUntil polls for deletions that finish after the clean call returns.
 */
package app.caldetor.wechat

import android.os.Environment
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WeChatCacheCleanerTest {

    private val reports = HashMap<String, ArrayList<WxItemBean>>()
    private val totals = ArrayList<Long>()
    private var onMain = false
    private val listener = object : WxScanListener {
        override fun onJunkReady(junkFiles: ArrayList<WxItemBean>) { reports["junk"] = junkFiles }
        override fun onMomentsReady(momentsFiles: ArrayList<WxItemBean>) { reports["moments"] = momentsFiles }
        override fun onEmojiReady(emojiFiles: ArrayList<WxItemBean>) { reports["emoji"] = emojiFiles }
        override fun onOtherReady(otherFiles: ArrayList<WxItemBean>) { reports["other"] = otherFiles }
        override fun onTotalSizeChanged(bytes: Long) { totals.add(bytes); onMain = Looper.myLooper() == Looper.getMainLooper() }
    }

    /**
     * Parent folders are created first; the default 10 bytes gives each file a known size.
     */
    private fun file(path: String, bytes: Int = 10): File =
        File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes)) }

    private fun scan(): WeChatCacheCleaner {
        val cleaner = WeChatCacheCleaner(listener)
        cleaner.refreshCache()
        shadowOf(Looper.getMainLooper()).idle()
        return cleaner
    }

    private fun waitUntil(done: () -> Boolean) {
        // Polls every 10 ms and gives up after 5 s without failing; the assertions after it catch
        // a timeout.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    @Test
    fun scanReportsFourEmptyListsAndZeroTotalOnTheMainThreadWhenNoWeChatFolderHoldsFiles() {
        // A file outside any WeChat folder, which must not be counted.
        file("Download/notes.bin", 500)
        scan()
        assertEquals(setOf("junk", "emoji", "other", "moments"), reports.keys)
        reports.values.forEach { assertTrue(it.isEmpty()) }
        // Exactly one total is reported, and it is 0.
        assertEquals(listOf(0L), totals)
        assertTrue(onMain)
    }

    @Test
    fun accountFoldersAreTheThirtyTwoCharacterNamesUnderEitherRoot() {
        // Only 32-character names count: the 31-character folder is ignored, and a, present under
        // both roots, appears once in the set.
        val a = "a".repeat(32)
        val b = "b".repeat(32)
        File(Environment.getExternalStorageDirectory(), "Tencent/MicroMsg/$a").mkdirs()
        File(Environment.getExternalStorageDirectory(), "Tencent/MicroMsg/" + "c".repeat(31)).mkdirs()
        File(Environment.getExternalStorageDirectory(), "Android/data/com.tencent.mm/MicroMsg/$b").mkdirs()
        File(Environment.getExternalStorageDirectory(), "Android/data/com.tencent.mm/MicroMsg/$a").mkdirs()
        val cleaner = WeChatCacheCleaner(listener)
        assertEquals(setOf(a, b), ReflectionHelpers.getField<HashSet<String>>(cleaner, "accountDirNames"))
    }

    @Test
    fun walkGivesEveryFileBelowAPathAndNothingForAMissingOne() {
        val cleaner = WeChatCacheCleaner(listener)
        file("Tencent/MicroMsg/x/a.tmp", 3)
        file("Tencent/MicroMsg/x/y/z/b.tmp", 4)
        val root = Environment.getExternalStorageDirectory().toString()
        val found = ArrayList<WxItemBean>()
        // walkFiles reaches files at any depth, here x/a.tmp and x/y/z/b.tmp, and calls back
        // nothing for a missing path.
        with(cleaner) {
            "$root/Tencent/MicroMsg".walkFiles { found.add(WxItemBean(1, it, it.length(), 0)) }
            "$root/Tencent/none".walkFiles { found.add(WxItemBean(1, it, it.length(), 0)) }
        }
        assertEquals(setOf("a.tmp", "b.tmp"), found.map { it.file.name }.toSet())
        // 3 + 4 bytes make 7; an empty list sums to 0.
        assertEquals(7L, cleaner.sumSize(found))
        assertEquals(0L, cleaner.sumSize(ArrayList()))
    }

    @Test
    fun eachCleanDeletesTheCheckedNonTitleFilesOfItsOwnListOnly() {
        // Each scanned list gets three entries; the title entry and the unchecked entry must
        // survive, and the third, left at the constructor defaults, is the one a clean deletes.
        val cleaner = scan()
        val files = HashMap<String, List<File>>()
        reports.forEach { (name, list) ->
            val title = file("wx/$name/title")
            val unchecked = file("wx/$name/unchecked")
            val checked = file("wx/$name/checked")
            list.add(WxItemBean(1, title, 10, 0, null, true, 0, true))
            list.add(WxItemBean(1, unchecked, 10, 0, null, false, 0, false))
            list.add(WxItemBean(1, checked, 10, 0))
            files[name] = listOf(title, unchecked, checked)
        }
        // A linked map runs the cleans in a fixed order, so each step can check that earlier lists
        // stay cleaned and later ones untouched.
        val cleans = linkedMapOf<String, () -> Unit>("junk" to cleaner::cleanJunk, "emoji" to cleaner::cleanEmoji,
            "other" to cleaner::cleanOther, "moments" to cleaner::cleanMoments)
        val cleaned = HashSet<String>()
        cleans.forEach { (name, clean) ->
            clean()
            cleaned.add(name)
            // Waits for this list's deletable file to go before checking every list.
            waitUntil { !files[name]!![2].exists() }
            files.forEach { (list, f) ->
                assertTrue(f[0].exists() && f[1].exists())
                // After cleaning junk, only junk's third file is gone; emoji, other and moments
                // keep theirs until their own turn.
                assertEquals(list !in cleaned, f[2].exists())
            }
        }
    }
}
