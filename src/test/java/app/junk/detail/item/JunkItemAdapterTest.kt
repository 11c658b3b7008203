package app.junk.detail.item

import android.view.View
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import com.chad.library.adapter.base.entity.node.BaseNode
import com.enjoy.wifi.king.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JunkItemAdapterTest {

    @Test
    fun groupAndDetailSelectionFollowEachOther() {
        val details = List(2) { JunkDetail().apply { isChecked = true; name = "d$it" } }
        val group = JunkGroup().apply { children = ArrayList<BaseNode>(details); isChecked = true; name = "g" }
        var changes = 0
        val adapter = JunkItemAdapter { changes++ }
        adapter.updateItems(arrayListOf(group))
        assertEquals(3, adapter.data.size)
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        fun click(position: Int, id: Int) {
            val holder = adapter.createViewHolder(parent, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            holder.itemView.findViewById<View>(id).performClick()
        }

        click(1, R.id.iv_junk_detail_checked)
        assertFalse(group.isChecked)
        click(1, R.id.iv_junk_detail_checked)
        assertTrue(group.isChecked)
        click(0, R.id.iv_junk_group_checked)
        assertEquals(listOf(false, false, false), listOf(group.isChecked) + details.map { it.isChecked })
        assertEquals(3, changes)
    }
}
