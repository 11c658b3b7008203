/*
 * Gives a random integer in an inclusive range and parses HTML text into styled Spanned text.
 */
package app.util

import android.os.Build
import android.text.Html
import android.text.Spanned

import java.util.Random

/** * 根據bound產生隨機數(包含bound.first和bound.second) */
fun randomInt(first: Int, second: Int): Int {return Random().nextInt(second - first + 1) + first}
/**
 * html文件轉Spanned
 */

fun String.toSpanned(): Spanned {
    // From Android N a mode flag is required; legacy mode keeps the older call's output.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        return Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        return Html.fromHtml(this)
    }
}
