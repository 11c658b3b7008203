/*
 * Runs a five-step network boost animation, then shows a result text, ads and finally hands off to
 * ResultActivity. onCreate starts the chained circle rotations and registers the end listener on
 * the result animation. Each rotation's end advances stepIndex and starts the next. After the
 * fifth, showSpeedResult fills in the text and plays the result animation. The end of that
 * animation shows ads and, 5 seconds later, reveals a close button leading to onAdsFinished.
 * speedPercent is shared between showSpeedResult and onAdsFinished, and the back key is ignored.
 */
package com.android.mango.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.util.toSpanned
import app.ad.request.AdCacheManager
import app.ad.request.AdLoadSlot
import app.feature.core.analytics.EventTracker
import app.ad.page.BaseAdActivity
import app.prefs.ResetConfigStore
import app.system.helper.StatusBarUtils
import app.feature.core.umeng.UmengEventManager
import com.airbnb.lottie.LottieAnimationView
import com.android.mango.base.App
import com.android.mango.ui.result.ResultActivity
import com.enjoy.wifi.king.R
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AceBoostActivity : BaseAdActivity(), View.OnClickListener {

    /**
     * Counts the circles whose rotation has finished. Values 0–4 pick the next circle and 5 means
     * all are done. It is only advanced by CircleAnimationListener.
     */
    private var stepIndex = 0

    /**
     * Random boost shown to the user and later passed on as the result value. It stays 0 when
     * isRecentlyShown() is true.
     */
    private var speedPercent = 0

    /**
     * Holds the delayed close-button coroutine so onDestroy can cancel it.
     */
    private var job: Job? = null

    override fun onClick(v: View?) {
    }


    private fun startCircleAnimation() {
        // Stops the chain: stepIndex goes 0→1→…→5 as each rotation ends, and at 5 the result is
        // shown instead of another rotation.
        if (stepIndex == 5) {
            showSpeedResult()
            return
        }
        val targetView = when (stepIndex) {
            0 -> findViewById<ImageView>(R.id.iv_circle_1)
            1 -> findViewById<ImageView>(R.id.iv_circle_2)
            2 -> findViewById<ImageView>(R.id.iv_circle_3)
            3 -> findViewById<ImageView>(R.id.iv_circle_4)
            4 -> findViewById<ImageView>(R.id.iv_circle_5)
            else -> return
        }
        val animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_1000)
        animRotate.interpolator = LinearInterpolator()
        // The listener keeps the activity so its end callback can mark this circle done and start
        // the next one.
        animRotate.setAnimationListener(CircleAnimationListener(targetView,this))
        targetView.startAnimation(animRotate)
    }

    class CircleAnimationListener(
        private val view:ImageView,
        private val activity:AceBoostActivity):Animation.AnimationListener{
        override fun onAnimationStart(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            view.background = activity.resources.getDrawable(R.mipmap.ic_network_scan_complete)
            activity.stepIndex++
            activity.startCircleAnimation()
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
        clearAdState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spider_run_layout)
        // An empty string is used when the intent carries no source extra.
        val fromTag = intent?.getStringExtra("page_source") ?: ""
        UmengEventManager.instance.trackPageView("network", fromTag)
        StatusBarUtils.setStatusBar(this, Color.parseColor("#2C8AFE"), true)
        // The rotations finish later on the main thread, so the result-animation listener
        // registered two lines below is already in place when showSpeedResult plays it.
        startCircleAnimation()
        prepareNetworkAds()
        playFinishAnimation()
        AdCacheManager(App.context).preloadAd(
            "118004",
            AdLoadSlot.Builder(this).withSize(328, 0)
                .withScene("").build()
        )
        EventTracker.instance.sendEvent("in_func_view")
        ResetConfigStore.instance.setShowNetSpeedToday(true)
    }

    private fun showSpeedResult() {
        // Two text variants. A recent visit gets the fixed "b" strings. Otherwise a percentage is
        // drawn: nextInt(5, 20) yields 5..19, e.g. 12 is formatted as "12%" into the title.
        if (isRecentlyShown()) {
            val titleText = App.context.getString(R.string.result_speed_b_title)
            findViewById<TextView>(R.id.tv_result_title).text = titleText.toSpanned()
            val descText = App.context.getString(R.string.result_speed_b_desc)
            findViewById<TextView>(R.id.tv_result_desc).text = descText.toSpanned()
        } else {
            speedPercent = Random.nextInt(5, 20)
            val titleText = App.context.getString(R.string.result_speed_a_title,"$speedPercent%")
            findViewById<TextView>(R.id.tv_result_title).text = titleText.toSpanned()
            val descText = App.context.getString(R.string.result_speed_a_desc)
            findViewById<TextView>(R.id.tv_result_desc).text = descText.toSpanned()
        }
        // Scanning animation stops, the result layout appears and the result animation starts; its
        // end is handled by the listener set in playFinishAnimation.
        findViewById<LottieAnimationView>(R.id.lottie_scan).cancelAnimation()
        findViewById<View>(R.id.layout_result).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lottie_result).playAnimation()
    }

    private fun prepareNetworkAds() {
        prepareAds("network")
    }

    private fun playFinishAnimation() {
        findViewById<LottieAnimationView>(R.id.lottie_result).addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<LottieAnimationView>(R.id.lottie_result).cancelAnimation()
                showAdBySort()
                // The close button only appears after a short wait
                job = GlobalScope.launch(Dispatchers.Main) {
                    delay(5000L)
                    // Besides the cancel in onDestroy, this check keeps the delayed block from
                    // touching views of a destroyed activity.
                    if (!isDestroyed) {
                        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                            onAdsFinished()
                        }
                        findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    override fun getAdContainer(): ViewGroup {
        return findViewById<FrameLayout>(R.id.fl_ad_container)
    }

    override fun onResume() {
        super.onResume()
        // When the base class reports an ad as already shown, the flag is cleared and showAdBySort
        // runs again on return to this screen.
        if (isAdShown()) {
            setAdShown(false)
            showAdBySort()
        }
    }

    override fun onAdsFinished() {
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("type", "network")
        // The value matches the text shown. It is 0 for the recent variant and otherwise the drawn
        // percent, e.g. 12 becomes 12L.
        if (isRecentlyShown()) {
            intent.putExtra("value", 0L)
        } else {
            intent.putExtra("value", speedPercent.toLong())
        }
        startActivity(intent)
        // Finishing removes this screen from the back stack, so returning from the result page
        // does not replay the boost.
        finish()
    }

    override fun onStart() {
        super.onStart()
        // Records this page under the "network" key each time the activity becomes visible.
        updateRecentPage("network")
    }

    /**
     * Left empty so the system back key does not close this screen; the way out is the close
     * button through onAdsFinished.
     */
    override fun onBackPressed() {
    }

    override fun isOutAnimBannerEnabled(): Boolean {
        return true
    }

}
