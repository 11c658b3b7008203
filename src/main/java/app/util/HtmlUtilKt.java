package app.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class HtmlUtilKt {
    /** * 根據bound產生隨機數(包含bound.first和bound.second) */
    public static final int randomInt(int first, int second) {return new Random().nextInt(second - first + 1) + first;}
    /**
     * html文件轉Spanned
     */

    @NotNull
    public static final Spanned toSpanned(@NotNull String source) {
        Intrinsics.checkNotNullParameter(source, "source");
        // The two-argument Html.fromHtml exists only from API 24 (N); older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Spanned fromHtml = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
            Intrinsics.checkNotNullExpressionValue(fromHtml, "{\n        Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)\n    }");
            return fromHtml;
        } else {
            Spanned fromHtml2 = Html.fromHtml(source);
            Intrinsics.checkNotNullExpressionValue(fromHtml2, "{\n        Html.fromHtml(source)\n    }");
            return fromHtml2;
        }
    }
}
