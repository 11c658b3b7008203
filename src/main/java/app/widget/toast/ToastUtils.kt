package app.widget.toast

import android.content.Context
import android.widget.Toast

/**
 * makeText is JvmStatic, so Java callers need no INSTANCE.
 */
object ToastUtils {

    /** A short toast with the text; the caller shows it. */
    @JvmStatic
    fun makeText(context: Context, text: CharSequence): Toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
}
