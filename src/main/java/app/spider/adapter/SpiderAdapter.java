/*
 * Renders Wi-Fi scan results as rows of item_parlous_spider_layout, each with the SSID, a
 * signal-strength icon and a free-connect badge. The badge is hidden on the first row when that
 * row matches the connected network. Otherwise the badge depends on the cloud HomeConfig
 * free_connect flag and a random coin flip. showEmptyView swaps in one of three placeholder
 * layouts, clears the data and wires the placeholder's button to the matching SpiderActionListener
 * method.
 */
package app.spider.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.feature.core.cloud.CloudConfig;
import app.wifi.model.ScanResultHolder;

import com.android.mango.http.bean.cloud.HomeConfig;
import com.android.mango.utils.WifiUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.enjoy.wifi.king.R;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class SpiderAdapter extends BaseQuickAdapter<ScanResultHolder, BaseViewHolder> {
    /**
     * The list goes to BaseQuickAdapter, which renders each element through convert.
     */
    public SpiderAdapter(@NotNull List<ScanResultHolder> data) {
        super(R.layout.item_parlous_spider_layout, data);
        Intrinsics.checkNotNullParameter(data, "data");
    }

    /**
     * type 1 selects the permission placeholder, 2 the closed placeholder, and any other value the
     * location placeholder; each button forwards to one listener method.
     */
    public final void showEmptyView(int type, @NotNull SpiderActionListener callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");

        View emptyView;
        switch(type) {
            case 1:
                emptyView = LayoutInflater.from(this.getContext()).inflate(R.layout.empty_spider_no_premission_layout, null);
                emptyView.findViewById(R.id.tv_spider_open_permission).setOnClickListener(v -> callback.onOpenPermission());
                break;
            case 2:
                emptyView = LayoutInflater.from(this.getContext()).inflate(R.layout.empty_spider_close_layout, null);
                emptyView.findViewById(R.id.tv_open_spider).setOnClickListener(v -> callback.onOpenSpider());
                break;
            default:
                emptyView = LayoutInflater.from(this.getContext()).inflate(R.layout.empty_spider_dim_location_layout, null);
                emptyView.findViewById(R.id.tv_spider_run).setOnClickListener(v -> callback.onRunSpider());
        }

        // The data is emptied before the empty view is set and the adapter notified, because
        // BaseQuickAdapter shows the empty view only when its list has no items.
        this.getData().clear();
        Intrinsics.checkNotNull(emptyView);
        setEmptyView(emptyView);
        this.notifyDataSetChanged();
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull ScanResultHolder item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        // getViewOrNull returns null when the layout lacks the id, so every view access below is
        // guarded.
        TextView nameView = holder.getViewOrNull(R.id.tv_wifi_item_name);
        if (nameView != null) {
            nameView.setText(item.getScanResult().SSID);
        }

        ImageView mSpiderIcon = holder.getViewOrNull(R.id.iv_wifi_item);
        View mConnFreeView = holder.getViewOrNull(R.id.view_conn_free);
        ImageView mConnFreeIcon = holder.getViewOrNull(R.id.iv_conn_free);
        TextView mConnFreeText = holder.getViewOrNull(R.id.tv_conn_free);
        // Labeled block: break freeBadge skips the cloud-config logic once the connected network's
        // badge is hidden, and the signal-icon code after the block still runs.
        freeBadge:  {
            // The network we are already connected to never shows the free-connect badge
            if (holder.getLayoutPosition() == 0 && WifiUtils.isWifiConnected(this.getContext())) {
                // Both SSIDs have their double quotes stripped before the comparison, because
                // WifiInfo.getSSID wraps UTF-8 names in quotes; for example "Home" becomes Home
                // and then matches a scan SSID of Home.
                String rawSsid = WifiUtils.getCurrentWifi(this.getContext()).getSSID();
                Intrinsics.checkNotNullExpressionValue(rawSsid, "getCurrentWifi(context).ssid");
                String currentWifiName = StringsKt.replace(rawSsid, "\"", "", false);
                rawSsid = item.getScanResult().SSID;
                Intrinsics.checkNotNullExpressionValue(rawSsid, "item.scanResult.SSID");
                String wifiName = StringsKt.replace(rawSsid, "\"", "", false);
                if (Intrinsics.areEqual(currentWifiName, wifiName)) {
                    if (mConnFreeIcon != null) {
                        mConnFreeIcon.setVisibility(View.GONE);
                    }

                    if (mConnFreeText != null) {
                        mConnFreeText.setVisibility(View.GONE);
                    }

                    if (mConnFreeView != null) {
                        mConnFreeView.setVisibility(View.GONE);
                    }
                    break freeBadge;
                }
            }

            // If any link in the config chain is null, the flag is null, which fails the "0"
            // comparison below and hides the badge.
            HomeConfig homeConfig = CloudConfig.instance.getHomeConfig();
            String freeConnect;
            HomeConfig.Config config;
            if (homeConfig != null && (config = homeConfig.getConfig()) != null) {
                freeConnect = config.getFree_connect();
            } else {
                freeConnect = null;
            }

            // Only a flag exactly equal to "0" allows the badge, and even then it shows on about
            // half the binds, chosen afresh each time, so a row can flip while scrolling.
            if (StringsKt.equals(freeConnect, "0", false)) {
                if (Random.Default.nextBoolean()) {
                    if (mConnFreeIcon != null) {
                        mConnFreeIcon.setVisibility(View.VISIBLE);
                    }

                    if (mConnFreeText != null) {
                        mConnFreeText.setVisibility(View.VISIBLE);
                    }

                    if (mConnFreeView != null) {
                        mConnFreeView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mConnFreeIcon != null) {
                        mConnFreeIcon.setVisibility(View.GONE);
                    }

                    if (mConnFreeText != null) {
                        mConnFreeText.setVisibility(View.GONE);
                    }

                    if (mConnFreeView != null) {
                        mConnFreeView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (mConnFreeIcon != null) {
                    mConnFreeIcon.setVisibility(View.GONE);
                }

                if (mConnFreeText != null) {
                    mConnFreeText.setVisibility(View.GONE);
                }

                if (mConnFreeView != null) {
                    mConnFreeView.setVisibility(View.GONE);
                }
            }
        }

        // Signal level picks the icon
        int level = item.getScanResult().level;
        // downTo ranges include both ends, giving buckets 0..-49, -50..-59, -60..-69 and -70..-100
        // dBm; for example -55 falls in the second bucket and gets ic_spider_3.
        if (CollectionsKt.contains(RangesKt.downTo(0, -49), level)) {
            if (mSpiderIcon != null) {
                mSpiderIcon.setBackground(this.getContext().getResources().getDrawable(R.mipmap.ic_spider_4));
            }
        } else if (CollectionsKt.contains(RangesKt.downTo(-50, -59), level)) {
            if (mSpiderIcon != null) {
                mSpiderIcon.setBackground(this.getContext().getResources().getDrawable(R.mipmap.ic_spider_3));
            }
        } else if (CollectionsKt.contains(RangesKt.downTo(-60, -69), level)) {
            if (mSpiderIcon != null) {
                mSpiderIcon.setBackground(this.getContext().getResources().getDrawable(R.mipmap.ic_spider_2));
            }
        } else if (CollectionsKt.contains(RangesKt.downTo(-70, -100), level) && mSpiderIcon != null) {
            mSpiderIcon.setBackground(this.getContext().getResources().getDrawable(R.mipmap.ic_spider_1));
        }

    }

    /**
     * Callbacks for the three placeholder buttons that showEmptyView wires up.
     */
    public interface SpiderActionListener {
        void onOpenSpider();
        void onOpenPermission();
        void onRunSpider();
    }
}
