/*
 * Checks that DirectoryScanner, built with a maximum depth of 5, walks a temporary tree from depth
 * 0 and hands each entry it reaches to its FileScanner observers through collect, in walk order.
 */
package app.clean.scan

import org.robolectric.RuntimeEnvironment
import app.clean.scan2.FileScanner
import app.clean.scan2.RecordingListener
import com.android.mango.ui.fragment.tall.sweep.model.ScanItem
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DirectoryScannerTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun walkEntersFoldersOnlyBelowMaxDepth() {
        val root = folder.root
        File(root, "d1/d2/d3/d4/d5").mkdirs()
        File(root, "d1/d2/d3/d4/d5/deep.log").writeText("x")
        File(root, "d1/d2/d3/d4/in4.log").writeText("x")
        val seen = ArrayList<String>()
        val scanner = DirectoryScanner(RuntimeEnvironment.getApplication(), 5)
        scanner.listener = RecordingListener()
        scanner.addObserver(object : FileScanner {
            // accept returning false does not keep collect from seeing an entry, so the recorder
            // sees folders and files alike.
            override fun accept(file: File, isFile: Boolean) = false
            override fun collect(file: File, isFile: Boolean) { seen.add(file.relativeTo(root).path) }
            override fun toItem(file: File): ScanItem? = null
            override fun scan() {}
            override fun start() {}
        })
        // The walk runs synchronously here, since seen is checked straight after without waiting.
        scanner.scanDirectory(0, root.path)
        // d5 sits at depth 5: it is neither handed to the scanners nor entered
        assertEquals(listOf("d1", "d1/d2", "d1/d2/d3", "d1/d2/d3/d4", "d1/d2/d3/d4/in4.log"), seen)
    }
}
