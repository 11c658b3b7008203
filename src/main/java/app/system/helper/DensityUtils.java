/*
 * Converts dp values to whole screen pixels using the context's display density.
 */
package app.system.helper;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class DensityUtils
{

    @NotNull
    public static final DensityUtils INSTANCE = new DensityUtils();

    public final int dpToPx(@NotNull Context context, float dp)
    {
        Intrinsics.checkNotNullParameter(context, "context");
        // The +0.5 before truncation rounds to nearest: 10dp at density 2.75 gives 27.5, stored as
        // 28.
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
