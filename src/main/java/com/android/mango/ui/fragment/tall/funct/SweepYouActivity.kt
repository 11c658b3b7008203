/*
 * Shows the results of a junk scan as a grouped, checkable list and hands the user's choice to the
 * cleaning screen. The activity registers with ScanEngine as a scan listener in onCreate. When
 * onResults arrives, updateSizeViews marks every scanned item selected and totals their sizes, and
 * showResultList turns the result map into JunkGroup nodes with JunkDetail children for
 * JunkItemAdapter. Checkbox changes come back through onSelectionChanged, which keeps junkSize
 * equal to the checked total. startClean writes unchecked rows back into the engine's results as
 * deselected, matching groups to categories by display name and rows to items by path, then opens
 * SweepingActivity.
 */
package com.android.mango.ui.fragment.tall.funct

import com.chad.library.adapter.base.entity.node.BaseNode
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ui.BaseActivity
import app.clean.category.ScanEngine
import app.clean.scan2.ScanCallback
import app.feature.core.umeng.UmengEventManager
import app.junk.detail.item.JunkDetail
import app.junk.detail.item.JunkGroup
import app.junk.detail.item.JunkItemAdapter
import app.junk.detail.item.SelectionListener
import app.system.helper.FormatUtils
import app.system.helper.StatusBarUtils
import app.widget.toast.ToastUtils
import com.android.mango.ui.fragment.tall.sweep.model.ScanCategory
import com.android.mango.ui.fragment.tall.sweep.model.ScanItem
import com.enjoy.wifi.king.R

class SweepYouActivity : BaseActivity(), ScanCallback, SelectionListener, View.OnClickListener {

    /**
     * Size to clean: first the full scan total from onResults, then the sum of checked rows from
     * onSelectionChanged. startClean goes on, and passes it as junk_size, only when it is
     * non-zero.
     */
    var junkSize = 0L
    lateinit var tvJunkSizeUnit: TextView
    lateinit var tvJunkSize: TextView
    var adapter: JunkItemAdapter? = null
    lateinit var tvClean: TextView

    override fun getLayoutId(): Int = R.layout.sweep_activity_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#FF7557"), true)

        UmengEventManager.instance.trackPageView("clean", intent?.getStringExtra("page_source") ?: "")

        initViews()

