/*
 * Tests how JunkItemAdapter keeps group and detail check marks in step. updateItems lays out each
 * JunkGroup followed by its JunkDetail children. Clicking a detail's check updates its group,
 * clicking a group's check sets all its details, and each click runs the callback passed to the
 * constructor.
 */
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
    private val parent = FrameLayout(RuntimeEnvironment.getApplication())

    /**
     * Creates and binds a fresh holder for the row, then clicks the view, so the listener set
     * during binding handles the click.
     */
    private fun JunkItemAdapter.click(position: Int, id: Int) {
        val holder = createViewHolder(parent, getItemViewType(position))
        bindViewHolder(holder, position)
        holder.itemView.findViewById<View>(id).performClick()
    }

    @Test
    fun groupAndDetailSelectionFollowEachOther() {
        val details = List(2) { JunkDetail().apply { isChecked = true; name = "d$it" } }
        val group = JunkGroup().apply { children = ArrayList<BaseNode>(details); isChecked = true; name = "g" }
        var changes = 0
        val adapter = JunkItemAdapter { changes++ }
        adapter.updateItems(arrayListOf(group))
        // One group row plus its two detail rows.
        assertEquals(3, adapter.data.size)
        fun click(position: Int, id: Int) = adapter.click(position, id)

        click(1, R.id.iv_junk_detail_checked)
        assertFalse(group.isChecked)
        click(1, R.id.iv_junk_detail_checked)
        assertTrue(group.isChecked)
        // Clicking the checked group unchecks it and both of its details.
        click(0, R.id.iv_junk_group_checked)
        assertEquals(listOf(false, false, false), listOf(group.isChecked) + details.map { it.isChecked })
        // One callback for each of the three clicks.
        assertEquals(3, changes)
    }

    @Test
    fun checkingTheLastUncheckedDetailChecksItsGroupWhileAnotherGroupHasUncheckedDetails() {
        val first = JunkGroup().apply { children = arrayListOf<BaseNode>(JunkDetail().apply { isChecked = true }, JunkDetail()) }
        val second = JunkGroup().apply { children = arrayListOf<BaseNode>(JunkDetail()) }
        val adapter = JunkItemAdapter {}
        adapter.updateItems(arrayListOf(first, second))
        // Two group rows and three detail rows; position 2 is the first group's unchecked detail,
        // so checking it checks the first group even though the second group stays unchecked.
        assertEquals(5, adapter.data.size)
        adapter.click(2, R.id.iv_junk_detail_checked)
        assertTrue(first.isChecked)
    }
}
