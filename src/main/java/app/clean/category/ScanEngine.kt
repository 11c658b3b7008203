/*
 * Runs a device cleanup scan through one shared instance. startScan clears the counters, builds
 * three scanners and starts each on its own coroutine, all reporting into a single ScanListener.
 * That listener keeps running sizes, progress and the finished item lists per category, and
 * forwards every update to the registered ScanCallbacks through the Handler. Once four categories
 * report done, listeners receive the full result map and the scanning flag clears.
 * refreshCategoryResults later passes each stored list back to the matching scanner's clean, and
 * addListener hands stored results to a listener that joins after such a scan.
 */
package app.clean.category

import android.content.Context
import android.os.Handler
import app.clean.scan2.ScanCallback
import app.clean.scan2.ScanListener
import com.android.mango.ui.fragment.tall.sweep.model.ScanCategory
import com.android.mango.ui.fragment.tall.sweep.model.ScanItem
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ScanEngine {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ScanEngine() }
    }

    /**
     * The no-argument Handler binds to the Looper of whichever thread first reads instance, so
     * every listener callback runs on that thread, and that thread must have a Looper.
     */
    private val handler: Handler = Handler()
    private val listeners = CopyOnWriteArrayList<ScanCallback>()
    private val tasks = ArrayList<Cleaner>()
    private val scanning: AtomicBoolean = AtomicBoolean(false)
    private var processSize = 0L
    private var cacheSize = 0L
    private var junkSize = 0L
    private var totalSize = 0L
    private var apkSize = 0L
    private var progress = 0f
    private var categoryItems = HashMap<ScanCategory, ArrayList<ScanItem>>()

    @Synchronized
    fun getScanResults(): HashMap<ScanCategory, ArrayList<ScanItem>> = categoryItems

    @OptIn(DelicateCoroutinesApi::class)
    fun startScan(context: Context) {
        GlobalScope.launch {
            synchronized(tasks) {
                tasks.clear()
                // A new scan counts its sizes and progress from zero.
                processSize = 0L
                cacheSize = 0L
                junkSize = 0L
                apkSize = 0L
                totalSize = 0L
                progress = 0f
                // Marks a scan as running so that addListener holds back results until all
                // categories report done again.
                scanning.compareAndSet(false, true)
                tasks.addAll(
                    listOf(
                        CacheScanner(context),
                        ProcessScanner(context),
                        OtherCategoryCleaner(context)
                    )
                )
                // Each scanner gets its own coroutine, so the three run at the same time while
                // this lock is held only long enough to launch them.
                for (task in tasks) {
                    GlobalScope.launch {
                        task.start(scanProgressListener)
                    }
                }
            }

        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    fun refreshCategoryResults() {
        GlobalScope.launch {
            synchronized(tasks) {
                for (task in tasks) {
                    when (task) {
                        is CacheScanner -> {
                            // The continue skips this scanner when its category has no stored
                            // items yet, rather than cleaning with an empty list.
                            task.clean(
                                categoryItems[ScanCategory.CATEGORY_CACHE] ?: continue, null
                            )
                        }

                        is ProcessScanner -> {
                            task.clean(
                                categoryItems[ScanCategory.CATEGORY_PROCESS] ?: continue, null
                            )
                        }

                        is OtherCategoryCleaner -> {
                            // This one scanner is handed the junk and apk lists in two separate
                            // clean calls, and each is skipped if absent.
                            categoryItems[ScanCategory.CATEGORY_JUNK]?.let {
                                task.clean(it, null)
                            }
                            categoryItems[ScanCategory.CATEGORY_APK]?.let {
                                task.clean(it, null)
                            }
                        }
                    }
                }
            }
        }
    }

    fun addListener(listener: ScanCallback) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            // A listener that joins late gets results at once only when no scan is running and a
            // full set is stored; otherwise it waits for onResults from the listener below.
            if (!scanning.get() && hasAllCategories()) listener.onResults(categoryItems)
        }
    }


    // True once cache, process, junk and apk results are all present
    fun hasAllCategories() = categoryItems.size == 4

    private val scanProgressListener = object : ScanListener {
        // Counts onCategoryDone calls across all scanners and is reset at four, so the next scan
        // counts from zero.
        val finishedCount = AtomicInteger(0)
        override fun onScanPath(path: String) {
            handler.post {
                for (listener in listeners) listener.onScanPath(path)
            }
        }

        override fun onCategoryStart(category: ScanCategory) {}

        // Synchronized, as the scanners report from their own threads at the same time.
        @Synchronized
        override fun onCategorySize(category: ScanCategory, size: Long) {
            // Each category keeps its running sum.
            val curSize = when (category) {
                ScanCategory.CATEGORY_CACHE -> {
                    cacheSize += size
                    cacheSize
                }

                ScanCategory.CATEGORY_PROCESS -> {
                    processSize += size
                    processSize
                }

                ScanCategory.CATEGORY_APK -> {
                    apkSize += size
                    apkSize
                }

                ScanCategory.CATEGORY_JUNK -> {
                    junkSize += size
                    junkSize
                }
                else -> 0L
            }
            // The total grows for every report: cache 100 then junk 50 gives totalSize 150, while
            // the junk listeners see 50. A category outside the four still adds to the total but
            // reports a category size of 0.
            totalSize += size
            handler.post {
                for (listener in listeners) listener.onTotalSize(totalSize)
                for (listener in listeners) listener.onCategorySizeChanged(category, curSize)
            }
        }

        override fun onProgress(delta: Float) {
            handler.post {
                // The sum is only changed on the Handler's thread, so progress reports from
                // concurrent scanners are applied one at a time.
                progress += delta
                for (listener in listeners) listener.onProgress(progress)
            }
        }

        override fun onCategoryDone(
            category: ScanCategory,
            items: ArrayList<ScanItem>,
            size: Long
        ) {
            handler.post {
                // Stored on the Handler's thread; a repeated report for the same category replaces
                // the earlier list but still raises finishedCount.
                categoryItems[category] = items
                for (listener in listeners) listener.onCategorySize(category, size)
                // All four categories finished: report completion and reset for the next scan
                if (finishedCount.incrementAndGet() == 4) {
                    for (listener in listeners) listener.onProgress(400F)
                    for (listener in listeners) listener.onResults(categoryItems)
                    scanning.compareAndSet(true, false)
                    finishedCount.set(0)
                }
            }
        }
    }
}
