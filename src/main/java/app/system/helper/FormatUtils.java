/*
 * Turns byte counts, epoch-millisecond times and yyyy-MM-dd date strings into display text, and
 * resolves colors from the application context, through one shared instance holding no state. Both
 * size methods use the same 1024-based thresholds, and the date methods build a new
 * SimpleDateFormat on each call in the default time zone.
 */
package app.system.helper;

import android.annotation.SuppressLint;
import android.os.Build;

import com.android.mango.base.App;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FormatUtils
{

    @NotNull
    public static final FormatUtils INSTANCE = new FormatUtils();

    @NotNull
    public final String formatSize(@Nullable Long sizeExt)
    {
        // The pattern keeps one decimal place, e.g. 1536 bytes becomes 1.5 and then "1.5KB", while
        // 500 bytes becomes "500.0B".
        final DecimalFormat df = new DecimalFormat("#.0");
        // Null and zero both map to "0B"; negative values fall into the bytes branch below.
        if ((sizeExt == null || sizeExt == 0)) 
            return "0B";
        
        if (sizeExt < 1024)
            return Intrinsics.stringPlus(df.format((double)sizeExt), "B");
        // 1048576 is 1024 squared and 1073741824 is 1024 cubed, so each branch divides by its own
        // unit.
        if (sizeExt < 1048576)
            return Intrinsics.stringPlus(df.format((double)sizeExt / 1024), "KB");
        if (sizeExt < 1073741824)
            return Intrinsics.stringPlus(df.format((double)sizeExt / 1048576), "MB");
        
        return Intrinsics.stringPlus(df.format((double)sizeExt / 1073741824), "GB");
        
    }

    /**
     * Returns the number and unit separately, e.g. 1536 gives ["1.5", "KB"], with the same
     * thresholds as formatSize.
     */
    @NotNull
    public final String[] splitSize(@Nullable Long sizeExt)
    {
        final DecimalFormat df = new DecimalFormat("#.0");
        if ((sizeExt == null || sizeExt == 0)) 
            return new String[]{"0", "B"};
        

        if (sizeExt < 1024)
            return new String[]{df.format((double)sizeExt), "B"};
        if (sizeExt < 1048576)
            return new String[]{df.format((double)sizeExt / 1024), "KB"};
        if (sizeExt < 1073741824)
            return new String[]{df.format((double)sizeExt / 1048576), "MB"};

        return new String[]{df.format((double)sizeExt / 1073741824), "GB"};
    }

    @SuppressLint("SimpleDateFormat")
    @NotNull
    public final String formatDate(long time)
    {
        // Uses the device's default time zone, so the same millis can fall on a different day in
        // another zone.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final String format = sdf.format(new Date(time));
        Intrinsics.checkNotNullExpressionValue(format, "SimpleDateFormat(\"yyyy-MM-dd\").format(Date(time))");
        return format;
    }


    public final int getColor(final int colorRes)
    {
        // This does the same as ColorCompat.getColor but reads the color from the application
        // context.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? App.Companion.getContext().getColor(colorRes)
                : App.Companion.getContext().getResources().getColor(colorRes);
    }

    @SuppressLint("SimpleDateFormat")
    @NotNull
    public final String getCurrentDate()
    {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        final Date curDate = new Date();
        final String data = formatter.format(curDate);
        Intrinsics.checkNotNullExpressionValue(data, "SimpleDateFormat(\"yyyy-MM-dd\").format(Date())");
        return data;

    }
    @SuppressLint("SimpleDateFormat")
    @NotNull
    public final String formatTime(long time)
    {
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        final String format = sdf.format(new Date(time));
        Intrinsics.checkNotNullExpressionValue(format, "SimpleDateFormat(\"HH:mm\").format(Date(time))");
        return format;
    }

    /**
     * Returns the calendar-day count from oldDate to newDate, -1 when newDate's year is earlier,
     * or a negative count when it is earlier in the same year.
     */
    @SuppressLint("SimpleDateFormat")
    public final int daysBetween(@NotNull String oldDate, @NotNull String newDate)
    {
        try {
            Intrinsics.checkNotNullParameter(oldDate, "oldDate");
            Intrinsics.checkNotNullParameter(newDate, "newDate");
            Calendar cal = Calendar.getInstance();
            Calendar calNow = Calendar.getInstance();

            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // A parse failure raises ParseException, which the catch below rethrows unchecked.
            cal.setTime(sdf.parse(oldDate));
            calNow.setTime(sdf.parse(newDate));
            int betweenDays = 0;
            int year_cal = cal.get(Calendar.YEAR);
            int year_calNow = calNow.get(Calendar.YEAR);
            if (year_calNow > year_cal) {
                int day_cal = cal.get(Calendar.DAY_OF_YEAR);
                int day_calNow = calNow.get(Calendar.DAY_OF_YEAR);
                // Walks every year from old to new inclusive, e.g. 2022-01-01 to 2024-01-01 adds
                // 364 + 365 + 1 = 730.
                for (int i = year_cal; i <= year_calNow; i++) {
                    if (i == year_cal) {
                        // DAY_OF_YEAR is 1-based, so 366 or 365 minus it counts the days left:
                        // 2023-12-31 (day 365) to 2024-01-01 adds 0 then 1, total 1.
                        GregorianCalendar calendar1 = new GregorianCalendar();
                        // 闰年366
                        if (calendar1.isLeapYear(year_cal))
                            betweenDays += 366 - day_cal;
                        else
                            betweenDays += 365 - day_cal;
                    } else if (i == year_calNow) {
                        betweenDays += day_calNow;
                    } else {
                        GregorianCalendar calendar2 = new GregorianCalendar();
                        if (calendar2.isLeapYear(i))
                            betweenDays += 366;
                        else
                            betweenDays += 365;
                    }
                }

                return betweenDays;

            } else if (year_calNow == year_cal) {

                int day_cal = cal.get(Calendar.DAY_OF_YEAR);
                int day_calNow = calNow.get(Calendar.DAY_OF_YEAR);
                betweenDays = day_calNow - day_cal;
                return betweenDays;
            } else {
                return -1;
            }
        } catch (Throwable throwable) {
            // sneakyThrow never returns; the throw only tells the compiler the method ends here.
            throw sneakyThrow(throwable);
        }


    }

    // Rethrows a checked exception (such as ParseException) without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the original throwable propagates with its own
        // type and stack trace.
        throw (T) thrown;
    }


}
