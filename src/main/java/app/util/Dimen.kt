/*
 * Converts dp to pixels by screen density.
 */
package app.util

import android.content.Context

fun Context.dpToPx(dp: Float): Float {
    // The 0.5 makes dpToPxInt round: 1.8 gives 2.
    return (0.5f)+(dp * this.getResources().getDisplayMetrics().density)
}
fun Context.dpToPxInt(dp: Int): Int {
    return dpToPx(dp.toFloat()).toInt()
}