        // Registered after initViews, because onResults writes into the lateinit text views that
        // initViews binds.
        ScanEngine.instance.addListener(this)
    }

    fun initViews() {
        tvJunkSize = findViewById(R.id.tv_junk_size)
        tvJunkSizeUnit = findViewById(R.id.tv_junk_unit)
        tvClean = findViewById(R.id.tv_junk_clean)
        tvClean.setOnClickListener(this)
        // The back icon and the clean button both go through onClick, which tells them apart by
        // view id.
        findViewById<ImageView>(R.id.tv_junk_back).setOnClickListener(this)
    }

    override fun onScanPath(path: String) {
    }

    override fun onTotalSize(size: Long) {
    }

    override fun onResults(resultMap: HashMap<ScanCategory, ArrayList<ScanItem>>) {
        // updateSizeViews runs before the list is built, so every item starts selected and
        // junkSize holds the full total.
        junkSize = updateSizeViews(tvJunkSize, tvJunkSizeUnit, tvClean)
        // With nothing found, no list is shown: the cleaning screen opens with can_exit false and
        // junk_size 0, and this screen closes.
        if (junkSize == 0L) {
            val intent = Intent(this, SweepingActivity::class.java)
            intent.putExtra("can_exit", false)
            intent.putExtra("junk_size", 0L)
            startActivity(intent)
            finish()
        } else {
            showResultList(resultMap)
        }
    }

    fun showResultList(resultMap: HashMap<ScanCategory, ArrayList<ScanItem>>) {
        val groups: ArrayList<Any> = ArrayList()
        // One JunkGroup per category key, in the map's iteration order. A category with a null or
        // empty list still gets a group with no children and size 0.
        for (category in resultMap.keys) {
            val categoryItems: ArrayList<ScanItem>? = resultMap.get(category)
            val children = ArrayList<BaseNode>()
            if (categoryItems != null && !categoryItems.isEmpty()) {
                for (entry in categoryItems) {
                    val detail = JunkDetail()
                    detail.icon = entry.icon
                    detail.name = entry.path
                    detail.size = entry.size
                    detail.isChecked = entry.isSelected
                    children.add(detail)
                }
            }
            val group = JunkGroup()
            group.children = children
            // Every category other than cache, process and junk gets the APK label. startClean
            // compares group names with these same string resources to find each group's category
            // again.
            group.name = if (category == ScanCategory.CATEGORY_CACHE) getString(R.string.junk_cache)
            else if (category == ScanCategory.CATEGORY_PROCESS) getString(R.string.junk_memory)
            else if (category == ScanCategory.CATEGORY_JUNK) getString(R.string.junk_file)
            else getString(R.string.junk_apk_file)
            group.isChecked = false
            // A group opens expanded only if every item in it is selected. One unselected item
            // collapses it, and a null or empty list leaves it expanded.
            var isExpanded = true
            if (categoryItems != null) {
                for (item in categoryItems) {
                    if (!item.isSelected) {
                        isExpanded = false
                    }
                }
            }
            group.isExpanded = isExpanded
            // Sum of the category's item sizes; for example, items of 2 and 3 give a group size of
            // 5.
            var groupSize = 0L
            if (categoryItems != null) {
                for (item in categoryItems) {
                    groupSize += item.size
                }
            }
            group.size = groupSize
            group.isChecked = false
            groups.add(group)
        }
        val recyclerView = findViewById<RecyclerView>(R.id.rcv_junk)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // A new adapter is made on each call. This activity, which implements SelectionListener,
        // is passed in.
        adapter = JunkItemAdapter(this)
        adapter!!.updateItems(groups)
        recyclerView.adapter = adapter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_junk_clean -> {
                startClean()
            }
            R.id.tv_junk_back -> finish()
        }
    }

    /**
     * 去清理
     */
    fun startClean() {
        // Only a non-zero checked total starts cleaning; otherwise a toast asks the user to choose
        // junk.
        if (junkSize != 0L) {
            adapter?.data?.forEach {
                // Every group is walked, expanded or not, and its unchecked details are copied
                // back to the engine as deselected items.
                if (it is JunkGroup) {
                    // Looks up the engine's list for the category whose label matches this group's
                    // name.
                    val resultMap = ScanEngine.instance.getScanResults()
                    val items = if (it.name == getString(R.string.junk_cache)) {
                        resultMap.get(ScanCategory.CATEGORY_CACHE)
                    } else if (it.name == getString(R.string.junk_memory)) {
                        resultMap.get(ScanCategory.CATEGORY_PROCESS)
                    } else if (it.name == getString(R.string.junk_file)) {
                        resultMap.get(ScanCategory.CATEGORY_JUNK)
                    } else {
                        resultMap.get(ScanCategory.CATEGORY_APK)
                    }
                    if (items == null) return
                    // For each unchecked row, every engine item with the same path is set
                    // deselected. Checked rows leave the engine's items untouched.
                    it.childNode?.forEach { subItem ->
                        if (subItem is JunkDetail && !subItem.isChecked) {
                            items.forEach { scanItem ->
                                if (scanItem.path == subItem.name) {
                                    scanItem.isSelected = false
                                }
                            }
                        }
                    }
                }
            }
            // Called once, after every group has been written back.
            ScanEngine.instance.refreshCategoryResults()
            val intent = Intent(this, SweepingActivity::class.java)
            intent.putExtra("junk_size", junkSize)
            // can_exit true lets the back key close the cleaning screen.
            intent.putExtra("can_exit", true)
            startActivity(intent)
            finish()
        } else ToastUtils.makeText(this, "请选择要清理的垃圾").show()
    }

    override fun onCategorySizeChanged(category: ScanCategory, size: Long) {
    }

    override fun onProgress(progress: Float) {
    }

    override fun onSelectionChanged() {
        // Reset, then summed over the checked JunkDetail rows of all groups. For example, checked
        // rows of 4 and 6 give 10, and the button shows 10 formatted.
        junkSize = 0L
        adapter?.data?.forEach {
            if (it is JunkGroup) {
                it.childNode?.forEach { subItem ->
                    if (subItem is JunkDetail && subItem.isChecked) {
                        junkSize += subItem.size
                    }
                }
            }
        }
        tvClean.text = getString(
            R.string.junk_do_clean_with_size,
            FormatUtils.INSTANCE.formatSize(junkSize),
        )
    }

    override fun onCategorySize(category: ScanCategory, size: Long) {
    }

    /**
     * Sums every item across all categories of the engine's results and marks each item selected
     * as it goes, so the whole scan starts chosen. The first element of splitSize goes to the
     * number view and the second to the unit view. The clean button shows the formatted total.
     */
    fun updateSizeViews(sizeText: TextView, sizeUnit: TextView, cleanText: TextView): Long {
        var totalSize: Long = 0
        for (entry in ScanEngine.instance.getScanResults().entries) {
            for (item in entry.value) {
                totalSize += item.size
                if (!item.isSelected) {
                    item.isSelected = true
                }
            }
        }
        val splitSizeArr = FormatUtils.INSTANCE.splitSize(totalSize)
        sizeText.text = splitSizeArr[0]
        sizeUnit.text = splitSizeArr[1]
        cleanText.text =
            getString(R.string.junk_do_clean_with_size, FormatUtils.INSTANCE.formatSize(totalSize))
        return totalSize
    }
}
