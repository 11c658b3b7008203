/*
 * Finds WeChat cache files on external storage, sorts them into four lists, and deletes the
 * checked entries of a list on request. Construction first collects 32-character account folder
 * names under three known roots. refreshCache then decodes an embedded JSON config into four path
 * lists and walks each path in turn, in one coroutine on the main dispatcher, expanding any
 * "xxxxxx" segment once per account name. Each scan appends WxItemBean entries to its list, adds
 * file sizes to a shared total and hands the list to the WxScanListener; the grand total is
 * reported last. The clean methods delete from those same lists in background coroutines, so they
 * act on whatever the last scan left there.
 */
package app.caldetor.wechat

import android.os.Environment
import android.util.Base64
import app.clean.storage.FileUtils
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** WeChat cache scanner and cleaner */
class WeChatCacheCleaner(private val callback: WxScanListener?) {

    private val tag = "WxHelper"
    /**
     * Roots, relative to external storage, that collectAccountDirs searches for account folders;
     * each is appended directly to the storage path, so the leading "/" is needed.
     */
    private val wechatDirs = arrayOf(
        "/Android/data/com.tencent.mm/MicroMsg",
        "/Tencent/MicroMsg", "/tencent/MicroMsg"
    )

    /**
     * Type codes passed as the first WxItemBean argument, one for each list that a scan fills.
     */
    private val junkType = 3
    private val momentsType = 2
    private val otherType = 1
    private val emojiType = 3

    /**
     * Running byte total shared by all four scans; refreshCache resets it to 0 before a pass and
     * reports it once every scan has finished.
     */
    private var totalSize = 0L
    /**
     * Each list is handed to the listener by reference, so the listener holds the same object that
     * the clean methods later delete from and that refreshCache clears.
     */
    private val junkFiles = ArrayList<WxItemBean>()
    private val emojiFiles = ArrayList<WxItemBean>()
    private val otherFiles = ArrayList<WxItemBean>()
    private val momentsFiles = ArrayList<WxItemBean>()

    /**
     * A set, so a name found under more than one root is kept once; the same 32-character folder
     * under two roots still gives a single expansion of each placeholder path.
     */
    private val accountDirNames = HashSet<String>()

    /**
     * Account names must exist before any refresh so that placeholder paths can be expanded;
     * folders created later are picked up only by calling collectAccountDirs again, which adds
     * names and never removes them.
     */
    init { collectAccountDirs() }

    /** Scan the emoji directory */
    private fun scanEmojiDir(dirName: String?) {
        // A null or empty name still reports the list, so the listener gets its emoji notification
        // on every path.
        if (dirName.isNullOrEmpty()) {
            callback?.onEmojiReady(emojiFiles)
            return
        }
        val rootPath = Environment.getExternalStorageDirectory().toString() + "/" + dirName

        // With accounts A and B, a path "p/xxxxxx/q" is walked as "p/A/q" and "p/B/q". With no
        // collected accounts the placeholder path is walked literally, and walkFiles returns
        // nothing if that path does not exist.
        if (rootPath.contains("xxxxxx") && accountDirNames.isNotEmpty()) {
            // The third WxItemBean field is the file size, and the fourth is lastModified divided
            // by 86400000, which gives whole days since the epoch: 172800000 ms gives 2.
            accountDirNames.forEach { name ->
                rootPath.replace("xxxxxx", name).walkFiles { file ->
                    val wxItemBean = WxItemBean(emojiType, file, file.length(),
                        file.lastModified() / 86400000)
                    totalSize += file.length()
                    emojiFiles.add(wxItemBean)
                }
            }
        } else {
            rootPath.walkFiles { file ->
                val wxItemBean = WxItemBean(emojiType, file, file.length(),
                    file.lastModified() / 86400000)
                totalSize += file.length()
                emojiFiles.add(wxItemBean)
            }
        }
        // Called once, after all account expansions, with totalSize already including these files.
        callback?.onEmojiReady(emojiFiles)
    }

