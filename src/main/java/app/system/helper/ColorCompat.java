/*
 * Resolves a color resource id to a packed color int through one shared instance, choosing between
 * the AndroidX helper and the older Resources lookup by the device's API level.
 */
package app.system.helper;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ColorCompat
{

    @NotNull
    public static final ColorCompat INSTANCE = new ColorCompat();

    
    @SuppressWarnings("deprecation")
    public final int getColor(@NotNull Context context, final int colorRes)
    {
        Intrinsics.checkNotNullParameter(context, "context");
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? ContextCompat.getColor(context, colorRes)
                : context.getResources().getColor(colorRes);
    }

}
