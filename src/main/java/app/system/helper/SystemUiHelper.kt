package app.system.helper

import android.app.Activity
import androidx.core.view.WindowCompat

object SystemUiHelper {

    /** Lets the activity's content draw behind the system bars. */
    fun applyEdgeToEdge(activity: Activity) {
        // The content then has to handle the insets itself to keep out from under the bars.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }
}
