package app.core.feature.func.clean.video.scan.model

import android.os.Environment
import app.caldetor.model.AppInfo
import app.caldetor.model.AppListCallback
import app.clean.storage.FileUtils
import java.io.File
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Short-video clean: lists the video files on external storage and deletes the checked ones. */
class CleanTask(private val callback: AppListCallback) {

    /** Walks external storage off the main thread; the list and its total size come back on Main. */
    fun load() {
        GlobalScope.launch(Dispatchers.IO) {
            val videos = ArrayList<AppInfo>()
            // Every file under external storage is visited, and a video is judged by its file name
            // alone, never by its contents.
            Environment.getExternalStorageDirectory().walkTopDown().filter { it.isFile && isVideo(it) }.forEach {
                videos.add(AppInfo().apply { name = it.name; path = it.absolutePath; size = it.length() })
            }
            val total = videos.sumOf { it.size }
            withContext(Dispatchers.Main) { callback.onListLoaded(videos, total) }
        }
    }

    /**
     * An unknown extension gives a null type, which counts as not a video.
     */
    private fun isVideo(file: File): Boolean =
        URLConnection.guessContentTypeFromName(file.name)?.startsWith("video/") == true

    /** Deletes the files of the checked entries. */
    fun clean(items: MutableList<AppInfo>) {
        // The paths are taken before the coroutine starts, so later changes to the checked flags
        // don't affect this delete.
        val paths = items.filter { it.checked }.map { it.path }
        GlobalScope.launch(Dispatchers.IO) { paths.forEach { FileUtils.deletePath(it) } }
    }
}
