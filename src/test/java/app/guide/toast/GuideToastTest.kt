/*
 * Checks that GuideToast.showGuide shows a toast at once, repeats it on a 2.8-second timer run by
 * the main looper, and stops after five shows, clearing its toast and count.
 */
package app.guide.toast

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GuideToastTest {

    @Test
    fun showsTheGuideFiveTimesEveryTwoPointEightSecondsThenStops() {
        GuideToast.showGuide(RuntimeEnvironment.getApplication())
        assertEquals(1, ShadowToast.shownToastCount())
        val looper = shadowOf(Looper.getMainLooper())
        // 2700 ms is short of one 2800 ms interval, so there is still only one toast.
        looper.idleFor(Duration.ofMillis(2700))
        assertEquals(1, ShadowToast.shownToastCount())
        // Six more intervals are more than the four remaining shows need, so a count of 5 proves
        // the repeats stop.
        looper.idleFor(Duration.ofMillis(2800 * 6))
        assertEquals(5, ShadowToast.shownToastCount())
        assertNull(GuideToast.toast)
        assertEquals(0, GuideToast.showCount)
    }
}
