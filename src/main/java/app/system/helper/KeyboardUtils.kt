/*
 * Shared helpers for hiding the soft keyboard and for testing whether a touch falls outside an
 * EditText's bounds, reached through the single companion instance.
 */
package app.system.helper

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.android.mango.base.App

class KeyboardUtils {

    companion object {
        val instance = KeyboardUtils()
    }

    /**
     * Looked up from the application context on every access rather than cached.
     */
    val inputMethodManager: InputMethodManager
        get() = App.context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager

    fun hideKeyboard(activity: Activity) {
        val imm = inputMethodManager
        // Nothing is hidden when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN,
        // or when no view has focus to supply a window token.
        if (activity.window.attributes.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            val view = activity.currentFocus
            if (view != null) {
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    fun isTouchOutsideEditText(textView: View?, event: MotionEvent): Boolean {
        if (null != textView && textView is EditText) {
            val coordinatesOfView = intArrayOf(0, 0)
            textView.getLocationInWindow(coordinatesOfView) // Gets location in window
            val top = coordinatesOfView[1]
            val bottom = top + textView.getHeight()
            val left = coordinatesOfView[0]
            val right = left + textView.getWidth()
            val x = event.x
            val y = event.y
            // Edges are excluded: for left 100 and width 200, x = 300 counts as outside. A null or
            // non-EditText view gives false.
            return !(x > left && x < right && y > top && y < bottom)
        }
        return false
    }
}
