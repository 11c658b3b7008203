/*
 * Exercises the clean-up scan on Robolectric's emulated external storage. Tests write real files
 * under the storage root, then run either the shared ScanEngine.instance or one scanner on its
 * own, and check what each category reports. An engine run reports through a ScanCallback and ends
 * off the test thread, so the helpers pump the main looper until onResults arrives or a file is
 * deleted. CacheScanner and OtherCategoryCleaner are also started directly with a
 * RecordingListener, whose totals hold the size each category gave on finishing.
 */
package app.clean.category

import android.app.ActivityManager
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import org.robolectric.RuntimeEnvironment
import app.clean.scan2.RecordingListener
import app.clean.scan2.ScanCallback
import com.android.mango.ui.fragment.tall.sweep.model.ScanCategory
import com.android.mango.notify.installLauncherApp
import com.android.mango.ui.fragment.tall.sweep.model.ScanItem
import com.android.mango.ui.home.TestPhone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScanEngineTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val root: File = Environment.getExternalStorageDirectory()

    /**
     * Creates any missing parent folders, then writes that many zero bytes, so the file's length
     * is exactly the size a scanner should report; file("tmp/x.tmp", 200) yields a 200-byte file.
     */
    private fun file(path: String, bytes: Int) =
        File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes)) }

    /**
     * Polls done every 10 ms and idles the main looper each round so callbacks queued on it run;
     * check throws IllegalStateException "timed out" after 20 seconds instead of letting the test
     * hang.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Runs one engine scan; gives the last running size each category reported and the last total. */
    private fun scan(): Pair<Map<ScanCategory, Long>, Long> {
        val sizes = HashMap<ScanCategory, Long>()
        var total = 0L
        var done = false
        // Keeps only the latest value per category and the latest total, so the map ends with each
        // category's final running size; onResults is used only as the finish signal.
        ScanEngine.instance.addListener(object : ScanCallback {
            override fun onResults(results0: HashMap<ScanCategory, ArrayList<ScanItem>>) { done = true }
            override fun onTotalSize(totalSize: Long) { total = totalSize }
            override fun onCategorySizeChanged(category: ScanCategory, size: Long) { sizes[category] = size }
            override fun onProgress(progress: Float) {}
            override fun onCategorySize(category: ScanCategory, size: Long) {}
            override fun onScanPath(path: String) {}
        })
        // an earlier finished scan hands its results to a new listener at once
        done = false
        ScanEngine.instance.startScan(context)
        waitUntil { done }
        return sizes to total
    }

    /** The emulated external storage is the phone's primary volume, as StorageManager lists it. */
    @Before
    fun mountStorage() = TestPhone.mountStorage()

    @Test
    fun scanReportsEachCategoryAndCleanDeletesOnlySelectedItems() {
        // The package is installed so the scan has an app to which it can attribute the
        // Android/data cache folder.
        val pkg = "com.example.cached"
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        val cache = file("Android/data/$pkg/cache/img.bin", 1000)
        val log = file("logs/app.log", 300)
        val tmp = file("tmp/x.tmp", 200)
        val empty = File(root, "empty").apply { mkdirs() }
        // A copy of the build's packaged resources is used because the APK category keeps only
        // files that parse as packages.
        val apk = File("target/resources.ap_").copyTo(File(root, "app.apk"))
        shadowOf(context.getSystemService(ActivityManager::class.java)).setMemoryInfo(
            ActivityManager.MemoryInfo().apply { totalMem = 4000; availMem = 1000 })

        var results: HashMap<ScanCategory, ArrayList<ScanItem>>? = null
        var total = 0L
        val engine = ScanEngine.instance
        engine.addListener(object : ScanCallback {
            override fun onResults(results0: HashMap<ScanCategory, ArrayList<ScanItem>>) { results = results0 }
            override fun onTotalSize(totalSize: Long) { total = totalSize }
            override fun onCategorySizeChanged(category: ScanCategory, size: Long) {}
            override fun onProgress(progress: Float) {}
            override fun onCategorySize(category: ScanCategory, size: Long) {}
            override fun onScanPath(path: String) {}
        })
        // an earlier finished scan hands its results to a new listener at once
        results = null
        engine.startScan(context)
        waitUntil { results != null }

        val found = results!!
        // The cache item is named after the package's cache folder, not the file inside it, and
        // carries that file's 1000 bytes.
        assertEquals(listOf(cache.parent to 1000L), found[ScanCategory.CATEGORY_CACHE]!!.map { it.name to it.size })
        // Junk comes back as one item per group, with the group label in path and the group's
        // summed size; the empty folder counts as 1024.
        assertEquals(mapOf("日志文件" to 300L, "临时文件" to 200L, "空文件夹" to 1024L),
            found[ScanCategory.CATEGORY_JUNK]!!.associate { it.path to it.size })
        assertEquals(listOf(apk.path to apk.length()), found[ScanCategory.CATEGORY_APK]!!.map { it.name to it.size })
        // used memory 3000 times a factor of 0.7 to 1.3
        assertTrue(found[ScanCategory.CATEGORY_PROCESS]!!.single().size in 2100L..3900L)
        // The expected total is 1000 + 300 + 200 + 1024 = 2524 plus the APK length, so the process
        // item, about 3000 here, is not part of it.
        assertEquals(1000 + 300 + 200 + 1024 + apk.length(), total)

        found[ScanCategory.CATEGORY_JUNK]!!.first { it.path == "日志文件" }.isSelected = false
        engine.refreshCategoryResults()
        // The log group is deselected above; the APK's removal is taken as the sign that cleaning
        // has run, after which the cache file, temp file and empty folder must be gone and the log
        // kept.
        waitUntil { !apk.exists() }
        assertFalse(cache.exists() || tmp.exists() || empty.exists())
        assertTrue(log.exists())
    }

    @Test
    fun unreadableOrEmptyStorageEndsEachCategoryWithZero() {
        // With the root unreadable, both scanners must still report each of their categories as
        // done with 0; no waiting follows, so start must report before it returns.
        root.setReadable(false)
        val listener = RecordingListener()
        CacheScanner(context).start(listener)
        OtherCategoryCleaner(context).start(listener)
        root.setReadable(true)
        assertEquals(mapOf(ScanCategory.CATEGORY_CACHE to 0L, ScanCategory.CATEGORY_JUNK to 0L,
            ScanCategory.CATEGORY_APK to 0L), listener.totals)
    }

    @Test
    fun eachCategorySizeReportIsTheRunningSumOfThatCategory() {
        file("logs/app.log", 300)
        file("tmp/x.tmp", 200)
        // onCategorySizeChanged carries a running sum, ending at 300 + 200 = 500 once both junk
        // files are counted.
        assertEquals(500L, scan().first[ScanCategory.CATEGORY_JUNK])
    }

    @Test
    fun aSecondScanCountsItsTotalFromZero() {
        file("logs/app.log", 300)
        // Both scans must report 300; a total carried over from the first run would make the
        // second 600.
        assertEquals(listOf(300L, 300L), List(2) { scan().second })
    }

    @Test
    fun cacheScanAddsEachPackagesInternalCacheFromStorageStats() {
        val pkg = "com.example.cached"
        installLauncherApp(pkg)
        file("Android/data/$pkg/cache/img.bin", 1000)
        // StorageStats report 1700 cache bytes for the package on the default volume; expecting
        // 1700 rather than 2700 shows the 1000-byte file on disk is not added on top.
        shadowOf(context.getSystemService(StorageStatsManager::class.java)).addStorageStats(StorageManager.UUID_DEFAULT,
            pkg, Process.myUserHandle(), StorageStats().apply { cacheBytes = 1700 })
        val listener = RecordingListener()
        CacheScanner(context).start(listener)
        assertEquals(1700L, listener.totals[ScanCategory.CATEGORY_CACHE])
    }

    @Test
    fun aSecondCacheScanOnTheSameScannerReportsOnlyItsOwnItems() {
        val pkg = "com.example.cached"
        installLauncherApp(pkg)
        file("Android/data/$pkg/cache/img.bin", 1000)
        val scanner = CacheScanner(context)
        val listener = RecordingListener()
        scanner.start(listener)
        // Totals are cleared so the next value comes only from the second run, which must be 1000,
        // not the 2000 it would be if the first run's items were kept.
        listener.totals.clear()
        scanner.start(listener)
        assertEquals(1000L, listener.totals[ScanCategory.CATEGORY_CACHE])
    }
}
