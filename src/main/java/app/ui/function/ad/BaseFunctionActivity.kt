/*
 * Runs a timed progress screen for a subclass-defined function, then steps through a queue of ads
 * before handing control back to the subclass. onCreate collects the subclass data and ad order,
 * starts ad loads and builds the view. The progress animator's end reveals the result panel and
 * plays a completion animation. That animation's end pulls the next ad from the queue and, after
 * five seconds, shows a close button. showAdBySort consumes adSortQueue and adCache together, and
 * lifecycle callbacks pause the progress animator and re-enter the queue on resume.
 */
package app.ui.function.ad

import app.ad.base.ActivityAdStarter
import app.ad.base.ActivityAdTask
import app.ad.base.AdBase
import app.ad.callback.AdListener
import app.ad.request.AdCacheManager
import app.ad.request.AdLoadSlot
import app.base.ui.BaseActivity
import app.feature.core.analytics.EventTracker
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.android.mango.base.App
import com.enjoy.wifi.king.R
import com.android.mango.R as MangoR
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Subclasses supply the texts, animation assets, ad order and the step taken when the ad flow
 * finishes. onAdFlowReady can be reached both from the queue and from the close button.
 */
abstract class BaseFunctionActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_do_function_layout
    }

    /**
     * Holds the delayed close-button job so onDestroy can cancel it.
     */
    private var loadJob: Job? = null

    abstract fun getFunctionTitle(): String
    abstract fun getFunctionDescription(): String
    abstract fun getAnimationFileName(): String
    abstract fun getImageAssetsFolder(): String
    /**
     * Entries read here are "banner" (only as the first item), "pre_vid" and "pre_ins". Any other
     * value stays in the queue, is not preloaded, and is later dequeued without effect.
     */
    abstract fun getAdSortList(): ArrayList<String>
    abstract fun onAdFlowReady()
    abstract fun getProgressDuration(): Long
    abstract fun getProgressTexts(): Pair<String, String>
    abstract fun initData()

    /**
     * loadAd compares its adCode with this value, and a match builds a slot with no size.
     */
    private val defaultAdCode = 2
    var logTag: String = "BaseAcePreActivity"
    /**
     * Set when a queued ad is shown and never reset here, so every later onResume calls
     * showAdBySort again.
     */
    private var adReady = false
    /**
     * Limits the queue path to a single onAdFlowReady call.
     */
    private var adFlowStarted = false
    private var adRetryNeeded = false
    private var showAdOnResume = false
    private var progressAnimator: ObjectAnimator? = null
    private var adLoader: AdCacheManager? = null
    private var adCache = hashMapOf<String, AdBase>()
    /**
     * The front entry is the next ad to show. Each showAdBySort call that finds both the queue and
     * the cache non-empty removes one entry.
     */
    private var adSortQueue: ArrayList<String>? = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the ad and view setup that read the subclass getters.
        initData()
        preloadAdsBySort()
        setupFunctionView()

        AdCacheManager(App.context).preloadAd(
            "118004", AdLoadSlot.Builder(this).withSize(328, 0).withScene("").build()
        )

        // defaultAdCode selects the unsized slot branch in loadAd.
        loadAd("118019", "out_anim_banner", defaultAdCode)

        EventTracker.instance.sendEvent("in_func_view")
    }

    private fun setupFunctionView() {
        findViewById<ImageView>(R.id.iv_function_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_function).text = getFunctionTitle()
        findViewById<TextView>(R.id.tv_function_describe).text = getFunctionDescription()
        findViewById<LottieAnimationView>(R.id.lav_function).run {
            imageAssetsFolder = this@BaseFunctionActivity.getImageAssetsFolder()
            setAnimation(getAnimationFileName())
            playAnimation()
        }

        val progressBar = findViewById<ProgressBar>(R.id.pb_function_progress)
        val valueView = findViewById<TextView>(R.id.tv_function_value)

        // Fills from 0 to the bar's max. Android also calls onAnimationEnd after a cancel, so the
        // result panel appears in that case too.
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, progressBar.max).apply {
            duration = getProgressDuration() // 动画持续时间
            addListener(object : AnimatorListenerAdapter() {
                var isCanceled = false

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    isCanceled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    findViewById<TextView>(MangoR.id.tv_function_result_title).text = getProgressTexts().first
                    findViewById<TextView>(MangoR.id.tv_function_result_describe).text = getProgressTexts().second
                    findViewById<LottieAnimationView>(R.id.lav_function).cancelAnimation()
                    findViewById<View>(MangoR.id.layout_function_result).visibility = View.VISIBLE
                    // Playing this triggers the listener set in playCompletionAnimation, which
                    // starts the ad flow.
                    findViewById<LottieAnimationView>(MangoR.id.lav_function_complete).playAnimation()
                }
            })
            addUpdateListener { animation ->
                val animatedValue = animation.animatedValue
                if (animatedValue is Int) {
                    // The value runs from 0 to progressBar.max; dividing by 10 turns a max of 1000 into
                    // 0..100, e.g. 537 shows as 53.
                    val percentage = animatedValue / 10
                    valueView.text = percentage.toString()
                }
            }
            start()
        }
        // The listener is registered right after start, well before the progress end first plays
        // lav_function_complete.
        playCompletionAnimation()
    }

    private fun playCompletionAnimation() {
        val animator = findViewById<LottieAnimationView>(MangoR.id.lav_function_complete)
        // With no repeats the animation ends once per play, so the listener below fires once each
        // time.
        animator.repeatCount = 0
        animator.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<LottieAnimationView>(MangoR.id.lav_function_complete).cancelAnimation()
                showAdBySort()
                // Show the close button after a delay
                loadJob = GlobalScope.launch(Dispatchers.Main) {
                    delay(5000)
                    // GlobalScope outlives the activity unless the job is cancelled, and this
                    // check keeps it from touching views of a destroyed screen.
                    if (!isDestroyed) {
                        findViewById<ImageView>(MangoR.id.iv_function_close).setOnClickListener {
                            onAdFlowReady()
                        }
                        findViewById<ImageView>(MangoR.id.iv_function_close).visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    private fun showAdBySort() {
        // For example, a queue of ["pre_vid"] with an empty cache goes straight to onAdFlowReady,
        // and adFlowStarted blocks a second call on later resumes.
        if ((adSortQueue?.isEmpty() == true) || adCache.isEmpty()) {
            if (!adFlowStarted) {
                adFlowStarted = true
                onAdFlowReady()
            }
            return
        }
        // The code is dequeued before matching, so an unknown code is dropped without showing
        // anything.
        val adCode = adSortQueue?.removeAt(0)
        when (adCode) {
            "pre_vid" -> {
                showPreloadedAd(adCache[adCode])
                adCache.remove(adCode)
            }

            "pre_ins" -> {
                showPreInsertAd(adCache[adCode])
                adCache.remove(adCode)
            }
        }
    }

    fun onBannerSortConsumed() {}

    private fun preloadAdsBySort() {
        adSortQueue?.addAll(getAdSortList())
        if (adSortQueue?.size == 0) return
        // equals on a nullable receiver yields false for null, so only a first entry of "banner"
        // matches.
        if (adSortQueue?.get(0).equals("banner")) {
            adSortQueue?.removeAt(0)
            onBannerSortConsumed()
        }
        // Starts one load per matching entry in a copy of the queue, so duplicate entries start
        // duplicate loads.
        var tempSorts = arrayListOf<String>().let {
            if (adSortQueue != null) {
                it.addAll(adSortQueue!!)
            }
            it
        }
        tempSorts.forEach {
            if (it == "pre_vid") {
                loadVideoAd()
            }
            if (it == "pre_ins") {
                loadInsertAd()
            }
        }
    }

    private fun loadVideoAd() {
        val loadSlot =
            AdLoadSlot.Builder(this).withScene("result_in_video").build()
        // Each call uses a fresh AdCacheManager and an empty listener, so no callback reaches this
        // activity.
        AdCacheManager(App.context).loadAd(
            "118003",
            loadSlot,
            object : AdListener {

            })
    }

    private fun loadInsertAd() {
        val loadSlot =
            AdLoadSlot.Builder(this).withScene("result_in_its").build()
        AdCacheManager(App.context).loadAd(
            "118002",
            loadSlot,
            object : AdListener {

            })

    }

    private fun showPreloadedAd(preAd: AdBase?): Boolean {

        // The container becomes visible before the null check, even when there is no ad to show.
        findViewById<FrameLayout>(MangoR.id.fl_ad_container).visibility = View.VISIBLE
        if (preAd == null) return false
        // A non-null ad of any other type skips both branches but still returns true.
        when (preAd) {
            is ActivityAdTask -> {
                adReady = true
                preAd.showAd(this)
            }

            is ActivityAdStarter -> {
                adReady = true
                preAd.startAd(this)
            }
        }
        return true
    }

    protected fun showPreInsertAd(preAd: AdBase?): Boolean {
        // Always returns false, so "pre_ins" entries are dequeued and removed from adCache without
        // being displayed.
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }

    /**
     * Because super is not called, the back key does nothing, and the close button's onAdFlowReady
     * is the exit path.
     */
    override fun onBackPressed() {
    }

    override fun onResume() {
        super.onResume()
        // resume() does nothing for an animator that is not paused, so the first resume after
        // onCreate leaves the running fill alone.
        progressAnimator?.resume()
        // Advances the queue only when neither result animation is playing, then clears the flag
        // so this happens once.
        if (showAdOnResume && (!findViewById<LottieAnimationView>(MangoR.id.lav_function_result).isAnimating && !findViewById<LottieAnimationView>(
                MangoR.id.lav_function_complete
            ).isAnimating)
        ) {
            showAdBySort()
            showAdOnResume = false
        } else if (adReady) {
            adRetryNeeded = false
            showAdBySort()
        }
    }

    override fun onPause() {
        super.onPause()
        progressAnimator?.pause()
    }

    fun loadAd(adPlacement: String, adScene: String, adCode: Int) {
        val adListener: AdListener = object : AdListener {

        }
        // Example: adCode 2 builds a slot with only the scene, while any other code, such as 1,
        // also requests width 310.
        val loadSlot: AdLoadSlot = if (adCode == defaultAdCode) {
            AdLoadSlot.Builder(this)
                .withScene(adScene)
                .build()
        } else {
            AdLoadSlot.Builder(this)
                .withScene(adScene)
                .withSize(310, 0)
                .build()
        }
        // Created lazily and reused across loadAd calls, unlike the one-off managers in the
        // preload helpers.
        if (adLoader == null) {
            adLoader = AdCacheManager(App.context)
        }
        adLoader?.loadAd(adPlacement, loadSlot, adListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending close-button job so it cannot run after destruction.
        loadJob?.cancel()
    }
}
