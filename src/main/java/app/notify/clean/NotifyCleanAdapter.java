/*
 * Shows captured notifications in a RecyclerView, optionally preceded by a single header row at
 * position 0 that has no entry in the list. Rows can be removed by a swipe (through onItemSwiped),
 * a tap on a row, or the ignore button. Each path turns the adapter position into a list index by
 * subtracting one when the header exists, drops rows, adds to removedCount and posts a TaggedValue
 * on the default EventBus. When no rows remain, NotificationCleanManager's notification is
 * cancelled and a NotifiCleanActivity host is told to close.
 */
package app.notify.clean;

import org.greenrobot.eventbus.EventBus;
import app.feature.core.notify.NotifyActions;
import app.feature.core.notify.TaggedValue;
import app.system.helper.FormatUtils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mango.notify.NotifiCleanActivity;
import com.android.mango.notify.NotificationInfo;
import com.enjoy.wifi.king.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NotifyCleanAdapter extends RecyclerView.Adapter<NotifyCleanAdapter.NotifyCleanViewHolder> implements IndexListener {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    @NotNull
    public final Context context;
    /**
     * Resolved once from the context and used during binding to look up an app's icon by package
     * name.
     */
    public final PackageManager packageManager;
    @Nullable
    public ArrayList<NotificationInfo> items;
    /**
     * Counts the rows removed so far, the header included; it only ever grows.
     */
    public long removedCount;
    @Nullable
    public View headerView;
    @Nullable
    public OnCleanListener listener;

    public NotifyCleanAdapter(@NotNull Context context) {
        super();
        this.context = context;
        this.packageManager = this.context.getPackageManager();
    }

    /**
     * Adds removed rows to the rows still shown, with the header counted on both sides: with a
     * header, 3 items and 2 removals this gives 2 + 4 = 6.
     */
    public final int getTotalCount() {
        return (int) (this.removedCount + (long) this.getItemCount());
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    /**
     * Stores the list by reference without notifying the adapter, so the new list shows only at
     * the next refresh.
     */
    public final void setItems(@NotNull ArrayList<NotificationInfo> list) {
        this.items = list;
    }

    @NotNull
    @Override
    public NotifyCleanViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view;
        // The header holder wraps the prepared view itself, while item rows are inflated without
        // attaching, leaving RecyclerView to attach them.
        if (this.headerView != null && viewType == TYPE_HEADER) {
            view = this.headerView;
            return new NotifyCleanViewHolder(view);
        }
        view = LayoutInflater.from(this.context).inflate(R.layout.notifi_clean_item, parent, false);
        return new NotifyCleanViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        if (this.headerView == null) {
            return this.items.size();
        }
        // The header adds one row, but only while items is set; with null items nothing shows, not
        // even the header.
        return this.items.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NotNull NotifyCleanViewHolder holder, int position) {
        // The header's content was set once in the holder constructor, so it needs no binding.
        if (this.getItemViewType(position) == TYPE_HEADER) {
            return;
        }

        if (this.items == null) {
            return;
        }
        // The index comes from the holder's layout position rather than the position argument,
        // minus one when a header is present.
        int dataPosition = this.getDataPosition(holder);

        NotificationInfo notificationInfo = this.items.get(dataPosition);
        // The icon comes from the notification's own bitmap first, then from the installed app's
        // icon by package name. If the package is not installed, the launcher icon is used; a null
        // package leaves the image empty.
        if (notificationInfo.getIcon() != null) {
            holder.getIconView().setImageBitmap(notificationInfo.getIcon());
        } else {
            try {
                String packageName = notificationInfo.getPackageName();
                holder.getIconView().setImageDrawable(packageName == null ? null : this.packageManager.getApplicationIcon(packageName));
            } catch (PackageManager.NameNotFoundException e) {
                holder.getIconView().setImageResource(R.mipmap.ic_launcher_round);
            }

        }
        holder.getTitleView().setText(notificationInfo.getTitle());
        TextView contentView = holder.getContentView();
        // Only item rows have a content view; the header holder leaves it null.
        if (contentView != null) {
            contentView.setText(notificationInfo.getText());
        }
        holder.getTimeView().setText(FormatUtils.INSTANCE.formatTime(notificationInfo.getTime()));
        // Kept on the holder so a tap on the row can send it.
        holder.setPendingIntent(notificationInfo.getContentIntent());
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only while a header view is set; every other position is an
        // item.
        if (this.headerView == null) {
            return TYPE_ITEM;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onItemSwiped(int index) {
        // TYPE_HEADER is 0, so this tests for a swipe on position 0 while the header is shown.
        // Dismissing the header turns NotifySettings off and counts as one removal.
        if (this.headerView != null && index == TYPE_HEADER) {
            this.headerView = null;
            NotifySettings.INSTANCE.setEnabled(false);
            ++this.removedCount;

            this.notifyDataSetChanged();
            // This path does not go through removeItem, so the empty check is repeated here once
            // the header is gone.
            if (this.items.isEmpty()) {
                this.finishIfEmpty();
            }
        } else {
            this.removeItem(index, true);
        }

        // The listener is told about every swipe, whether it hit the header or an item.
        OnCleanListener cleanListener = this.listener;
        if (cleanListener != null) {
            cleanListener.onActionPerformed();
        }
    }

    public final void setListener(@NotNull OnCleanListener listener) {
        this.listener = listener;
    }

    public final void setHeaderView(@NotNull View headerView) {
        this.headerView = headerView;
    }

    // the header, when present, occupies position 0
    public final int getDataPosition(NotifyCleanViewHolder holder) {
        // The layout position can differ from the adapter position while updates are still
        // pending.
        int adapterPosition = holder.getLayoutPosition();
        return this.headerView != null ? adapterPosition - 1 : adapterPosition;
    }

    /**
     * index is an adapter position; fromTap chooses the single-change action over the general one
     * for the posted event.
     */
    public final void removeItem(int index, boolean fromTap) {
        String packageName;
        if (this.headerView != null) {
            --index;
        }
        // On an empty list the call does nothing.
        if (this.items != null && !this.items.isEmpty()) {
            packageName = this.items.get(index).getPackageName();
            this.items.remove(index);
            ++this.removedCount;
            if (fromTap) {
                EventBus.getDefault().post(new TaggedValue(NotifyActions.instance.getActionNumChangedSingle(), packageName));
            } else {
                EventBus.getDefault().post(new TaggedValue(NotifyActions.instance.getActionNumChanged(), packageName));
            }
            // While the header remains, an empty list only refreshes instead of finishing, so the
            // header is left alone on screen.
            if (this.items.size() == 0 && this.headerView == null) {
                this.finishIfEmpty();
            } else {
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Callers check for emptiness before calling this. It cancels the manager's notification and,
     * when the context is a NotifiCleanActivity, calls its onCleanFinished.
     */
    public final void finishIfEmpty() {
        NotificationCleanManager.Companion.getInstance().cancelNotification();
        if (this.context instanceof NotifiCleanActivity) {
            ((NotifiCleanActivity) this.context).onCleanFinished();
        }
    }

    /**
     * One holder type serves both the header and item rows; the constructor tells them apart by
     * comparing the view with headerView by identity.
     */
    public final class NotifyCleanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView iconView;
        public final TextView titleView;
        public final TextView timeView;
        @Nullable
        public View ignoreButton;
        @Nullable
        public TextView contentView;
        @Nullable
        public PendingIntent pendingIntent;

        public NotifyCleanViewHolder(@NotNull View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.img_icon);
            this.timeView = (TextView) view.findViewById(R.id.tv_time);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            // The header is filled once here with the current time, a tip string and a fixed icon.
            // It gets no ignore button, no content view and no click handling.
            if (view == headerView) {
                this.timeView.setText(FormatUtils.INSTANCE.formatTime(System.currentTimeMillis()));
                this.titleView.setText(NotifyCleanAdapter.this.getContext().getString(R.string.notifi_exam_tip));
                this.iconView.setImageResource(R.mipmap.ic_notification);
            } else {
                View main = view.findViewById(R.id.main);
                this.ignoreButton = view.findViewById(R.id.btn_ignore);
                this.contentView = (TextView) view.findViewById(R.id.tv_content);
                TextView noMoreView = (TextView) view.findViewById(R.id.tv_no_more);
                noMoreView.setText(NotifyCleanAdapter.this.getContext().getString(R.string.no_more_interrupt));
                // Taps on the row body and on the ignore button both reach onClick, which tells
                // them apart by view.
                main.setOnClickListener(this);
                this.ignoreButton.setOnClickListener(this);
            }
        }

        public final void setPendingIntent(@Nullable PendingIntent pendingIntent) {
            this.pendingIntent = pendingIntent;
        }

        @Override
        public void onClick(@Nullable View view) {
            // A row tapped again before the list is laid out after a removal has no position yet.
            if (this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (view == ignoreButton) {
                // dismissItem receives the adapter position and removes the header offset itself.
                this.dismissItem(this.getAdapterPosition());
            } else {
                if (pendingIntent != null) {
                    try {
                        // The row is removed before the intent is sent. The listener is called
                        // only if sending does not throw, and a row without an intent ignores
                        // taps.
                        NotifyCleanAdapter.this.removeItem(this.getAdapterPosition(), true);
                        this.pendingIntent.send();

                        OnCleanListener cleanListener = NotifyCleanAdapter.this.listener;
                        if (cleanListener != null) {
                            cleanListener.onActionPerformed();
                        }
                    } catch (PendingIntent.CanceledException e) {
                    }
                }
            }
        }

        public final ImageView getIconView() {
            return iconView;
        }

        public final TextView getTitleView() {
            return titleView;
        }

        public final TextView getTimeView() {
            return timeView;
        }

        @Nullable
        public final TextView getContentView() {
            return contentView;
        }

        // removes every notification of the same package and stops further ones from it
        public final void dismissItem(int index) {
            String packageName;
            if (headerView != null) {
                --index;
            }

            // On an empty list the dismissal does nothing.
            if (items.isEmpty()) {
                return;
            }
            NotificationInfo notificationInfo = items.get(index);
            packageName = notificationInfo.getPackageName();
            if (packageName != null) {
                NotificationDb.Companion.getInstance().update(packageName, false);
                // The service reloads its app switches, so this app's next notifications stay.
                EventBus.getDefault().post(new TaggedValue("action_notification_app_changed", "action_notification_app_changed"));
            }

            // Every row whose package equals the chosen one is removed, the chosen row included;
            // TextUtils.equals also makes two null packages match. Each removed row adds one to
            // removedCount and calls the listener once, so three rows from one app mean +3 and
            // three calls.
            Iterator<NotificationInfo> iterator = items.iterator();
            while (iterator.hasNext()) {
                NotificationInfo other = iterator.next();
                if (TextUtils.equals(other.getPackageName(), notificationInfo.getPackageName())) {
                    iterator.remove();
                    removedCount += 1L;
                    OnCleanListener cleanListener = listener;
                    if (cleanListener != null) {
                        cleanListener.onActionPerformed();
                    }
                }
            }

            // Unlike finishIfEmpty, this finishes the activity directly instead of calling
            // onCleanFinished.
            if (items.isEmpty() && headerView == null) {
                NotificationCleanManager.Companion.getInstance().cancelNotification();
                if (NotifyCleanAdapter.this.getContext() instanceof NotifiCleanActivity) {
                    ((NotifiCleanActivity) NotifyCleanAdapter.this.getContext()).finish();
                }
            } else {
                NotifyCleanAdapter.this.notifyDataSetChanged();
            }

            // Posted after the list has changed, carrying the general count action and the
            // dismissed package.
            EventBus.getDefault().post(new TaggedValue(NotifyActions.instance.getActionNumChanged(),
                    notificationInfo.getPackageName()));
        }
    }

    /**
     * Called after removals and after a row tap that sent its intent.
     */
    public interface OnCleanListener {
        void onActionPerformed();
    }
}
