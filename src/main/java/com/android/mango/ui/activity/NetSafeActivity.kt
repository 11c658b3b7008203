/*
 * Runs a timed scanning screen, then hands off to an ad flow and a result screen. onCreate starts
 * two chains of rotating rings. The outer chain ends after five one-second turns, fills in the
 * result texts, shows the result layout and plays the scan Lottie animation. When that animation
 * ends, showAdBySort runs and a coroutine reveals a close button five seconds later; its click
 * calls onAdsFinished, which opens ResultActivity. coroutineJob is shared between that callback
 * and onDestroy, which cancels it.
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
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ad.page.BaseAdActivity
import app.ad.request.AdCacheManager
import app.ad.request.AdLoadSlot
import app.feature.core.analytics.EventTracker
import app.feature.core.umeng.UmengEventManager
import app.system.helper.StatusBarUtils
import app.util.toSpanned
import com.airbnb.lottie.LottieAnimationView
import com.android.mango.R.id
import com.android.mango.base.App
import com.android.mango.ui.result.ResultActivity
import com.enjoy.wifi.king.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NetSafeActivity : BaseAdActivity(), View.OnClickListener {
    /**
     * Stays null until the scan Lottie animation ends; onDestroy uses it to cancel a pending
     * close-button reveal.
     */
    private var coroutineJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_net_safe)
        // A missing page_source extra is reported as an empty string.
        UmengEventManager.instance.trackPageView("security", intent?.getStringExtra("page_source") ?: "")
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#2C8AFE"), true)
        // List order sets the order in which the middle rings spin. With four views at one second
        // each, the chain lasts about four seconds.
        val midCircleList: List<ImageView> = listOf(findViewById(id.iv_middle_circle_1), findViewById(id.iv_middle_circle_2), findViewById(id.iv_middle_circle_3), findViewById(id.iv_middle_circle_4))
        startMiddleRingAnimation(midCircleList)

        val aroundCircleList: List<ImageView> =
            listOf(findViewById(id.iv_around_circle_1), findViewById(id.iv_around_circle_2), findViewById(id.iv_around_circle_3), findViewById(id.iv_around_circle_4), findViewById(id.iv_around_circle_5))
        startOuterRingAnimation(aroundCircleList)

        prepareSecurityAds()
        playScanAnimation()
        AdCacheManager(App.context).preloadAd("118004", AdLoadSlot.Builder(this).withSize(328,0).withScene("").build())
        EventTracker.instance.sendEvent("in_func_view")
    }

    fun prepareSecurityAds() {
        prepareAds("security")

    }

    override fun isOutAnimBannerEnabled(): Boolean = true

    override fun getAdContainer(): ViewGroup = findViewById<FrameLayout>(id.result_native_express_ad)


    fun playScanAnimation() {

        // This listener moves the screen from scanning to the ad and close-button stage.
        findViewById<LottieAnimationView>(id.lottie_scan).addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                findViewById<LottieAnimationView>(id.lottie_scan).cancelAnimation()
                showAdBySort()
                // Show the close button after a 5 second delay
                coroutineJob = GlobalScope.launch(Dispatchers.Main) {
                    // GlobalScope does not follow the activity lifecycle. The cancel in onDestroy
                    // and the isDestroyed check below keep this block from touching a finished
                    // activity's views.
                    delay(5 * 1000L)
                    if (!this@NetSafeActivity.isDestroyed) {
                        findViewById<ImageView>(id.iv_close).setOnClickListener {
                            onAdsFinished()
                        }
                        findViewById<ImageView>(id.iv_close).visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * finish() keeps this activity out of the back stack beneath the result screen.
     */
    override fun onAdsFinished() {
        startActivity(Intent(this, ResultActivity::class.java).apply {
            putExtra("type", "security")
        })
        finish()
    }

    override fun onClick(v: View?) {

    }

    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Spins each view in turn. The first is made visible and rotated once. Each end callback marks
     * the finished view with the completed image, then takes the next view from the front of
     * viewList. views must hold at least one item, because removeAt(0) on an empty list throws
     * IndexOutOfBoundsException.
     */
    fun startMiddleRingAnimation(views: List<ImageView>) {
        val viewList = ArrayList<ImageView>()
        var currentView: ImageView? = null
        viewList.addAll(views)

        // One animation instance and its single listener serve every view in the chain. The
        // listener reads currentView, so only one view rotates at a time.
        val rotateAnimation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f)
        rotateAnimation.duration = 1000 // 设置动画持续时间
        rotateAnimation.interpolator = LinearInterpolator()// 设置线性插值器以实现匀速旋转
        rotateAnimation.repeatCount = 0 // 设置重复次数，这里不重复

        // 设置动画监听器，修改图片资源
        rotateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                currentView?.setImageResource(R.mipmap.ic_safe_middle_complete )
                currentView?.clearAnimation()
                // An empty list means the view just marked was the last one. With four views, this
                // return happens on the fourth end callback.
                if (viewList.size == 0)return
                currentView = viewList.removeAt(0)
                currentView?.visibility = View.VISIBLE
                currentView?.startAnimation(rotateAnimation)
            }
        })

        currentView = viewList.removeAt(0)
        currentView?.visibility = View.VISIBLE
        currentView?.startAnimation(rotateAnimation)
    }


    /**
     * Works like startMiddleRingAnimation but uses the network completed image and leaves
     * visibility unchanged. After the fifth of five views, it shows the safe result instead of
     * just stopping.
     */
    fun startOuterRingAnimation(views: List<ImageView>) {
        val viewList = ArrayList<ImageView>()
        var currentView: ImageView? = null
        viewList.addAll(views)

        val rotateAnimation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f)
        rotateAnimation.duration = 1000 // 设置动画持续时间
        rotateAnimation.interpolator = LinearInterpolator()// 设置线性插值器以实现匀速旋转
        rotateAnimation.repeatCount = 0 // 设置重复次数，这里不重复

        // 设置动画监听器，修改图片资源
        rotateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                currentView?.setImageResource(R.mipmap.ic_network_scan_complete )
                currentView?.clearAnimation()
                // This branch starts the scan Lottie animation, whose end listener from
                // playScanAnimation drives the rest of the screen.
                if (viewList.size == 0){
                    findViewById<TextView>(id.tv_result_title).text = (App.context.getString(R.string.result_safe_title)).toSpanned()
                    findViewById<TextView>(id.tv_result_desc).text = (App.context.getString(R.string.result_safe_desc)).toSpanned()
                    findViewById<LottieAnimationView>(id.lottie_result).cancelAnimation()
                    findViewById<View>( id.layout_result).visibility = View.VISIBLE
                    findViewById<LottieAnimationView>(id.lottie_scan).playAnimation()
                    return
                }
                currentView = viewList.removeAt(0)
                currentView?.startAnimation(rotateAnimation)
            }
        })

        currentView = viewList.removeAt(0)
        currentView?.startAnimation(rotateAnimation)
    }

    override fun onStart() {
        super.onStart()
        updateRecentPage("security")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the close-button coroutine if the activity is destroyed during the five-second
        // delay.
        coroutineJob?.cancel()
        clearAdState()
    }

    override fun onResume() {
        super.onResume()
        // When an ad is reported as shown, the flag is cleared and showAdBySort runs again on
        // return to this screen.
        if (isAdShown()){
            setAdShown(false)
            showAdBySort()
        }
    }
}
