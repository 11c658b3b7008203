/*
 * Base for one item type inside a BaseProviderMultiAdapter. Subclasses supply the view type,
 * layout and binding, while this class inflates a holder from the layout and offers empty bind and
 * click hooks to override. The owning adapter is held weakly through setAdapter, so getAdapter
 * returns null before that call or once the adapter is collected. Header and footer position lists
 * are created on first access and handed out as the same mutable lists.
 */
package ui.adapter.base

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import android.view.LayoutInflater

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.lang.ref.WeakReference

/**
 * base adapter item
 */
abstract class BaseItemAdapter<T> {

    private var adapterRef: WeakReference<BaseProviderMultiAdapter<T>>? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * Created without locking, so first access should come from a single thread.
     */
    private val headerPositions by lazy(LazyThreadSafetyMode.NONE) {
        ArrayList<Int>()
    }
    private val footerPositions by lazy(LazyThreadSafetyMode.NONE) {
        ArrayList<Int>()
    }

    abstract fun getItemType(): Int

    open fun getAdapter(): BaseProviderMultiAdapter<T>? {
        return adapterRef?.get()
    }

    fun getHeaderPositionList() = headerPositions

    fun getFooterPositionList() = footerPositions

    fun setAdapter(adapter: BaseProviderMultiAdapter<T>) {
        adapterRef = WeakReference(adapter)
    }

    @LayoutRes
    abstract fun getLayoutResId(): Int

    open fun onViewAttached(holder: BaseViewHolder) {
    }

    open fun onViewDetached(holder: BaseViewHolder) {
    }

    abstract fun convert(holder: BaseViewHolder, data: T)

    open fun convertPayloads(helper: BaseViewHolder, item: T, payloads: List<Any>) {
    }

    open fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Inflates with attachToRoot false so the parent's layout params apply while the view is
        // left for the caller to attach.
        return BaseViewHolder(LayoutInflater.from(parent.context).inflate(getLayoutResId(), parent, false))
    }

    open fun onBindItemPosition(viewHolder: BaseViewHolder, position: Int) {
    }

    open fun onItemChildClick(helper: BaseViewHolder, view: View, data: T, position: Int) {

    }

    open fun onItemClickHandled(helper: BaseViewHolder, view: View, data: T, position: Int): Boolean {
        return false
    }

    open fun onItemChildLongClick(helper: BaseViewHolder, view: View, data: T, position: Int) {

    }

    open fun onItemChildLongClickHandled(helper: BaseViewHolder, view: View, data: T, position: Int): Boolean {
        return false
    }
}
