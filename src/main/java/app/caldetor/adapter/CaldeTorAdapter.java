/*
 * Binds each AppInfo to one row of the item_video_clean_list layout, with BaseQuickAdapter calling
 * convert for every visible position. convert writes the name, the size formatted by FormatUtils,
 * an icon loaded through Glide with rounded corners, and a checked or unchecked mark taken from
 * the item's checked flag. Data only flows from model to views here, so toggling a row means
 * changing AppInfo.checked and then rebinding that row.
 */
package app.caldetor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import app.system.helper.FormatUtils;
import app.caldetor.model.AppInfo;

import com.android.mango.base.App;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.enjoy.wifi.king.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public final class CaldeTorAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

    /**
     * The list becomes the adapter's backing data, and every row uses the same fixed layout.
     */
    public CaldeTorAdapter(@NotNull List<AppInfo> data) {
        super(R.layout.item_video_clean_list, data);
    }

    @Override
    public void convert(@NotNull  BaseViewHolder baseViewHolder, @NotNull AppInfo info) {

        // getViewOrNull returns null when the layout has no view with that id, so each view is
        // filled only if it is present.
        TextView tvAppName = baseViewHolder.getViewOrNull(R.id.tv_app_name);
        if (tvAppName != null) {
            tvAppName.setText(info.getName());
        }
        TextView tvAppSize = baseViewHolder.getViewOrNull(R.id.tv_app_size);
        if (tvAppSize != null) {
            tvAppSize.setText(FormatUtils.INSTANCE.formatSize(info.getSize()));
        }
        ImageView ivAppIcon = baseViewHolder.getViewOrNull(R.id.iv_app_icon);

        if (ivAppIcon != null) {
            // Load the icon with rounded corners (radius 6)
            Glide.with(App.Companion.getContext()).load(info.getIcon())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(6)))
                    .into(ivAppIcon);
        }

        // Both branches set an image, so a recycled holder never keeps the mark left by the row it
        // showed before.
        if (info.isChecked()) {
            ImageView ivCheckItem = baseViewHolder.getViewOrNull(R.id.iv_check_item);
            if (ivCheckItem != null) {
                ivCheckItem.setImageResource(R.mipmap.ic_checked);
            }

        } else {
            ImageView ivCheckItem = baseViewHolder.getViewOrNull(R.id.iv_check_item);
            if (ivCheckItem != null) {
                ivCheckItem.setImageResource(R.mipmap.ic_unchecked);
            }
        }


    }


}