    /** Scan other directories */
    private fun scanOtherDirs(otherNames: ArrayList<String>?) {
        // Null and empty lists are treated alike: the just-cleared list is reported unchanged.
        if (otherNames == null || otherNames.size == 0) {
            callback?.onOtherReady(otherFiles)
            return
        }
        otherNames.forEach {
            val rootPath = Environment.getExternalStorageDirectory().toString() + "/" + it
            // The check is made on the configured name, and the replacement is then applied to the
            // joined path.
            if (it.contains("xxxxxx") && accountDirNames.isNotEmpty()) {
                accountDirNames.forEach { name ->
                    rootPath.replace("xxxxxx", name).walkFiles { file ->
                        val wxItemBean = WxItemBean(otherType, file, file.length(),
                            file.lastModified() / 86400000)
                        totalSize += file.length()
                        otherFiles.add(wxItemBean)
                    }
                }
            } else {
                rootPath.walkFiles { file ->
                    val wxItemBean = WxItemBean(otherType, file, file.length(),
                        file.lastModified() / 86400000)
                    totalSize += file.length()
                    otherFiles.add(wxItemBean)
                }
            }
        }
        // Reported once after all configured names, not once per name.
        callback?.onOtherReady(otherFiles)
    }

    /** Scan moments directories */
    private fun scanMomentsDirs(dirNames: ArrayList<String>?) {
        // As with the other scans, every path ends in the moments callback, even when nothing is
        // configured.
        if (dirNames == null || dirNames.size == 0) {
            callback?.onMomentsReady(momentsFiles)
            return
        }
        dirNames.forEach {
            val rootPath = Environment.getExternalStorageDirectory().toString() + "/" + it
            if (it.contains("xxxxxx") && accountDirNames.isNotEmpty()) {
                accountDirNames.forEach { name ->
                    rootPath.replace("xxxxxx", name).walkFiles { file ->
                        val wxItemBean = WxItemBean(momentsType, file, file.length(),
                            file.lastModified() / 86400000)
                        totalSize += file.length()
                        momentsFiles.add(wxItemBean)
                    }
                }
            } else {
                rootPath.walkFiles { file ->
                    val wxItemBean = WxItemBean(momentsType, file, file.length(),
                        file.lastModified() / 86400000)
                    totalSize += file.length()
                    momentsFiles.add(wxItemBean)
                }
            }
        }
        // Reported after every configured directory and account expansion has been walked.
        callback?.onMomentsReady(momentsFiles)
    }

    /** Scan junk directories */
    private fun scanJunkDirs(dirNames: ArrayList<String>?) {
        // Null or empty input still produces the junk notification, with an empty list.
        if (dirNames == null || dirNames.size == 0) {
            callback?.onJunkReady(junkFiles)
            return
        }
        dirNames.forEach {
            val rootPath = Environment.getExternalStorageDirectory().toString() + "/" + it
            if (it.contains("xxxxxx") && accountDirNames.isNotEmpty()) {
                accountDirNames.forEach { name ->
                    rootPath.replace("xxxxxx", name).walkFiles { file ->
                        val wxItemBean = WxItemBean(junkType, file, file.length(),
                            file.lastModified() / 86400000)
                        totalSize += file.length()
                        junkFiles.add(wxItemBean)
                    }
                }
            } else {
                rootPath.walkFiles { file ->
                    val wxItemBean = WxItemBean(junkType, file, file.length(),
                        file.lastModified() / 86400000)
                    totalSize += file.length()
                    junkFiles.add(wxItemBean)
                }
            }
        }
        // Junk results arrive first because refreshCache runs this scan before the others.
        callback?.onJunkReady(junkFiles)
    }

    /** Refresh cache lists */
    fun refreshCache() {
        // Decoding and parsing run on the caller's thread, before any coroutine starts.
        val config = loadConfig()
        // When the config fails to load, lists and totals from an earlier pass are left as they
        // were, and only a 0 total is reported.
        if (config == null) {
            callback?.onTotalSizeChanged(0)
            return
        }
        totalSize = 0
        junkFiles.clear()
        emojiFiles.clear()
        otherFiles.clear()
        momentsFiles.clear()

        // The four scans run one after another in a single coroutine on the main dispatcher.
        // Callbacks therefore arrive in the order junk, emoji, other, moments, then total, and the
        // file walking also happens on that thread.
        GlobalScope.launch(Dispatchers.Main) {
            scanJunkDirs(config.audioNames)
            // Only the first entry of docNames is scanned for emoji.
            scanEmojiDir(config.docNames?.get(0))
            scanOtherDirs(config.photoNames)
            scanMomentsDirs(config.videoNames)
            callback?.onTotalSizeChanged(totalSize)
        }
    }

