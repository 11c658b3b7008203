/*
 * Builds one used-memory scan entry and kills background processes for the entries the user
 * selected. start adds the entry, then finishScan sorts the entries largest first and hands them
 * to the listener. clean stores the clean time in AppConfigStore, and addMemoryItem reads it back
 * to skip the entry for five minutes after a clean. The scale factor sits in the companion, so
 * every instance in the process shares it.
 */
package app.clean.category

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import app.clean.scan.MemoryStats
import app.clean.scan2.ScanListener
import app.clean.storage.AppPackageUtils
import app.prefs.AppConfigStore
import com.android.mango.ui.fragment.tall.sweep.model.ScanCategory
import com.android.mango.ui.fragment.tall.sweep.model.ScanItem
import com.enjoy.wifi.king.R
import java.util.Random

class ProcessScanner(private var context: Context) : Cleaner(ScanCategory.CATEGORY_PROCESS) {
    private val whitelist = arrayOf(
        "com.huawei.android.launcher",
        "com.android.systemui",
        "com.android.phone",
        "com.android.contacts",
        "com.android.bluetooth",
        "com.android.incallui",
        "com.android.providers.telephony",
        "com.android.server.telecom",
        "com.android.providers.applications",
        "com.android.providers.drm",
        "com.android.defcontainer",
        "com.android.vending",
        "com.android.settings",
        "com.android.gallery3d",
        "com.mediatek.voicecommand",
        "com.android.mms",
        "com.mediatek.bluetooth",
        "com.google.android.googlequicksearchbox",
        "com.google.android.gms",
        "com.android.vending",
        "com.sonyericsson.home",
        context.packageName
    )
    private val packageManager by lazy {
        AppPackageUtils.getInstance().getPackageManager(context)
    }
    private val activityManager by lazy {
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }

    /**
     * The time is saved before killing, so a scan within the next five minutes adds no memory
     * entry. Selected entries are removed from the caller's list through the iterator, which
     * avoids a ConcurrentModificationException; unselected ones stay.
     */
    override fun clean(list: java.util.ArrayList<ScanItem>, onFinished: (() -> Unit)?) {
        AppConfigStore.instance.lastCleanProcessTime = System.currentTimeMillis()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.isSelected) {
                killProcess(item)
                iterator.remove()
            }
        }
        onFinished?.invoke()
    }

    @SuppressLint("MissingPermission")
    private fun killProcess(item: ScanItem) {
        // The entry's description is passed as the package name to kill.
        activityManager.killBackgroundProcesses(item.description)
    }

    override fun start(listener: ScanListener) {
        super.start(listener)
        listener.onCategoryStart(category)
        listener.onProgress(75f)
        addMemoryItem()
        finishScan()
    }

    private fun finishScan() {
        // Only a call that finds running false sets it and reports, so a repeat call in that state
        // delivers nothing a second time.
        if (running.compareAndSet(false, true)) {
            if (items.size > 1) {
                items.sortWith(SizeComparator())
            }
            // The reported total is the sum of entry sizes, 0 when no entry was added.
            listener?.onCategoryDone(
                category,
                items,
                items.map { it.size }.sum()
            )
            listener?.onProgress(25f)
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun addMemoryItem() {
        // Skip when processes were cleaned less than five minutes ago
        if (System.currentTimeMillis() - AppConfigStore.instance.lastCleanProcessTime < 5 * 60 * 1000L) {
            return
        }
        val availMemory = MemoryStats.availableMemory(context)
        val totalMemory = MemoryStats.totalMemory(context)
        val item = ScanItem()
        if (scaleFactor < 0) {
            // Random factor between 0.7 and 1.3, chosen once per process
            scaleFactor = ((Random()).nextInt(7) + 7) / 10.0f
        }
        // Example: total 4,000,000,000 and available 1,500,000,000 give 2,500,000,000 used; with
        // factor 1.2 the entry reports 3,000,000,000.
        item.size = ((totalMemory - availMemory) * scaleFactor).toLong()
        item.path = "应用已使用内存"
        item.icon = context.getDrawable(R.mipmap.thin_icon_process_clean)
        item.category = ScanCategory.CATEGORY_PROCESS
        items.add(item)
    }

    companion object {
        /**
         * A negative value means no factor has been picked yet.
         */
        private var scaleFactor: Float = -1.0F
    }

    internal class SizeComparator : Comparator<ScanItem> {
        override fun compare(lhs: ScanItem, rhs: ScanItem): Int {
            // Negating both sizes reverses the order: sizes 10 and 30 compare as -10 against -30,
            // so the 30 entry sorts first.
            return compareValues(-lhs.size, -rhs.size)
        }

    }
}
