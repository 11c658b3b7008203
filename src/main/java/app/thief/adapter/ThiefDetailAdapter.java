/*
 * Binds each ThiefDevice to a list row showing its address and name, and picks a header icon by
 * checking the name first and the address second. Every view lookup uses getViewOrNull, so a
 * layout missing one of the IDs skips that view instead of failing.
 */
package app.thief.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.enjoy.wifi.king.R;

import java.util.List;

import app.thief.model.ThiefDevice;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class ThiefDetailAdapter extends BaseQuickAdapter<ThiefDevice, BaseViewHolder> {

    public ThiefDetailAdapter(@NotNull List<ThiefDevice> data) {
        super(R.layout.item_thief_detail_adapter, data);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull ThiefDevice item) {
        TextView addressView = holder.getViewOrNull(R.id.iv_thief_address);
        if(addressView != null){
            addressView.setText(item.getAddress());
        }

        TextView nameView = holder.getViewOrNull(R.id.iv_thief_name);
        if(nameView != null){
            nameView.setText(item.getThiefName());
        }

        ImageView ivThiefHeader = holder.getViewOrNull(R.id.iv_thief_header);

        // A name equal to the thief_i_am string takes the ic_device_i icon even if the address
        // also ends in .1; areEqual compares with equals and accepts null.
        if(Intrinsics.areEqual(item.getThiefName(), getContext().getString(R.string.thief_i_am))){
            if(ivThiefHeader != null){
                ivThiefHeader.setBackground(getContext().getResources().getDrawable(R.mipmap.ic_device_i));
            }
        }else if(StringsKt.endsWith(item.getAddress(), ".1", false)){
            if(ivThiefHeader != null){
                ivThiefHeader.setBackground(getContext().getResources().getDrawable(R.mipmap.ic_device_trans_kite));
            }

        }else{
            if(ivThiefHeader != null){
                ivThiefHeader.setBackground(getContext().getResources().getDrawable(R.mipmap.ic_device_common));
            }
        }
    }
}
