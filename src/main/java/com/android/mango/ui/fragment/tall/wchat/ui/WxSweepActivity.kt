/*
 * Runs a cleanup screen that scans chat-app cache, animates the found sizes, lets the user choose
 * which of four categories to delete, and then walks the user through a cleaning animation, queued
 * ads and a result page. Scanning starts in onCreate; WxScanListener callbacks fill in the
 * per-category labels and the total, and the end of the total animation enables the clean button
 * and queues ads. Clicking clean plays the lottie_clean animation, which chains into lottie_done.
 * When lottie_done ends, showAdBySort takes ads off adSortList one at a time, and onResume
 * continues the queue after each shown ad. When the queue is exhausted, openResultActivity passes
 * totalSize on and finishes this screen.
 */
package com.android.mango.ui.fragment.tall.wchat.ui

import app.base.ui.BaseActivity
import app.ad.base.ActivityAdStarter
import app.ad.base.ActivityAdTask
import app.ad.base.AdBase
import app.ad.callback.AdListener
import app.ad.request.AdCacheManager
import app.ad.request.AdLoadSlot
import app.feature.core.analytics.EventTracker
import app.caldetor.wechat.WeChatCacheCleaner
import app.caldetor.wechat.WxItemBean
import app.caldetor.wechat.WxScanListener
import app.ad.result.AdResultUtil
import app.feature.core.umeng.UmengEventManager
import app.system.helper.ColorCompat
import app.system.helper.FormatUtils
import app.system.helper.StatusBarUtils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.android.mango.R
import com.android.mango.base.App
import com.android.mango.ui.result.ResultActivity
import com.enjoy.wifi.king.R as WifiR

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WxSweepActivity : BaseActivity(), WxScanListener, View.OnClickListener {
    override fun getLayoutId(): Int {
        return WifiR.layout.activity_wx_clean
    }

    /**
     * Ad handed back to AdCacheManager under its own placement in onDestroy, so it can be reused
     * elsewhere.
     */
    private var currentAd: AdBase? = null
    private var cacheScanner: WeChatCacheCleaner? = null
    /**
     * Set by showAd once an ad screen is launched; onResume then treats the return from that ad as
     * the cue to show the next queued ad.
     */
    private var adShown = false
    private var scanPending = false
    private var adLoader: AdCacheManager? = null
    private var resumeRefresh = false

    /**
     * Raw byte total from the last onTotalSizeChanged, sent unformatted to the result page as
     * "value".
     */
    private var totalSize = 0L
    private var animationJob: Job? = null
    private var tag = WxSweepActivity::class.java.canonicalName
    /**
     * Selection per category, indexed 0 junk, 1 emoji, 2 other, 3 moments; onClick, the scan
     * callbacks and the clean loop all rely on this index order.
     */
    private val selectedStates = mutableListOf(true, true, true, true)
    /**
     * Ads keyed by the same codes used in adSortList ("pre_vid", "pre_ins"); showAdBySort removes
     * each entry as it is shown, and onDestroy returns any that are left to the cache.
     */
    private val adMap = HashMap<String, AdBase>()
    /**
     * Queue of ad codes, filled by loadPendingAds and consumed from the front by showAdBySort.
     */
    private var adSortList: ArrayList<String>? = ArrayList()
    /**
     * Passed by the clean click to showAdWithCode, where matching it selects the slot built
     * without a fixed width.
     */
    private val wxAdCode = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing page_source extra is tracked as an empty string rather than skipped.
        UmengEventManager.instance.trackPageView("wechat", intent?.getStringExtra("page_source") ?: "")
        StatusBarUtils.setStatusBarColor(
            this@WxSweepActivity, Color.parseColor("#FF704F"), true
        )

        // Listeners must be attached before the scan starts, because the scan callbacks and the
        // animations they start expect the click wiring in place.
        setupTitle()

        startScan()
        EventTracker.instance.sendEvent("in_func_view")
    }

    override fun onResume() {
        super.onResume()
        // Only advances the ad queue once both lottie animations have stopped, so an ad never
        // covers the scan or done animation.
        if (scanPending && !findViewById<LottieAnimationView>(R.id.lottie_scan).isAnimating
            && !findViewById<LottieAnimationView>(R.id.lottie_done).isAnimating
        ) {
            showAdBySort()
            scanPending = false
        } else if (adShown) {
            resumeRefresh = false
            showAdBySort()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        animationJob?.cancel()
        // Unshown ads go back to the cache under a placement chosen by their key, so they are not
        // lost when this screen closes.
        adMap.forEach { (adCode, adBase) ->
            if (adCode == "pre_vid") {
                AdCacheManager.cacheAds("118003", arrayListOf(adBase))
            }
            if (adCode == "pre_ins") {
                AdCacheManager.cacheAds("118002", arrayListOf(adBase))
            }
        }
        currentAd?.let {
            AdCacheManager.cacheAds("118015", arrayListOf(it))
        }
    }

    override fun onTotalSizeChanged(size: Long) {
        // splitSize yields a number part and a unit part; index 0 is parsed as a float for
        // animation and index 1 is shown as the unit.
        val splitSize = FormatUtils.INSTANCE.splitSize(size)
        totalSize = size
        animateTotalSize(splitSize[0].toFloat(), splitSize[1])
    }

    override fun onMomentsReady(momentsList: ArrayList<WxItemBean>) {
        // A null cacheScanner gives a null size here, which is passed straight to splitSize.
        val cacheOther = cacheScanner?.sumSize(momentsList)
        val splitOther = FormatUtils.INSTANCE.splitSize(cacheOther)
        animateTextCount(findViewById<TextView>(R.id.tv_moments_size), splitOther[0].toFloat(), splitOther[1])
        // An empty category is forced to unselected and its checkbox is locked, so it can't be
        // turned back on and cleaned.
        if (momentsList.size == 0) {
            selectedStates[3] = false
            findViewById<ImageView>(R.id.iv_moments_select).setImageResource(WifiR.mipmap.ic_unchecked)
            findViewById<ImageView>(R.id.iv_moments_select).isClickable = false
        }
    }

    override fun onJunkReady(junkList: ArrayList<WxItemBean>) {
        val cacheJunk = cacheScanner?.sumSize(junkList)
        val splitJunk = FormatUtils.INSTANCE.splitSize(cacheJunk)
        animateTextCount(findViewById<TextView>(R.id.tv_junk_size), splitJunk[0].toFloat(), splitJunk[1])
        if (junkList.size == 0) {
            selectedStates[0] = false
            findViewById<ImageView>(R.id.iv_junk_select).setImageResource(WifiR.mipmap.ic_unchecked)
            findViewById<ImageView>(R.id.iv_junk_select).isClickable = false
        }
    }

    override fun onOtherReady(otherList: ArrayList<WxItemBean>) {
        val cacheOther = cacheScanner?.sumSize(otherList)
        val splitOther = FormatUtils.INSTANCE.splitSize(cacheOther)
        animateTextCount(findViewById<TextView>(R.id.tv_other_size), splitOther[0].toFloat(), splitOther[1])
        if (otherList.size == 0) {
            selectedStates[2] = false
            findViewById<ImageView>(R.id.iv_other_select).setImageResource(WifiR.mipmap.ic_unchecked)
            findViewById<ImageView>(R.id.iv_other_select).isClickable = false
        }
    }

    override fun onEmojiReady(emojiList: ArrayList<WxItemBean>) {
        val cacheEmoji = cacheScanner?.sumSize(emojiList)
        val splitEmoji = FormatUtils.INSTANCE.splitSize(cacheEmoji)
        animateTextCount(findViewById<TextView>(R.id.tv_emoji_size), splitEmoji[0].toFloat(), splitEmoji[1])
        if (emojiList.size == 0) {
            selectedStates[1] = false
            findViewById<ImageView>(R.id.iv_emoji_select).setImageResource(WifiR.mipmap.ic_unchecked)
            findViewById<ImageView>(R.id.iv_emoji_select).isClickable = false
        }
    }

    /**
     * Each checkbox case flips its slot in selectedStates and then lets updateSelectState refresh
     * both the icon and the clean button.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            WifiR.id.tv_title, WifiR.id.iv_back -> finish()
            WifiR.id.iv_junk_select -> {
                selectedStates[0] = !selectedStates[0]
                updateSelectState(selectedStates[0], findViewById(R.id.iv_junk_select))
            }

            WifiR.id.iv_emoji_select -> {
                selectedStates[1] = !selectedStates[1]
                updateSelectState(selectedStates[1], findViewById(R.id.iv_emoji_select))
            }

            WifiR.id.iv_other_select -> {
                selectedStates[2] = !selectedStates[2]
                updateSelectState(selectedStates[2], findViewById(R.id.iv_other_select))
            }

            WifiR.id.iv_moments_select -> {
                selectedStates[3] = !selectedStates[3]
                updateSelectState(selectedStates[3], findViewById(R.id.iv_moments_select))
            }

            WifiR.id.tv_clean_wx -> {
                StatusBarUtils.setStatusBarColor(
                    this@WxSweepActivity, Color.parseColor("#3CAE85"), true
                )
                findViewById<ConstraintLayout>(R.id.cl_clean_anim).visibility = View.VISIBLE

                findViewById<LottieAnimationView>(R.id.lottie_clean).playAnimation()
                showAdWithCode("118019", "out_anim_banner", wxAdCode)

                // Cleans selected categories in index order: junk, emoji, other, then moments;
                // unselected ones are left untouched.
                selectedStates.forEachIndexed { index, selected ->
                    if (selected) {
                        when (index) {
                            0 -> cacheScanner?.cleanJunk()
                            1 -> cacheScanner?.cleanEmoji()
                            2 -> cacheScanner?.cleanOther()
                            3 -> cacheScanner?.cleanMoments()

                        }
                    }
                }
            }
        }
    }

    /**
     * Also sets lottie_done to play once, so its onAnimationEnd fires and the ad and close steps
     * run.
     */
    private fun setupTitle() {
        findViewById<TextView>(R.id.tv_title).text = getString(WifiR.string.wechat_title)
        findViewById<LottieAnimationView>(R.id.lottie_done).repeatCount = 0
        setupClickListeners()
    }

    private fun setupClickListeners() {
        findViewById<TextView>(R.id.tv_title).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_emoji_select).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_junk_select).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_other_select).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_moments_select).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_clean_wx).setOnClickListener(this)
        // The clean button stays disabled until animateTotalSize finishes and finds something to
        // clean.
        findViewById<TextView>(R.id.tv_clean_wx).isClickable = false
        findViewById<LottieAnimationView>(R.id.lottie_clean).addAnimatorListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    // The progress bar runs for a fixed 5 seconds, independent of how long the
                    // actual cleaning calls take.
                    animateProgressBar()
                    // Preloads an ad with width 328, no height and an empty scene while cleaning
                    // plays, so it can be ready by the time cleaning finishes.
                    AdCacheManager(
                        App.context
                    ).preloadAd(
                        "118004",
                        AdLoadSlot.Builder(
                            this@WxSweepActivity
                        )
                            .withSize(
                                328, 0
                            )
                            .withScene("")
                            .build()
                    )
                    currentAd
                }


                // Swaps the cleaning overlay for the done layout and starts lottie_done, whose own
                // listener continues the flow.
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    StatusBarUtils.setStatusBarColor(
                        this@WxSweepActivity, Color.parseColor("#8B90FF"), true
                    )
                    findViewById<TextView>(R.id.tv_clean_state).text = "已清理"
                    findViewById<TextView>(R.id.tv_clean_tip).text = "定期清理手机更流畅"

                    findViewById<LottieAnimationView>(R.id.lottie_clean).cancelAnimation()
                    findViewById<ConstraintLayout>(R.id.cl_clean_anim).visibility = View.GONE

                    findViewById<View>(R.id.layout_clean_done).visibility = View.VISIBLE

                    findViewById<LottieAnimationView>(R.id.lottie_done).playAnimation()
                }
            }
        )

        findViewById<LottieAnimationView>(R.id.lottie_done).addAnimatorListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    findViewById<LottieAnimationView>(R.id.lottie_done).cancelAnimation()

                    showAdBySort()

                    // The close button appears after five seconds and leads to the result page
                    animationJob = GlobalScope.launch(Dispatchers.Main) {
                        delay(5000)
                        if (!this@WxSweepActivity.isDestroyed) {
                            findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                                openResultActivity()
                            }
                            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                        }
                    }
                }
            }
        )
    }

    /**
     * Shows the next queued ad, or opens the result page when either the queue or adMap is empty.
     * For example, with adSortList ["pre_vid", "pre_ins"], the first call shows the video ad and
     * the next call handles "pre_ins". A code that matches neither branch is still removed, so the
     * queue moves on.
     */
    private fun showAdBySort() {
        if (adSortList?.size == 0 || adMap.isEmpty()) {
            openResultActivity()
            return
        }
        val adCode = adSortList?.removeAt(0)
        if (adCode == "pre_vid") {
            showAd(adMap[adCode])
            adMap.remove(adCode)
        } else if (adCode == "pre_ins") {
            showLegacyAd(adMap[adCode])
            adMap.remove(adCode)
        }
    }

    /**
     * Called once the total animation ends with a non-zero size; the list is appended, so a second
     * call would queue the codes twice.
     */
    private fun loadPendingAds() {
        adSortList?.addAll(AdResultUtil().getPreList("wechat"))
        if (adSortList?.isEmpty() == true) {
            return
        }
        // A leading "banner" entry is served as the unlock bar ad
        if (adSortList?.get(0).equals("banner")) {
            adSortList?.removeAt(0)

            showUnlockBarAd()
        }
        // Loads from a copy, leaving adSortList itself untouched so showAdBySort later consumes it
        // in the same order.
        val tempAdSort = ArrayList<String>().apply {
            adSortList?.let { addAll(it) }
        }
        tempAdSort.forEach {
            when (it) {
                "pre_vid" -> {
                    showVideoAd()
                }

                "pre_ins" -> {
                    showInterstitialAd()
                }

            }
        }
    }

    /**
     * This activity implements WxScanListener, and the scan results arrive through those callbacks
     * to update the labels.
     */
    private fun startScan() {
        startColorAnimation()
        cacheScanner = WeChatCacheCleaner(this)
        cacheScanner?.refreshCache()
    }

    /**
     * Finishes this screen after starting the result page, so Back from the result does not return
     * to the cleaner.
     */
    private fun openResultActivity() {
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("type", "wechat")
        intent.putExtra("value", totalSize)
        startActivity(intent)
        finish()
    }

    /**
     * Loads the video placement through a new AdCacheManager each call, in the "result_in_video"
     * scene.
     */
    private fun showVideoAd() {
        var currentVideoAdCode = "118003"
        val adSize = AdLoadSlot.Builder(
            this
        )
            .withScene("result_in_video")
            .build()
        AdCacheManager(
            App.context
        ).loadAd(currentVideoAdCode, adSize, object : AdListener {

        })
    }

    /**
     * Loads the interstitial placement in the same way, in the "result_in_its" scene.
     */
    private fun showInterstitialAd() {
        var currentInsAdCode = "118002"
        val adSize = AdLoadSlot.Builder(
            this
        )
            .withScene("result_in_its")
            .build()
        AdCacheManager(
            App.context
        ).loadAd(currentInsAdCode, adSize, object : AdListener {

        })
    }

    /**
     * Loads the unlock bar placement, used when the ad list starts with "banner".
     */
    private fun showUnlockBarAd() {
        var unLockBarAdCode = "118015"
        val adSize = AdLoadSlot.Builder(
            this
        )
            .withScene("locker_unlock_bar")
            .build()
        AdCacheManager(
            App.context
        ).loadAd(unLockBarAdCode, adSize, object : AdListener {

        })
    }

    /**
     * Any adCode other than wxAdCode gets a fixed width of 310; the clean click passes wxAdCode,
     * so it gets a slot without a size. The loader is created on first use and then reused.
     */
    private fun showAdWithCode(adPlacement: String, adScene: String, adCode: Int) {
        val adListener = object : AdListener {
        }
        val adSize = if (adCode == wxAdCode) AdLoadSlot.Builder(
            this
        )
            .withScene(adScene)
            .build() else AdLoadSlot.Builder(
            this
        )
            .withScene(adScene)
            .withSize(310, 0)
            .build()
        if (adLoader == null) adLoader = AdCacheManager(
            App.context
        )
        adLoader?.loadAd(adPlacement, adSize, adListener)
    }

    /**
     * Counts a category label up from 0 in 1 second; each frame rounds to one decimal and appends
     * the unit, so 12.34 with unit "MB" ends as "12.3MB".
     */
    private fun animateTextCount(tv: TextView, size: Float, unit: String) {
        ValueAnimator.ofFloat(0f, size).apply {
            duration = 1000
            interpolator = AccelerateInterpolator()
            addUpdateListener { updateSizeLabel(tv, unit, it) }
            start()
        }
    }

    /**
     * Counts the headline total up over 2 seconds. Only when it ends does it enable the clean
     * button and queue ads. A total whose number part is 0 leaves the button disabled with the
     * "nothing found" text.
     */
    private fun animateTotalSize(total: Float, unit: String) {
        ValueAnimator.ofFloat(0f, total).apply {
            duration = 2000
            interpolator = AccelerateInterpolator()
            addUpdateListener { updateSizeText(unit, it) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    findViewById<TextView>(R.id.tv_clean_wx).visibility = View.VISIBLE
                    if (total == 0f) {
                        findViewById<TextView>(R.id.tv_clean_wx).text = getString(WifiR.string.no_find)
                        findViewById<TextView>(R.id.tv_clean_wx).isClickable = false
                    } else {
                        findViewById<TextView>(R.id.tv_clean_wx).isClickable = true
                        findViewById<TextView>(R.id.tv_clean_wx).text = getString(WifiR.string.wx_clean)
                        findViewById<TextView>(R.id.tv_clean_wx).setTextColor(
                            ColorCompat.INSTANCE.getColor(
                                App.context,
                                WifiR.color.white
                            )
                        )
                        findViewById<TextView>(R.id.tv_clean_wx).setBackgroundResource(WifiR.drawable.bg_video_clean_btn)
                        loadPendingAds()
                    }
                }
            })
            start()
        }
    }


    /**
     * Writes the number and the unit into separate views, unlike updateSizeLabel, which joins them
     * in one.
     */
    private fun updateSizeText(unit: String, animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        findViewById<TextView>(R.id.tv_total_size).text = java.lang.String.format("%.1f", value)
        findViewById<TextView>(R.id.tv_total_unit).text = unit
    }

    private fun updateSizeLabel(tv: TextView, unit: String, animation: ValueAnimator) {
        tv.text =
            (animation.animatedValue as Float).let { java.lang.String.format("%.1f", it) + unit }
    }

    /**
     * ArgbEvaluator blends the two header colors channel by channel over 3 seconds; plain int
     * interpolation would pass through unrelated colors.
     */
    private fun startColorAnimation() {
        ValueAnimator.ofInt(
            ColorCompat.INSTANCE.getColor(this, WifiR.color.color_0CB17C),
            ColorCompat.INSTANCE.getColor(this, WifiR.color.color_FF7557)
        ).apply {
            addUpdateListener { updateBackgroundColor(it) }
            duration = 3000
            setEvaluator(ArgbEvaluator())
            interpolator = LinearInterpolator()
            start()
        }
    }

    /**
     * Animates the bar's "progress" property from 0 to its max, and reports each step to
     * updateProgressText.
     */
    private fun animateProgressBar() {
        val progressBar = findViewById<ProgressBar>(R.id.pb_clean)
        ObjectAnimator.ofInt(progressBar, "progress", 0, progressBar.max).apply {
            duration = 5000
            addUpdateListener { updateProgressText(it) }
            start()
        }
    }

    /**
     * Updates the icon, then checks every category: with none selected, the clean button is
     * disabled and says nothing is selected; otherwise it is re-enabled. It does not re-check
     * whether anything was found.
     */
    private fun updateSelectState(selected: Boolean, iv: ImageView) {
        if (selected) {
            iv.setImageResource(WifiR.mipmap.ic_checked)
        } else {
            iv.setImageResource(WifiR.mipmap.ic_unchecked)
        }
        val selectedList = ArrayList<Boolean>()
        selectedStates.forEach { if (it) selectedList.add(it) }

        if (selectedList.isEmpty()) {
            findViewById<TextView>(R.id.tv_clean_wx).text = getString(WifiR.string.wx_no_selected)
            findViewById<TextView>(R.id.tv_clean_wx).isClickable = false
        } else {
            findViewById<TextView>(R.id.tv_clean_wx).isClickable = true
            findViewById<TextView>(R.id.tv_clean_wx).text = getString(WifiR.string.wx_clean)

        }
    }

    private fun updateBackgroundColor(animation: ValueAnimator) {
        findViewById<ImageView>(R.id.iv_header_bg).setBackgroundColor(animation.animatedValue as Int)
    }

    private fun updateProgressText(animation: ValueAnimator) {
        (animation.animatedValue as? Int)?.let {
            // Integer division by 10, so progress 537 shows "53".
            findViewById<TextView>(R.id.tv_progress).text = (it / 10).toString()
        }
    }

    private fun showLegacyAd(ad: AdBase?): Boolean {
        return false
    }

    /**
     * Launches the ad through whichever interface it implements and sets adShown so onResume picks
     * up the queue afterwards. A null ad returns false; an ad of any other type returns true
     * without being shown.
     */
    private fun showAd(ad: AdBase?): Boolean {
        return when (ad) {
            null -> false

            is ActivityAdTask -> {
                adShown = true
                ad.showAd(this)
                true
            }

            is ActivityAdStarter -> {
                adShown = true
                ad.startAd(this)
                true
            }

            else -> {
                true
            }
        }
    }
}
