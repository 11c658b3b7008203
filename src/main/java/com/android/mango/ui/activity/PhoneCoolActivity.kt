/*
 * Runs a timed cooling sequence and then hands off to ResultActivity. onCreate starts a 5000 ms
 * progress bar, asks the base class to prepare ads and registers a listener on the result Lottie
 * view. When the bar finishes, the result panel is filled and shown, and the result animation
 * plays. When that animation ends, showAdBySort runs and a coroutine reveals a close button five
 * seconds later. The close button leads to onAdsFinished, which opens ResultActivity with the type
 * "cool" and a value. onDestroy cancels the animator and the coroutine.
 */
package com.android.mango.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.ad.page.BaseAdActivity
import app.ad.request.AdCacheManager
import app.ad.request.AdLoadSlot
import app.feature.core.analytics.EventTracker
import app.feature.core.umeng.UmengEventManager
import app.system.helper.StatusBarUtils
import app.util.toSpanned
import com.airbnb.lottie.LottieAnimationView
import com.android.mango.R.id as MangoId
import com.android.mango.base.App
import com.android.mango.ui.result.ResultActivity
import com.enjoy.wifi.king.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random

class PhoneCoolActivity : BaseAdActivity(), View.OnClickListener {

    /**
     * Holds the delayed close-button coroutine so onDestroy can cancel it, because a GlobalScope
     * launch is not tied to the activity's lifetime.
     */
    var job: Job? = null
    var progressAnimator: ObjectAnimator? = null
    /**
     * Stays 0 unless the progress end handler takes its not-recently-shown branch and picks a
     * number; onAdsFinished forwards it as a Long.
     */
    var randomValue = 0
    /**
     * Only registers an end listener here; lottie_result is started later by the progress end
     * handler, so this must run before that handler fires.
     */
    fun startLottieAnimation() {
        findViewById<LottieAnimationView>(MangoId.lottie_result).addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    findViewById<LottieAnimationView>(MangoId.lottie_result).cancelAnimation()
                    showAdBySort()
                    // 5 秒后显示关闭按钮
                    job = GlobalScope.launch(Dispatchers.Main) {
                        delay(5000)
                        // The delay can outlive the activity, so this skips touching views once it
                        // has been destroyed.
                        if (isDestroyed) return@launch
                        // The close button is the only way out of this screen, since onBackPressed
                        // has an empty body.
                        findViewById<ImageView>(MangoId.iv_close).setOnClickListener {
                            onAdsFinished()
                        }
                        findViewById<ImageView>(MangoId.iv_close).visibility = View.VISIBLE
                    }
                }
            })
    }
    fun startProgressAnimation() {
        val progressBar = findViewById<ProgressBar>(R.id.pb_function_progress)
        // Animates the bar's "progress" property from 0 to its max over 5000 ms, so the result
        // panel appears about five seconds after onCreate.
        val animator = ObjectAnimator.ofInt(progressBar, "progress", 0, progressBar.max)
        animator.duration = 5000
        animator.addListener(object : AnimatorListenerAdapter() {
            // onAnimationEnd still fires after a cancel, so the flag keeps it from showing the
            // result panel.
            private var cancelled = false
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (cancelled) return
                // If recently shown, the fixed "b" strings are used and randomValue stays 0.
                // Otherwise nextInt(5, 20) yields 5..19 because the upper bound is exclusive; for
                // example, 12 is formatted into the "a" description.
                if (isRecentlyShown()){
                    findViewById<TextView>(MangoId.tv_result_title).text = getString(R.string.result_cool_b_title).toSpanned()
                    findViewById<TextView>(MangoId.tv_result_desc).text = getString(R.string.result_cool_b_desc).toSpanned()
                }else{
                    randomValue = Random.nextInt(5,20)
                    findViewById<TextView>(MangoId.tv_result_title).text = getString(R.string.result_cool_a_title).toSpanned()
                    findViewById<TextView>(MangoId.tv_result_desc).text = getString(R.string.result_cool_a_desc,"${randomValue}").toSpanned()
                }
                findViewById<LottieAnimationView>(MangoId.lottie_cooling).cancelAnimation()
                StatusBarUtils.setStatusBarColor(this@PhoneCoolActivity, Color.parseColor("#2A89FE"),true)
                findViewById<View>(MangoId.layout_result).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(MangoId.lottie_result).playAnimation()
            }
        })
        animator.start()
        progressAnimator = animator
    }
    override fun getAdContainer(): ViewGroup = findViewById<FrameLayout>(MangoId.result_native_express_ad)
    fun loadAd(){
        // Passes the "cool" tag to the base class's prepareAds.
        prepareAds("cool")
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_cool)
        // A missing page_source extra is tracked as an empty string.
        UmengEventManager.instance.trackPageView("cool", intent?.getStringExtra("page_source") ?: "")
        StatusBarUtils.setStatusBarColor(this,Color.parseColor("#6ED6F3"),true)
        startProgressAnimation()
        loadAd()
        startLottieAnimation()

        // 预缓存广告
        AdCacheManager(App.context).preloadAd(
            "118004",
            AdLoadSlot.Builder(this)
                .withSize(328, 0)
                .withScene("")
                .build()
        )
        // 功能-进入功能页面
        EventTracker.instance.sendEvent("in_func_view")
    }
    override fun onClick(v: View?) {

    }

    /**
     * Cancelling the animator triggers onAnimationCancel before onAnimationEnd, so the flag stops
     * the end handler from changing views on a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressAnimator?.cancel()
        job?.cancel()
        clearAdState()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before showAdBySort runs, so each time it is set, showAdBySort runs
        // only once on resume.
        if (isAdShown()) {
            setAdShown(false)
            showAdBySort()
        }
    }

    override fun onStart() {
        super.onStart()
        updateRecentPage("cool")
    }
    override fun onAdsFinished() {
        val intent = Intent(this, ResultActivity::class.java).apply {
            putExtra("type", "cool")
            // Sends 0L when recently shown and randomValue otherwise, so ResultActivity receives
            // the same number the result text displayed.
            if (isRecentlyShown()) {
                putExtra("value", 0L)
            } else {
                putExtra("value", randomValue.toLong())
            }
        }

        startActivity(intent)
        finish()
    }

    /**
     * The empty body skips super, so pressing back neither finishes the activity nor skips the
     * sequence.
     */
    override fun onBackPressed() {

    }

    override fun isOutAnimBannerEnabled(): Boolean {
        return true
    }
}