    /** Collect account directory names */
    fun collectAccountDirs() {
        // Only direct children of each existing root are inspected, and only names exactly 32
        // characters long are kept; plain files pass the check as well as folders.
        wechatDirs.forEach {
            val accountDir = File(Environment.getExternalStorageDirectory().toString() + "/" + it)
            if (accountDir.exists() && accountDir.isDirectory) {
                // listFiles returns null for an unreadable directory, and such a root is then
                // skipped.
                accountDir.listFiles()?.forEach { file ->
                    if (file.name.length == 32) {
                        accountDirNames.add(file.name)
                    }
                }
            }
        }
    }

    /** Clear moments cache (the list reported by onMomentsReady) */
    fun cleanMoments() {
        // Runs on the default dispatcher; entries stay in momentsFiles after deletion until the
        // next refreshCache rebuilds the list.
        GlobalScope.launch { deleteListedFiles(momentsFiles) }
    }

    /** Clear junk cache (the list reported by onJunkReady) */
    fun cleanJunk() {
        // Same rule as cleanMoments, applied to junkFiles.
        GlobalScope.launch { deleteListedFiles(junkFiles) }
    }

    /** Clear emoji cache (the list reported by onEmojiReady) */
    fun cleanEmoji() {
        // Same rule as cleanMoments, applied to emojiFiles.
        GlobalScope.launch { deleteListedFiles(emojiFiles) }
    }

    /** Clear other cache (the list reported by onOtherReady) */
    fun cleanOther() {
        // Same rule as cleanMoments, applied to otherFiles.
        GlobalScope.launch { deleteListedFiles(otherFiles) }
    }

    /** Calculate total size */
    fun sumSize(files: ArrayList<WxItemBean>): Long {
        var size = 0L
        // Counts every entry whatever its title or checked flags; sizes 100 and 250 give 350.
        files.forEach { size += it.size }
        return size
    }

    /** Delete the checked, non-title files of the list */
    private fun deleteListedFiles(files: ArrayList<WxItemBean>) {
        // An entry is deleted only when it is checked and is not a title; all other entries are
        // left alone.
        files.forEach { item ->
            if (!item.isTitleFlag && item.isCheckedFlag) {
                FileUtils.delete(item.file)
            }
        }
    }

    /** Walk files with callback */
    fun String.walkFiles(callback: (File) -> Unit) {
        // A missing path yields nothing, a regular file yields itself, and a directory recurses
        // into each child by absolute path. Example: a folder holding files a and b and an empty
        // subfolder calls back twice.
        val dir = File(this)
        if (!dir.exists()) return
        if (dir.isDirectory) {
            // An empty directory, or one whose listing returns null, adds nothing.
            dir.listFiles()?.forEach { file ->
                file.absolutePath.walkFiles(callback)
            }
        } else {
            callback.invoke(File(this))
        }
    }

