/*
 * Measures cache that can be reclaimed for the cache category, and clears it. start first walks
 * the app-data folders on the first storage path and records each installed package's cache
 * directory as its own item. It then queries every installed package's cache size and adds it,
 * minus that package's external item, to one shared system-cache entry. Below API level O, sizes
 * arrive later on binder threads through PackageSizeObserver, so recordSize is synchronized and
 * the running flag lets at most one path report onCategoryDone. clean deletes the selected file
 * items and asks the system to free storage for the shared entry.
 */
package app.clean.category

import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.IPackageDataObserver
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.os.Build
import android.os.Process
import android.os.storage.StorageManager
import android.text.TextUtils
import app.clean.scan2.ScanListener
import app.clean.storage.AppPackageUtils
import app.clean.storage.DrawableLoader
import app.clean.storage.FileUtils
import com.android.mango.ui.fragment.tall.sweep.model.ScanCategory
import com.android.mango.ui.fragment.tall.sweep.model.ScanItem
import com.enjoy.wifi.king.R
import java.io.File

// 缓存扫描实现，实现缓存文件扫描
class CacheScanner(
    private var context: Context
) : Cleaner(
    ScanCategory.CATEGORY_CACHE
) {

    /**
     * Built on first use, because recordSize needs it only to load app icons.
     */
    private val packageManager: PackageManager by lazy {
        AppPackageUtils.getInstance()
            .getPackageManager(context)
    }

    /**
     * When false, recordSize drops every size reported with an empty name, so no system-cache
     * entry is made.
     */
    private var showSystemEntry = true
    /**
     * When false, new items are left without an icon.
     */
    private var showIcon = true

    /**
     * A new item list is made and the running flag cleared on reset, so each scan starts empty and
     * finishes once.
     */
    override fun reset() {
        super.reset()
        items = ArrayList()
        running.set(false)
    }

    override fun start(listener: ScanListener) {
        super.start(listener)
        // External folders are scanned first so that the installed-package pass can subtract each
        // package's external item from that package's total cache size.
        listener.onCategoryStart(category)
        try {
            scanExternalCaches()
            scanInstalledPackages()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun scanInstalledPackages() {
        val pm = context.packageManager
        val packageInfos = pm.getInstalledPackages(0)

        for (i in packageInfos.indices) {
            if (cancelled.get()) return

            val info = packageInfos[i]
            // Whichever branch handles the last package must finish the category, because nothing
            // after the loop does it.
            val isLast = i == (packageInfos.size - 1)

            if (info.packageName == context.packageName) {
                // compareAndSet lets only the first finisher report. Results are sorted largest
                // first, so sizes 3, 9, 5 become 9, 5, 3.
                if (isLast && running.compareAndSet(false, true)) synchronized(this) {
                    val result: ArrayList<ScanItem> = items
                    result.sortBy { -it.size }
                    listener?.onCategoryDone(category, result, result.map { it.size }.sum())
                }
                continue
            }

            // Set once the hidden query is dispatched, so its observer finishes the category.
            var observed = false
            try {
                // The reflective size query runs only below API level O, where it is answered
                // later through the observer; from O on the sizes come from StorageStatsManager.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // getPackageSizeInfo is looked up reflectively by its String and observer
                    // parameters. Its answer arrives on the observer, not as a return value.
                    val method = PackageManager::class.java.getMethod(
                        "getPackageSizeInfo",
                        *arrayOf<Class<*>>(
                            String::class.java,
                            IPackageStatsObserver::class.java
                        )
                    )
                    method.invoke(
                        pm,
                        *arrayOf(
                            info.packageName,
                            PackageSizeObserver(isLast)
                        )
                    )
                    observed = true
                } else {
                    val stats = (context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager)
                        .queryStatsForPackage(StorageManager.UUID_DEFAULT, info.packageName, Process.myUserHandle())
                    // cacheBytes also counts the external cache, which is already the package's own item.
                    val cacheBytes = stats.cacheBytes - (items.find { it.description == info.packageName }?.size ?: 0L)
                    // The empty name sends the amount into the shared system-cache entry. For
                    // example, 12 MB of cacheBytes minus a 5 MB external item adds 7 MB there, and
                    // zero or negative remainders are skipped.
                    if (cacheBytes > 0) recordSize("", info.packageName, cacheBytes, isLast)
                }
            } catch (e: Exception) {
                // ignore
            } finally {
                // the last package finishes the category, unless its observer is still to answer
                if (isLast && !observed && running.compareAndSet(false, true)) synchronized(this) {
                    val result: ArrayList<ScanItem> = items
                    result.sortBy { -it.size }
                    listener?.onCategoryDone(category, result, result.map { it.size }.sum())
                }
            }
        }

        // This 20 plus the 80 shared out by scanExternalCaches makes 100. It is reached only when
        // no cancel check returned early.
        listener?.onProgress(20.0f)
    }

    /**
     * Each dispatched query gets its own observer, and only the observer made for the last package
     * may finish the category.
     */
    inner class PackageSizeObserver(val isLastItem: Boolean) : IPackageStatsObserver.Stub() {

        override fun onGetStatsCompleted(pStats: PackageStats?, succeeded: Boolean) {
            // A null result or a zero cache must still finish the category when it is the last,
            // because recordSize is not called in that case.
            if (pStats != null && pStats.cacheSize > 0) {
                val packageName = pStats.packageName
                recordSize("", packageName, pStats.cacheSize, isLastItem);
            } else {
                if (isLastItem && this@CacheScanner.running.compareAndSet(false, true)) synchronized(this@CacheScanner) {
                    val result: ArrayList<ScanItem> =
                        this@CacheScanner.items
                    result.sortBy { -it.size }

                    this@CacheScanner.listener?.onCategoryDone(
                        this@CacheScanner.category,
                        result,
                        result.map { it.size }.sum()
                    )
                }
            }
        }
    }

    // Observers answer on binder threads, so the items and sizes change under the scanner's lock.
    @Synchronized
    private fun recordSize(
        name: String,
        packageName: String,
        size: Long,
        isLastItem: Boolean
    ) {
        val isEmpty = TextUtils.isEmpty(name);
        // Empty names map to the shared SYSTEM_CACHE_PACK key. Any other name is a cache path and
        // is keyed by its package, so repeated sizes for one key merge into a single item.
        var itemKey: String? = if (isEmpty) {
            if (!showSystemEntry) {
                return;
            }
            SYSTEM_CACHE_PACK
        } else {
            packageName
        }

        // A matching item grows in place, and onCategorySize receives the added amount, not the
        // new total.
        for (item in this.items) {
            if (item.description == itemKey) {
                item.size += size;
                scannedSize += size;
                listener?.onCategorySize(category, size);
                if (isLastItem && this@CacheScanner.running.compareAndSet(false, true)) {
                    val result: ArrayList<ScanItem> =
                        this@CacheScanner.items
                    result.sortBy { -it.size }

                    this@CacheScanner.listener?.onCategoryDone(
                        this@CacheScanner.category,
                        result,
                        result.map { it.size }.sum()
                    )
                }
                return
            }
        }
        // New items keep the key in description, a display label in path and the cache path in
        // name. clean uses name to tell file items from the system entry.
        var item = ScanItem();
        if (isEmpty) {
            item.description = SYSTEM_CACHE_PACK
            item.path = "系统缓存"
            if (showIcon) {
                item.icon = DrawableLoader.INSTANCE.getDrawable(context, R.mipmap.thin_ic_junk_empty)
            }
        } else {
            item.description = packageName
            item.path = AppPackageUtils.getInstance().getAppName(context, packageName)
            if (showIcon) {
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                item.icon = packageInfo.applicationInfo!!.loadIcon(packageManager);
            }
        }
        item.isSelected = true
        item.size = size
        item.category = category
        item.name = name
        scannedSize += size;
        items.add(item)
        // onScanPath receives the cache path, which is empty for the system entry.
        listener?.onScanPath(name)
        listener?.onCategorySize(category, size)
        if (isLastItem && this@CacheScanner.running.compareAndSet(false, true)) {
            val result: ArrayList<ScanItem> =
                this@CacheScanner.items
            result.sortBy { -it.size }
            this@CacheScanner.listener?.onCategoryDone(
                this@CacheScanner.category,
                result,
                result.map { it.size }.sum()
            )
        }
    }

    private fun scanExternalCaches() {
        // Only the Android/data folder under the first storage path is scanned.
        val root =
            File(FileUtils.getStoragePaths(context)?.get(0), "/Android/data");
        if (!root.exists()) return
        try {
            if (root.isDirectory) {
                val dirs = root.listFiles()
                for (i in dirs.indices) {
                    if (cancelled.get()) return
                    // Each folder reports an equal share of 80, so 40 folders report 2.0 each and
                    // all folders together report 80.
                    this.listener?.onProgress(80.0f / dirs.size);
                    val dir: File = dirs[i]
                    // The app's own folder is skipped, as are folders whose package is not
                    // installed.
                    if (dir.isDirectory && !TextUtils.equals(dir.name, context.packageName)) {
                        if (AppPackageUtils.getInstance()
                                .isPackageInstalled(context, dir.name)
                        ) {
                            scanCacheDirs(dir, dir.name)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun scanCacheDirs(cacheDir: File, packageName: String) {
        val files: Array<File>? = cacheDir.listFiles()
        if (files == null) return

        for (file in files) {
            if (cancelled.get()) return
            // Only a direct child named cache is measured. Its size is recorded with isLastItem
            // false, because finishing is left to the installed-package pass.
            if (file.isDirectory && file.name == "cache" && file.length() > 0) {
                val fileSize = FileUtils.sizeOf(file);
                if (fileSize > 0) {
                    recordSize(file.absolutePath, packageName, fileSize, false);
                }
            }

        }
    }


    override fun clean(
        items: ArrayList<ScanItem>,
        callback: (() -> Unit)?
    ) {
        // An explicit iterator lets file items be removed from the passed list while it is walked.
        val it = items.iterator()
        while (it.hasNext()) {
            val item = it.next()
            if (!item.isSelected) continue
            // A non-empty name is a cache path, which is deleted and dropped from the list. An
            // empty name marks the system entry: freeStorageAndNotify is invoked reflectively with
            // Long.MAX_VALUE as the requested amount, and the entry stays in the list.
            if (!TextUtils.isEmpty(item.name)) {
                val file = File(item.name)
                FileUtils.delete(file)
                it.remove()
            } else {
                try {
                    val pm: PackageManager =
                        AppPackageUtils.getInstance()
                            .getPackageManager(context)
                    val method = pm.javaClass.getMethod(
                        "freeStorageAndNotify",
                        *arrayOf<Class<*>>(java.lang.Long.TYPE, IPackageDataObserver::class.java)
                    )
                    method.invoke(
                        pm,
                        *arrayOf<Any>(java.lang.Long.MAX_VALUE, NoopDeleteObserver())
                    )
                } catch (e: Exception) {
                }
            }
        }

        // The callback runs straight after the loop, without waiting for the freeing observer to
        // answer.
        callback?.invoke()
    }

    /**
     * Receives the result of the storage-freeing request and discards it.
     */
    inner class NoopDeleteObserver : IPackageDataObserver.Stub() {
        override fun onRemoveCompleted(packageName: String?, succeeded: Boolean) {
            // ignore
        }
    }

    companion object {
        /**
         * Key kept in description for the merged system-cache item.
         */
        const val SYSTEM_CACHE_PACK = "com.system.cache"
    }
}
