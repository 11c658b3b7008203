package app.util;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class DimenKt {
    public static final float dpToPx(@NotNull Context $this$dpToPx, float dp) {
        Intrinsics.checkNotNullParameter($this$dpToPx, "<this>");
        // Adds 0.5 so that truncating to int rounds to nearest; at density 2.75, 10 dp gives 28.0
        // and becomes 28.
        return ((float) 0.5)+(dp * $this$dpToPx.getResources().getDisplayMetrics().density);
    }
    public static final int dpToPxInt(@NotNull Context $this$dpToPxInt, int dp) {
        Intrinsics.checkNotNullParameter($this$dpToPxInt, "<this>");
        // The cast truncates; because 0.5 was added first, the result is rounded.
        return (int) dpToPx($this$dpToPxInt, dp);
    }
}