    /** Load directory configuration from embedded Base64 data */
    fun loadConfig(): WxNameLists? {
        // Any exception during decoding or parsing, such as malformed Base64 or JSON, is printed
        // and turned into null, which refreshCache reports as a 0 total.
        return try {
            // The embedded text is split across two literals that are joined before decoding with
            // NO_WRAP, and the bytes are then read as UTF-8.
            val content = String(
                Base64.decode(
                    "e" + "w0KICAgICJ3eF9qdW5rIjogWw0KICAgICAgICAiL1RlbmNlbnQvTWljcm9Nc2cvLnRtcCIsDQogICAgICAgICIvVGVuY2VudC9NaWNyb01zZy9DRE5UZW1wIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL0NoZWNrUmVzVXBkYXRlIiwNCiAgICAgICAgIi9BbmRyb2lkL2RhdGEvY29tLnRlbmNlbnQubW0vTWljcm9Nc2cvY3Jhc2giLA0KICAgICAgICAiL1RlbmNlbnQvTWljcm9Nc2cvY3Jhc2giLA0KICAgICAgICAiL1RlbmNlbnQvTWljcm9Nc2cvbG9jYWxsb2ciLA0KICAgICAgICAiL0FuZHJvaWQvZGF0YS9jb20udGVuY2VudC5tbS9NaWNyb01zZy94bG9nIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL3hsb2ciLA0KICAgICAgICAiL1RlbmNlbnQvTWljcm9Nc2cvaGFuZGxlciIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL01pY3JvTXNnL3d4YW5ld2ZpbGVzIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL3NwbHRyYWNlIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL3Z1c2VyaWNvbiIsDQogICAgICAgICIvVGVuY2VudC9NaWNyb01zZy94eHh4eHgvYml6bXNnIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL3h4eHh4eC9mYXZvcml0ZSIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL01pY3JvTXNnL3h4eHh4eC9mYXZvcml0ZSIsDQogICAgICAgICIvVGVuY2VudC9NaWNyb01zZy94eHh4eHgvb3BlbmFwaSIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL01pY3JvTXNnL3h4eHh4eC9vcGVuYXBpIiwNCiAgICAgICAgIi9BbmRyb2lkL2RhdGEvY29tLnRlbmNlbnQubW0vY2FjaGUveHh4eHh4L29wZW5hcGlfY2FjaGUiLA0KICAgICAgICAiL0FuZHJvaWQvZGF0YS9jb20udGVuY2VudC5tbS9NaWNyb01zZy9jYXJkIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL3dhbGxldCIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL01pY3JvTXNnL3dhbGxldCIsDQogICAgICAgICIvVGVuY2VudC9NaWNyb01zZy9DYWNoZSIsDQogICAgICAgICIvVGVuY2VudC9NaWNyb01zZy9kaXNrY2FjaGUiLA0KICAgICAgICAiL1RlbmNlbnQvTWljcm9Nc2cvRmFpbE1zZ0ZpbGVDYWNoZSIsDQogICAgICAgICIvVGVuY2VudC9NaWNyb01zZy9XZWJ2aWV3Q2FjaGUiLA0KICAgICAgICAiL0FuZHJvaWQvZGF0YS9jb20udGVuY2VudC5tbS9maWxlcy9WaWRlb0NhY2hlIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL1dlYnZpZXdDYWNoZSIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL01pY3JvTXNnL3d4YWNhY2hlIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL3d4YWNhY2hlIg0KICAgIF0sDQogICAgImNhY2hlX2Vtb2ppIjogWw0KICAgICAgICAiL0FuZHJvaWQvZGF0YS9jb20udGVuY2VudC5tbS9NaWNyb01zZy94eHh4eHgvZW1vamkiDQogICAgXSwNCiAgICAib3RoZXJfY2FjaGUiOiBbDQogICAgICAgICIvVGVuY2VudC9NaWNyb01zZy9zbnNfYWRfbGFuZGluZ3BhZ2VzIiwNCiAgICAgICAgIi9BbmRyb2lkL2RhdGEvY29tLnRlbmNlbnQubW0vY2FjaGUvc25zX2FkX2xhbmRpbmdwYWdlcyIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL01pY3JvTXNnL3h4eHh4eC9pbWFnZSIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL01pY3JvTXNnL3d4YWZpbGVzLyIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL2NhY2hlL3h4eHh4eC9maW5kZXIvaW1hZ2UiLA0KICAgICAgICAiL1RlbmNlbnQvTWljcm9Nc2cveHh4eHh4L2ZpbmRlci9pbWFnZSIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL2NhY2hlL3h4eHh4eC9maW5kZXIvdmlkZW8iLA0KICAgICAgICAiL1RlbmNlbnQvTWljcm9Nc2cveHh4eHh4L2ZpbmRlci92aWRlbyIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL2NhY2hlL3h4eHh4eC9maW5kZXIvdG1wIiwNCiAgICAgICAgIi9UZW5jZW50L01pY3JvTXNnL3h4eHh4eC9maW5kZXIvdG1wIg0KICAgIF0sDQogICAgImZyaWVuZF9jYWNoZSI6IFsNCiAgICAgICAgIi9BbmRyb2lkL2RhdGEvY29tLnRlbmNlbnQubW0vTWljcm9Nc2cveHh4eHh4L3NucyIsDQogICAgICAgICIvQW5kcm9pZC9kYXRhL2NvbS50ZW5jZW50Lm1tL2NhY2hlL3h4eHh4eC9zbnMiLA0KICAgICAgICAiL1RlbmNlbnQvTWljcm9Nc2cveHh4eHh4L3NucyINCiAgICBdDQp"
                        + "9",
                    Base64.NO_WRAP
                ), Charsets.UTF_8
            )
            // Gson maps the decoded JSON onto WxNameLists. Its audioNames, docNames, photoNames
            // and videoNames lists then feed the junk, emoji, other and moments scans.
            Gson().fromJson(content, WxNameLists::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

}
