/*
 * Covers the settings screens: the settings list, the About page, the feedback form with its
 * picture slots, and the web page screen. Each test builds its activity with Robolectric and reads
 * started intents, toasts and view state through Robolectric's shadows. The feedback tests check
 * which type is selected, the order of the text checks, the character counter and how pictures
 * fill and leave three slots.
 */
package com.android.mango.setting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.enjoy.wifi.king.R
import org.junit.Assert.assertEquals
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
class SettingScreensTest {

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun settingsOpenAboutAndFeedbackAndCheckUpdateShowsTheLatestVersionHint() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(activity, R.id.item_about_us)
        // nextStartedActivity takes one intent per read, so each click is checked against its own
        // intent.
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        click(activity, R.id.item_feed_back)
        assertEquals(FeedBackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        click(activity, R.id.item_check_update)
        // Checking for updates opens no screen and only shows a toast.
        assertEquals(activity.getString(R.string.latest_version_hint), ShadowToast.getTextOfLatestToast())
        click(activity, R.id.btn_back)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aboutShowsTheVersionAndOpensTermsAndPrivacyPages() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("v1.0.0", activity.findViewById<TextView>(R.id.tv_version_name).text.toString())
        // Each link opens SimpleWebActivity, with the url and the title taken from string
        // resources.
        for ((id, url, title) in listOf(
            Triple(R.id.tv_user_term, R.string.term_of_use_url, R.string.user_term),
            Triple(R.id.tv_privacy, R.string.privacy_policy_url, R.string.privacy_policy))) {
            click(activity, id)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(SimpleWebActivity::class.java.name, intent.component?.className)
            assertEquals(activity.getString(url), intent.getStringExtra("url"))
            assertEquals(activity.getString(title), intent.getStringExtra("title"))
        }
    }

    @Test
    fun feedbackTakesATypeAndChecksTheText() {
        val activity = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        val types = listOf(R.id.btn_select_func, R.id.btn_select_advice, R.id.btn_select_other)
        for (chosen in types) {
            click(activity, chosen)
            for (id in types) {
                val icon = if (id == chosen) R.mipmap.icon_selected else R.mipmap.icon_unselect
                // createdFromResId shows which resource the icon was loaded from. After each
                // click, only the clicked type shows icon_selected.
                assertEquals(icon, shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId)
            }
        }
        val edit = activity.findViewById<EditText>(R.id.edit_content)
        val count = activity.findViewById<TextView>(R.id.tv_word_count)
        // The checks run in this order: blank after trimming, too short, more than 200 characters,
        // and otherwise a success toast.
        for ((text, hint) in listOf(
            "   " to R.string.empty_feedback_hint,
            "  too short  " to R.string.input_content_too_short,
            "x".repeat(201) to R.string.input_content_too_long,
            "The scan never ends on my phone." to R.string.feedback_success_hint)) {
            edit.setText(text)
            click(activity, R.id.btn_submit)
            assertEquals(activity.getString(hint), ShadowToast.getTextOfLatestToast())
            // The counter shows the trimmed length over 200. For example, "  too short  " shows
            // 9/200 and the long text shows 201/200.
            assertEquals("${text.trim().length}/200", count.text.toString())
        }
        // After the valid text, the submit button's text is white.
        assertEquals(activity.getColor(R.color.white), activity.findViewById<TextView>(R.id.btn_submit).currentTextColor)
        // The colours change as soon as the text does, without a submit: the counter turns
        // color_cf4a2f and the submit text turns color_999999.
        edit.setText("x".repeat(201))
        assertEquals(activity.getColor(R.color.color_cf4a2f), count.currentTextColor)
        assertEquals(activity.getColor(R.color.color_999999), activity.findViewById<TextView>(R.id.btn_submit).currentTextColor)
    }

    @Test
    fun feedbackAddsUpToThreePicturesFromThePicker() {
        val activity = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        val add = activity.findViewById<ImageView>(R.id.img_add_pic)
        // Real PNG bytes from a mipmap, so that the picked picture can be decoded.
        val png = activity.resources.openRawResource(R.mipmap.icon_selected).readBytes()
        for (n in 1..3) {
            click(activity, R.id.img_add_pic)
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
            assertEquals("image/*", started.intent.type)
            click(activity, R.id.btn_select_pic)
            // A tap on btn_select_pic does not start a second picker.
            assertNull(shadowOf(activity).nextStartedActivityForResult)
            val picture = Uri.parse("content://com.android.mango.test/pic/$n")
            // The content resolver serves the PNG for this uri, and receiveResult hands the uri
            // back as the picker's result.
            shadowOf(activity.contentResolver).registerInputStreamSupplier(picture) { png.inputStream() }
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picture))
            // One second on the clock lets the picture load before the next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        val slots = listOf(R.id.layout_pic_1, R.id.layout_pic_2, R.id.layout_pic_3)
        assertTrue(slots.all { activity.findViewById<View>(it).visibility == View.VISIBLE })
        assertEquals(View.GONE, add.visibility)

        // Tapping a picture opens the enlarged view with that picture, and tapping the enlarged
        // view closes it.
        click(activity, R.id.img_content_2)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.view_big_img).visibility)
        assertTrue(activity.findViewById<ImageView>(R.id.img_big).drawable != null)
        click(activity, R.id.view_big_img)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_big_img).visibility)

        // Deleting the first picture leaves two, so the third slot hides and the add button comes
        // back.
        click(activity, R.id.btn_delete_pic_1)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_pic_3).visibility)
        assertEquals(View.VISIBLE, add.visibility)
    }

    @Test
    fun webPageShowsTheTitleLoadsTheUrlAndBackClosesIt() {
        val url = "https://www.example.com/user_terms.html"
        val intent = Intent().putExtra("url", url).putExtra("title", "User Terms")
        val controller = Robolectric.buildActivity(SimpleWebActivity::class.java, intent).setup()
        val activity = controller.get()
        assertEquals("User Terms", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        val webView = activity.findViewById<FrameLayout>(R.id.fl_web_container).getChildAt(0) as WebView
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // The client loads the new link in the same WebView, which is why lastLoadedUrl changes to
        // the next page.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://www.example.com/next.html")
        assertEquals("https://www.example.com/next.html", shadowOf(webView).lastLoadedUrl)
        click(activity, R.id.layout_back)
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        // After destroy, the WebView has been removed from its container.
        assertEquals(0, activity.findViewById<FrameLayout>(R.id.fl_web_container).childCount)

        // Without a url extra, the screen finishes at once and hides its title bar.
        val noUrl = Robolectric.buildActivity(SimpleWebActivity::class.java, Intent()).setup().get()
        assertTrue(noUrl.isFinishing)
        assertEquals(View.GONE, noUrl.findViewById<View>(R.id.ll_title_bar).visibility)
    }
}
