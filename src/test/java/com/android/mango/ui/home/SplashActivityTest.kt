/*
 * Checks the splash screen's consent flow and its timed hand-off to the home screen. On first
 * start the privacy dialog shows, and agreeing works only with the checkbox ticked. Only then is
 * consent stored, the mask hidden and the progress bar shown. After about two seconds on the main
 * looper, MainActivity starts and the splash finishes. Declining leads to a stay-or-quit choice,
 * the hint's links open the terms and policy pages, and a later start with consent stored skips
 * the dialog.
 */
package com.android.mango.ui.home

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.prefs.AppConfigStore
import com.android.mango.setting.SimpleWebActivity
import com.enjoy.wifi.king.R
import com.google.android.material.checkbox.MaterialCheckBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * Runs the full setup so that the dialog and its views exist before the test reads them.
     */
    private fun start(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun waitOutTheSplash(splash: SplashActivity) {
        // Advances the main looper by 2100 ms, by which point the splash has started MainActivity
        // and is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun firstStartAsksForConsentThenOpensTheHomeScreen() {
        val splash = start()
        val dialog = splash.findViewById<View>(R.id.dialog_privacy_explanation)
        assertEquals(View.VISIBLE, dialog.visibility)

        splash.findViewById<View>(R.id.btn_agree).performClick()
        // Agreeing with the box unticked only shows a toast. Consent stays unset, and nothing is
        // started even three seconds later.
        assertEquals(splash.getString(R.string.uncheck_privacy_hint), ShadowToast.getTextOfLatestToast())
        assertFalse(AppConfigStore.instance.isAcceptPrivacy)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(splash).nextStartedActivity)

        splash.findViewById<MaterialCheckBox>(R.id.privacy_checkbox).isChecked = true
        splash.findViewById<View>(R.id.btn_agree).performClick()
        assertTrue(AppConfigStore.instance.isAcceptPrivacy)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.privacy_mask).visibility)
        // Runs posted work so that the progress bar is shown before it is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.splash_progress_bar).visibility)
        waitOutTheSplash(splash)
    }

    @Test
    fun declineThenQuitClosesAndLinksOpenTheTermsAndThePolicy() {
        val splash = start()
        splash.findViewById<View>(R.id.btn_disagree).performClick()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.content_privacy_stay).visibility)
        splash.findViewById<View>(R.id.btn_stay).performClick()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.content_privacy).visibility)

        val hint = splash.findViewById<TextView>(R.id.tv_privacy_hint)
        // Collects every ClickableSpan in the hint text, in order; the test expects exactly two.
        val links = (hint.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // Clicks each link and takes the activity it started, so each entry of opened lines up
        // with its link.
        val opened = links.map { link ->
            link.onClick(hint)
            shadowOf(splash).nextStartedActivity
        }
        assertEquals(listOf(SimpleWebActivity::class.java.name, SimpleWebActivity::class.java.name),
            opened.map { it.component!!.className })
        // Each link passes its page through the url and title extras.
        assertEquals(listOf("https://www.example.com/user_terms.html", "https://www.example.com/privacy_policy.html"),
            opened.map { it.getStringExtra("url") })
        assertEquals(listOf(splash.getString(R.string.user_term), splash.getString(R.string.privacy_policy)),
            opened.map { it.getStringExtra("title") })

        // Declining again and choosing quit finishes the splash without storing consent.
        splash.findViewById<View>(R.id.btn_disagree).performClick()
        splash.findViewById<View>(R.id.btn_quit).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(AppConfigStore.instance.isAcceptPrivacy)
    }

    @Test
    fun laterStartsSkipTheDialog() {
        // Stores consent before the screen starts, as an earlier run would have done.
        AppConfigStore.instance.isAcceptPrivacy = true
        val splash = start()
        assertEquals(View.GONE, splash.findViewById<View>(R.id.dialog_privacy_explanation).visibility)
        waitOutTheSplash(splash)
    }
}
