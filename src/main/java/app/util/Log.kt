package app.util

import android.util.Log

/** Writes this text to the debug log. */
fun String.log() {
    // Every message uses the tag "mango", so filtering on it shows them all.
    Log.d("mango", this)
}
