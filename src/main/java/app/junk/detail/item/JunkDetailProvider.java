package app.junk.detail.item;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;

import android.annotation.SuppressLint;
import android.view.View;

import app.system.helper.FormatUtils;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.enjoy.wifi.king.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JunkDetailProvider extends BaseNodeProvider {

    public final SelectionListener listener;

    public JunkDetailProvider(SelectionListener listener) {
        this.listener = listener;
    }

    // View type of detail rows.
    @Override
    public int getItemViewType() {
        // Must match the value the adapter returns for JunkDetail nodes.
        return 2;
    }

    // Layout of detail rows.
    @Override
    public int getLayoutId() {
        return R.layout.item_junk_detail_group;
    }

    // Binds a detail row.
    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void convert(@NotNull BaseViewHolder baseViewHolder,
            BaseNode item) {
        JunkDetail junkDetail = (JunkDetail) item;
        baseViewHolder.setImageDrawable(R.id.iv_junk_detail, junkDetail.getIcon());
        baseViewHolder.setText(R.id.tv_junk_detail_name, junkDetail.getName());
        baseViewHolder.setText(R.id.tv_junk_detail_size, FormatUtils.INSTANCE.formatSize(Long.valueOf(junkDetail.getSize())));
        if (junkDetail.isChecked()) {
            baseViewHolder.setImageResource(R.id.iv_junk_detail_checked, R.mipmap.icon_item_checked);
        } else {
            baseViewHolder.setImageResource(R.id.iv_junk_detail_checked, R.mipmap.icon_item_un_checked);
        }
        baseViewHolder.itemView.findViewById(R.id.iv_junk_detail_checked).setOnClickListener(v -> toggleDetail(junkDetail, v));
    }

    /**
     * Flips one detail, then sets the owning group from whether all its details agree with it.
     */
    private void toggleDetail(JunkDetail junkDetail, View view) {
        if (getAdapter() == null) {
            return;
        }

        junkDetail.setChecked(!junkDetail.isChecked());
        JunkGroup group = null;

        // Finds the owning group and whether its other details now share this detail's state.
        boolean allChildChecked = junkDetail.isChecked();
        // The owning group's row comes before its details, so only its own details are compared;
        // details of other groups do not affect the result.
        for (BaseNode item : getAdapter().getData()) {
            if (item instanceof JunkGroup) {
                final JunkGroup group0 = (JunkGroup) item;
                final List<BaseNode> children = group0.getChildNode();
                if (children != null && children.contains(junkDetail)) {
                    group = group0;
                }
            }

            if (item instanceof JunkDetail && item != junkDetail && group != null && group.getChildNode().contains(item)) {
                // One disagreeing row makes the flag false for the rest of the loop.
                allChildChecked = allChildChecked && junkDetail.isChecked() == ((JunkDetail) item).isChecked();
            }
        }

        // A detail with no owning group found changes only its own state.
        if (group != null) {
            if (!allChildChecked) {
                group.setChecked(false);
            } else {
                // If all agree, the group follows the detail: all checked checks it, and all
                // unchecked unchecks it.
                group.setChecked(junkDetail.isChecked());
            }
        }
        getAdapter().notifyDataSetChanged();
        if (listener != null) listener.onSelectionChanged();
    }
}
