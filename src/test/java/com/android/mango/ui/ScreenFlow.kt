package com.android.mango.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.android.mango.ui.result.ResultActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Test helper: starts a screen as its callers do and advances the clock until it opens the next one. */
object ScreenFlow {

    /**
     * Sets the extra only when pageSource is given, so a screen started without it gets no
     * page_source extra at all. setup() runs the usual lifecycle up to visible.
     */
    fun <T : Activity> start(type: Class<T>, pageSource: String? = null): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        if (pageSource != null) intent.putExtra("page_source", pageSource)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Waits until [done]: the clock goes on 100 ms a step, and background threads get real time too. */
    fun until(seconds: Int = 15, done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        // Ten checks per second: the default 15 seconds gives 150 checks. Each one sleeps 20 ms of
        // real time and moves the main looper on 100 ms.
        repeat(seconds * 10) {
            if (done()) return
            Thread.sleep(20)
            looper.idleFor(Duration.ofMillis(100))
        }
        throw AssertionError("not done within $seconds s")
    }

    /** The intent the app starts next. */
    fun next(seconds: Int = 15): Intent {
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept
        // here; reading again would give the one started after it.
        until(seconds) { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { started = it } != null }
        return started!!
    }

    /** The result page that [intent] opens. */
    fun result(intent: Intent): ResultActivity {
        assertEquals(ResultActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()
}
