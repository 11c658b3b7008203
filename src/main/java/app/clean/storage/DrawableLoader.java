/*
 * Loads a drawable resource by id through the shared INSTANCE, choosing the getDrawable overload
 * by API level.
 */
package app.clean.storage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class DrawableLoader {
    @NotNull
    public static final DrawableLoader INSTANCE = new DrawableLoader();

    public final @NotNull
    Drawable getDrawable(@NotNull Context context, int id) {
        Intrinsics.checkNotNullParameter(context, "context");
        // From API 21 the two-argument form is used with a null theme, so theme attributes are not
        // resolved; older releases only offer the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = context.getResources().getDrawable(id, null);
            Intrinsics.checkNotNullExpressionValue(drawable, "{\n            context.resources.getDrawable(id, null)\n        }");
            return drawable;
        }
        Drawable drawable2 = context.getResources().getDrawable(id);
        Intrinsics.checkNotNullExpressionValue(drawable2, "{\n            context.resources.getDrawable(id)\n        }");
        return drawable2;
    }
}
