package app.clean.scan2

import com.android.mango.ui.fragment.tall.sweep.model.ScanCategory
import com.android.mango.ui.fragment.tall.sweep.model.ScanItem

/** Keeps the total each category reports when it is done, for the scanner tests. */
class RecordingListener : ScanListener {
    /**
     * Only the last done report per category is kept; a later run of the same category overwrites
     * it.
     */
    val totals = HashMap<ScanCategory, Long>()
    override fun onCategoryDone(category: ScanCategory, scanItems: ArrayList<ScanItem>, totalSize: Long) {
        totals[category] = totalSize
    }
    override fun onCategoryStart(category: ScanCategory) {}
    override fun onCategorySize(category: ScanCategory, size: Long) {}
    override fun onProgress(progress: Float) {}
    override fun onScanPath(path: String) {}
}
