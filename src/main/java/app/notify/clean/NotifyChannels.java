package app.notify.clean;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.android.mango.base.App;
import com.enjoy.wifi.king.R;

import org.jetbrains.annotations.NotNull;

public final class NotifyChannels {
    public static final NotifyChannels INSTANCE = new NotifyChannels();
    public static final String STATUS_CHANNEL_ID = "channel_id_status";
    public static final String FUNCTION_CHANNEL_ID = "channel_id_function";
    public static final String CLEANER_CHANNEL_ID = "channel_id_notification_cleaner";

    public final @NotNull String getCleanerChannelId() {
        return CLEANER_CHANNEL_ID;
    }

    /**
     * Bit 4 of the mask means no alerting was given and 8 means no importance was given; they
     * default to true and 3. For example, a mask of 12 creates an alerting channel with importance 3.
     */
    public static void createChannel$default(NotifyChannels notifyChannels, NotificationManager notificationManager, String channelId, boolean alerting, int importance, int mask, Object marker) {
        if ((mask & 4) != 0) {
            alerting = true;
        }
        if ((mask & 8) != 0) {
            importance = NotificationManager.IMPORTANCE_DEFAULT;
        }
        notifyChannels.createChannel(notificationManager, channelId, alerting, importance);
    }

    /**
     * NotificationChannel exists only from API 26, so callers must check the version first.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public final void createChannel(@NotNull NotificationManager notificationManager, @NotNull String channelId, boolean alerting, int importance) {
        // Every channel gets the same general name, so channels differ only by id and settings.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, App.Companion.getContext().getString(R.string.channel_name_general), importance);
        // When alerting is false the channel is silent: no vibration, no sound, no badge. Settings of an
        // existing channel id are kept by the system, so later changes here do not reach installed
        // users.
        if (!alerting) {
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
        } else {
            notificationChannel.enableLights(true);
            // Color.RED is 0xFFFF0000, opaque red.
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableVibration(true);
        }
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
