/*
 * Refreshes per-day stored data once per calendar day. reportUsage records usage and then compares
 * today's date with the stored last start date. On a change, recordDailyUsage stores the new date,
 * wipes the reset store and recomputes install days and the daily counters.
 */
package app.lifecycle;

import app.system.helper.FormatUtils;
import app.core.base.helper.UsageRecorder;
import app.prefs.AppConfigStore;
import app.prefs.ResetConfigStore;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DailyUsageReporter {
    @NotNull
    public static final DailyUsageReporter instance = new DailyUsageReporter();

    public final void reportUsage() {
        UsageRecorder.recordUsage();
        checkDateChanged();
    }

    public final void recordDailyUsage(String currentDate) {
        AppConfigStore appConfig = AppConfigStore.instance;
        // Storing the date first means later checks on the same day find a match and skip the
        // reset.
        appConfig.setLastStartDate(currentDate);
        // Erases every per-day flag, time and count kept in ResetConfigStore.
        ResetConfigStore.instance.clearAll();
        long installTime = appConfig.getAppInstallTime();
        FormatUtils formatUtils = FormatUtils.INSTANCE;
        String installDate = formatUtils.formatDate(installTime);
        // Negative results are stored as -1; example: -3 becomes -1, while 0 or 12 are stored
        // unchanged.
        int installDays = formatUtils.daysBetween(installDate, formatUtils.getCurrentDate());
        // 负数天数统一记为 -1
        appConfig.setInstallDays(installDays < 0 ? -1 : installDays);
        appConfig.setAppKeepActionTime(0);
        appConfig.setWallpaperTimesToday(0);
    }

    public final void checkDateChanged() {
        // Built as yyyy-MM-dd and stored in that form by recordDailyUsage, so repeat calls on the
        // same day compare equal.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // 日期变化时刷新每日数据
        if (!Intrinsics.areEqual(date, AppConfigStore.instance.getLastStartDate())) {
            recordDailyUsage(date);
        }
    }

    public final boolean isKeepAlivePage(@NotNull Activity activity) {
        return false;
    }

    public final void clearKeepAlive(@Nullable Activity activity) {
    }
}
