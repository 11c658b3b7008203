/*
 * Binds a list of RiskItem to RecyclerView rows inflated from item_risk_list, writing title,
 * content and action into the three TextViews that RiskViewHolder holds. Binding also has a side
 * effect: rows of level 2 or 3 write the current time into AppConfigStore. The stored time
 * therefore reflects the most recent bind, and recycling can repeat that bind while the list
 * scrolls.
 */
package app.risk.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppConfigStore;

import com.enjoy.wifi.king.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class RiskListAdapter extends RecyclerView.Adapter<RiskListAdapter.RiskViewHolder> {
    @NotNull
    public final List<RiskItem> items;

    public RiskListAdapter(@NotNull List<RiskItem> mData) {
        Intrinsics.checkNotNullParameter(mData, "mData");
        this.items = mData;
    }

    @Override
    public void onBindViewHolder(@NotNull RiskViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // RecyclerView supplies a position below getItemCount, which is items.size(), so this get
        // stays in range.
        RiskItem item = items.get(position);
        holder.getTitleView().setText(item.getTitle());
        holder.getDescView().setText(item.getContent());
        holder.getActionView().setText(item.getAction());
        int level = item.getLevel();
        // Remember when a risk of this level was last shown
        if (level != 2) {
            // Level 3 records the unlock risk time and level 2, the else branch, records the Wi-Fi
            // risk time; every other level writes nothing.
            if (level == 3) {
                AppConfigStore.instance.setUnlockRiskTime(System.currentTimeMillis());
            }
        } else {
            AppConfigStore.instance.setShowWifiRiskTime(System.currentTimeMillis());
        }    }

    @NotNull
    @Override
    public RiskViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_risk_list,parent, false);
        Intrinsics.checkNotNullExpressionValue(view,"view");
        return new RiskViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public static final class RiskViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        public final TextView descView;
        @NotNull
        public final TextView titleView;
        @NotNull
        public final TextView actionView;


        /**
         * Looks up the three TextViews once for each holder, so binding can skip findViewById; a
         * layout missing any of these ids fails here.
         */
        public RiskViewHolder(@NotNull View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            View child = view.findViewById(R.id.tv_risk_title);
            Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.tv_risk_title)");
            this.titleView = (TextView) child;
            child = view.findViewById(R.id.tv_risk_desc);
            Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.tv_risk_desc)");
            this.descView = (TextView) child;
            View actionChild = view.findViewById(R.id.tv_risk_action);
            Intrinsics.checkNotNullExpressionValue(actionChild, "view.findViewById(R.id.tv_risk_action)");
            this.actionView = (TextView) actionChild;
        }

        @NotNull
        public final TextView getTitleView() {
            return titleView;
        }

        @NotNull
        public final TextView getActionView() {
            return actionView;
        }

        @NotNull
        public final TextView getDescView() {
            return this.descView;
        }

    }

}
