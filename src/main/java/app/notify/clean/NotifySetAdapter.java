/*
 * Shows one row per app with its icon, name and a switch, and saves switch changes. Rows come in
 * through filter or setItems, and both only swap the items reference. filter notifies the adapter
 * itself, but a caller of setItems must do so. A click on a switch updates the bound item, writes
 * the new state to NotificationDb by package name, shows a toast and posts an event on the default
 * EventBus.
 */
package app.notify.clean;

import org.greenrobot.eventbus.EventBus;

import app.feature.core.notify.TaggedValue;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mango.notify.NotifiCleanItem;
import com.enjoy.wifi.king.R;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.widget.toast.ToastUtils;

public final class NotifySetAdapter extends RecyclerView.Adapter<NotifySetAdapter.ViewHolder> {

    public final Context context;

    /**
     * Null until setItems or filter first runs; until then getItemCount reports 0 and
     * onBindViewHolder binds nothing.
     */
    @Nullable
    public ArrayList<NotifiCleanItem> items;

    public NotifySetAdapter(@NotNull Context context) {
        this.context = context;
    }

    /**
     * With an empty or null query the given list itself is shown, not a copy. Otherwise a new list
     * keeps the matching items in their original order.
     */
    public final void filter(@NotNull ArrayList<NotifiCleanItem> list, @NotNull String query) {
        if (TextUtils.isEmpty(query)) {
            setItems(list);
            notifyDataSetChanged();
            return;
        }
        ArrayList<NotifiCleanItem> matches = new ArrayList<>();
        Iterator<NotifiCleanItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            NotifiCleanItem item = iterator.next();
            String appName = item.getAppName();
            // Case-insensitive substring test on the app name; for example the query "MAIL" keeps
            // an item named "Gmail" but drops one named "Maps".
            if (StringsKt.contains(appName, query, true)) {
                matches.add(item);
            }
        }
        setItems(matches);
        notifyDataSetChanged();
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        ArrayList<NotifiCleanItem> arrayList = this.items;
        if (arrayList == null) {
            return 0;
        }
        return arrayList.size();
    }

    public final void setItems(@NotNull ArrayList<NotifiCleanItem> list) {
        this.items = list;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        public final SwitchCompat toggle;

        public ViewHolder(@NotNull View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.img_icon);
            this.name = (TextView) view.findViewById(R.id.tv_name);
            this.toggle = (SwitchCompat) view.findViewById(R.id.bt_switch);
        }

        public final @NotNull ImageView getIcon() {
            return this.icon;
        }

        public final @NotNull TextView getName() {
            return this.name;
        }

        public final @NotNull SwitchCompat getToggle() {
            return this.toggle;
        }



    }

    /* Create new views (invoked by the layout manager) */
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public @NotNull ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
        // The parent is passed with attachToRoot false so the row gets the RecyclerView's layout
        // params, while attaching the row is left to the RecyclerView.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.notifi_set_item, viewGroup, false);
        return new ViewHolder(inflate);
    }

    /* Replace the contents of a view (invoked by the layout manager) */
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(@NotNull ViewHolder viewHolder, final int position) {
        if (this.items != null) {

            // The position must lie within the current items; a filter that shrinks the list must be
            // followed by the notify call before binding.
            final NotifiCleanItem notifiCleanItem = this.items.get(position);
            viewHolder.getName().setText(notifiCleanItem.getAppName());
            // Items without a bitmap fall back to the round launcher icon, which also replaces any
            // icon left over from a recycled row.
            if (!(notifiCleanItem.getIcon() == null)) {
                viewHolder.getIcon().setImageBitmap(notifiCleanItem.getIcon());
            } else {
                viewHolder.getIcon().setImageResource(R.mipmap.ic_launcher_round);
            }

            // setChecked does not fire a click listener, so restoring the stored state here never
            // writes to the database or posts an event.
            viewHolder.getToggle().setChecked(notifiCleanItem.isChecked());
            viewHolder.getToggle().setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    // SwitchCompat flips its checked state before calling the click listener, so
                    // isChecked already returns the value the user just chose.
                    notifiCleanItem.setChecked(viewHolder.getToggle().isChecked());
                    ArrayList<NotifiCleanItem> items = NotifySetAdapter.this.items;
                    items.set(position, notifiCleanItem);
                    String pkgName = notifiCleanItem.getPkgName();
                    // An item without a package name still changes in memory, still shows its
                    // toast and still posts the event, but nothing is saved.
                    if (pkgName != null) {
                        NotificationDb.Companion.getInstance().update(pkgName, notifiCleanItem.isChecked());
                    }
                    if (notifiCleanItem.isChecked()) {
                        ToastUtils.makeText(NotifySetAdapter.this.getContext(), NotifySetAdapter.this.getContext().getString(R.string.notify_clean_open_tip, notifiCleanItem.getAppName())).show();
                    } else {
                        ToastUtils.makeText(NotifySetAdapter.this.getContext(), NotifySetAdapter.this.getContext().getString(R.string.notify_clean_close_tip, notifiCleanItem.getAppName())).show();
                    }
                    // The same string serves as both tag and value, and the event is posted after
                    // every toggle, whether it was switched on or off.
                    EventBus.getDefault().post(new TaggedValue("action_notification_app_changed", "action_notification_app_changed"));
                }

            });
        }
    }
}
