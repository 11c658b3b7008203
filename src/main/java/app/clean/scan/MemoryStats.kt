/*
 * Both getters share one helper that asks the activity system service for a memory snapshot.
 */
package app.clean.scan

import android.app.ActivityManager
import android.content.Context

/**
 * The device's memory figures in bytes, read from ActivityManager.
 */
object MemoryStats {
    fun availableMemory(context: Context): Long = memoryInfo(context).availMem

    fun totalMemory(context: Context): Long = memoryInfo(context).totalMem

    /**
     * Each call fills a new MemoryInfo, so availableMemory and totalMemory read separate
     * snapshots.
     */
    private fun memoryInfo(context: Context) = ActivityManager.MemoryInfo().also {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
    }
}
