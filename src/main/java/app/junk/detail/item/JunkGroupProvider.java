/*
 * Renders the group rows of the junk list and handles two kinds of tap. A tap on the row expands
 * or collapses the group through the adapter. A tap on the check icon sets the group and every
 * child to the opposite of the group's current state, redraws the whole list and notifies the
 * SelectionListener. Its view type must match the value that JunkItemAdapter returns for JunkGroup
 * nodes.
 */
package app.junk.detail.item;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import app.system.helper.FormatUtils;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.enjoy.wifi.king.R;

import org.jetbrains.annotations.NotNull;

public class JunkGroupProvider extends BaseNodeProvider {

    public final SelectionListener listener;

    public JunkGroupProvider(SelectionListener listener) {
        this.listener = listener;
    }

    // View type of group rows.
    @Override
    public int getItemViewType() {
        // Must equal the value JunkItemAdapter.getItemType returns for a JunkGroup, or group rows
        // would not reach this provider.
        return 1;
    }

    // Layout of group rows.
    @Override
    public int getLayoutId() {
        return R.layout.item_junk_group_layout;
    }

    // Binds a group row.
    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void convert(@NotNull BaseViewHolder baseViewHolder,
            BaseNode item) {
        final JunkGroup junkGroup = (JunkGroup) item;
        baseViewHolder.setText(R.id.tv_junk_group_name, junkGroup.getName());
        // The arrow shows the current expanded state, so it is refreshed on every bind.
        if (junkGroup.isExpanded()) {
            baseViewHolder.setImageResource(R.id.iv_junk_group_arrow, R.mipmap.icon_arrow_up);
        } else {
            baseViewHolder.setImageResource(R.id.iv_junk_group_arrow, R.mipmap.icon_arrow_down);
        }
        final TextView tvGroupSize = baseViewHolder.itemView.findViewById(R.id.tv_junk_group_size);
        // Checked groups get both the checked icon and a different size text color.
        if (junkGroup.isChecked()) {
            baseViewHolder.setImageResource(R.id.iv_junk_group_checked, R.mipmap.icon_item_checked);
            tvGroupSize.setTextColor(getContext().getResources().getColor(R.color.thin_color_676DFF));
        } else {
            baseViewHolder.setImageResource(R.id.iv_junk_group_checked, R.mipmap.icon_item_un_checked);
            tvGroupSize.setTextColor(getContext().getResources().getColor(R.color.thin_color_E6000000));
        }
        tvGroupSize.setText(FormatUtils.INSTANCE.formatSize(Long.valueOf(junkGroup.getSize())));
        // Only the check icon toggles selection; a tap elsewhere on the row goes to onClick and
        // expands or collapses instead.
        baseViewHolder.itemView.findViewById(R.id.iv_junk_group_checked).setOnClickListener(v -> toggleGroup(junkGroup, v));
    }

    // Row click: collapses an expanded group, expands a collapsed one.
    @Override
    public void onClick(@NotNull BaseViewHolder holder, @NotNull View view,
            BaseNode data, int position) {
        super.onClick(holder, view, data, position);

        if (getAdapter() == null) {
            return;
        }

        final JunkGroup junkGroup = (JunkGroup) data;

        // Groups with a null or empty child list are neither expanded nor collapsed.
        if (junkGroup.getChildNode() == null) {
            return;
        }

        if (junkGroup.getChildNode().size() == 0) {
            return;
        }
        if (junkGroup.isExpanded()) {
            getAdapter().collapse(position);
        } else {
            getAdapter().expand(position);
        }
    }

    private void toggleGroup(JunkGroup junkGroup, View view) {
        if (getAdapter() == null) {
            return;
        }
        if (junkGroup.getChildNode() != null) {
            // Each child is set to the negation of the group's current state before the group
            // itself flips, so all of them end in the same state. For example, an unchecked group
            // makes every child checked, then becomes checked.
            for (BaseNode child : junkGroup.getChildNode()) {
                ((JunkDetail) child).setChecked(!junkGroup.isChecked());
            }
        }
        junkGroup.setChecked(!junkGroup.isChecked());
        // The whole list is redrawn because visible child rows changed too.
        getAdapter().notifyDataSetChanged();
        if (listener != null) listener.onSelectionChanged();
    }
}
