/*
 * Runs the video-junk cleaning screen as a chain of Lottie stages: a scan animation, a list of
 * found videos the user can tick, a cleaning animation with a percent counter, and a done view,
 * after which ads are shown in a configured order before the result page opens. This activity, as
 * the AppListCallback, receives the found list in onListLoaded, and the clean button passes that
 * same list to CleanTask.clean. Ads are preloaded while the animations run, parked in pendingAds
 * and shown one at a time by showAdBySort, which onResume calls again after a shown ad returns.
 * Ads still unused at onDestroy are handed back to AdCacheManager's cache.
 */
package com.android.mango.ui.fragment.tall.music.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.android.mango.R.id
import com.android.mango.base.App
import com.android.mango.ui.result.ResultActivity
import com.enjoy.wifi.king.R

import app.base.ui.BaseActivity
import app.ad.base.ActivityAdStarter
import app.ad.base.ActivityAdTask
import app.ad.base.AdBase
import app.ad.callback.AdListener
import app.ad.request.AdCacheManager
import app.ad.request.AdLoadSlot
import app.feature.core.analytics.EventTracker
import app.caldetor.adapter.CaldeTorAdapter
import app.caldetor.model.AppInfo
import app.caldetor.model.AppListCallback
import app.core.feature.func.clean.video.scan.model.CleanTask
import app.ad.result.AdResultUtil
import app.system.helper.FormatUtils
import app.system.helper.StatusBarUtils
import app.feature.core.umeng.UmengEventManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 视频垃圾清理页面
 */
class MusicSweepActivity : BaseActivity(), AppListCallback, View.OnClickListener {
    /**
     * Handed back to the cache under placement "118015" in onDestroy if it is set.
     */
    private var interstitialAd: AdBase? = null

    private var logTag = MusicSweepActivity::class.java.canonicalName

    /**
     * Delayed job that reveals the close button; it runs in GlobalScope, so onDestroy must cancel
     * it.
     */
    private var closeButtonJob: Job? = null

    /**
     * Created lazily on the first loadAndShowAd call and reused after that.
     */
    private var adLoader: AdCacheManager? = null


    /**
     * The adCode that loadAndShowAd treats as full screen: its slot gets no size. Any other code
     * gets a 310-wide banner slot.
     */
    private val fullScreenAdCode = 2

    /**
     * whether pending ad should be displayed later
     */
    private var pendingAdShow = false


    /**
     * 完成页显示完广告是否允许自动跳转到完成页面
     */
    private var adShown = false

    /**
     * Cleared in onResume when an ad has been shown.
     */
    var resultPending = false

    // 当前页面需要展示的   视频  图片   广告类型list，或有次序
    private var adSortOrder = arrayListOf<String>()

    /**
     * Loaded ads waiting to be shown. loadAndShowAd stores them under their scene name,
     * showAdBySort removes them by the type it takes from adSortOrder, and onDestroy returns what
     * is left to the cache.
     */
    private var pendingAds = HashMap<String, AdBase>()

    /**
     * The adapter holds this same list, so onListLoaded changes it in place and never assigns a
     * new one.
     */
    private var items: MutableList<AppInfo> = ArrayList()
    private var cleanTask: CleanTask? = null

    private var adapter: CaldeTorAdapter? = null

    /**
     * Set when the cleaning animation starts and never cleared, so back stays disabled from then
     * on.
     */
    private var backPressBlocked = false

    override fun getLayoutId(): Int = R.layout.activity_video_clean

    @SuppressLint("NotifyDataSetChanged")
    override fun onListLoaded(data: List<AppInfo>?, total: Long) {
        // Null data leaves the list empty. Only entries with a non-null size above zero are kept.
        items.clear()
        if (data != null) {
            val videos = data.filter { it.size != null && it.size!! > 0 }
            items.addAll(videos)
        }
        adapter?.notifyDataSetChanged()

        // The header shows the passed total, not a sum of the filtered items. splitSize's first
        // element goes to tv_size and its second to tv_unit.
        val sizeArr = FormatUtils.INSTANCE.splitSize(total)
        val tvSize = findViewById<TextView>(id.tv_size)
        tvSize.text = sizeArr[0]
        val tvUnit = findViewById<TextView>(id.tv_unit)
        tvUnit.text = sizeArr[1]
    }

    /**
     * 打开完成页
     */
    private fun openResultPage() {
        // The "video" extra tells ResultActivity which feature finished. Calling finish removes
        // this screen from the back stack.
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("type","video")
        this.startActivity(intent)
        this.finish()

    }


    /**
     * 完成页信息流视频 预加载
     */
    private fun showVideoResultAd() {
        val slot =
            AdLoadSlot.Builder(this).withScene("result_in_video").build()
        // A new manager is made for each call. The listener ignores the result, so this call only
        // warms the cache for placement "118003", which onDestroy also uses for leftover "pre_vid"
        // ads.
        val adManager = AdCacheManager(
            App.context
        )
        adManager.loadAd("118003",
            slot,
            object : AdListener {
                override fun onAdLoaded(ads: ArrayList<AdBase>) {
                }

                override fun onAdLoadError(reason: String, errorCode: Int) {
                }
            })
    }

    /**
     * 完成页插屏 预加载
     */
    private fun showInsResultAd() {
        val slot =
            AdLoadSlot.Builder(this).withScene("result_in_its").build()
        // Same pattern as showVideoResultAd, but for placement "118002", which pairs with
        // "pre_ins" in onDestroy.
        val adManager = AdCacheManager(
            App.context
        )
        adManager.loadAd("118002",
            slot,
            object : AdListener {
                override fun onAdLoaded(ads: ArrayList<AdBase>) {
                }

                override fun onAdLoadError(reason: String, errorCode: Int) {
                }
            })
    }


    private fun showAdBySort() {
        val message = "showAdBySort: 当前 adSort:" + adSortOrder + "   hashMapAds:" + pendingAds

        // Each call consumes one entry from the front of adSortOrder. The flow ends in
        // openResultPage once either adSortOrder or pendingAds is empty; an entry that shows
        // nothing moves on to the next one at once, so a loaded ad under a key not in the order
        // list never blocks the result page.
        if (adSortOrder.isNotEmpty() && pendingAds.isNotEmpty()) {
            val type = adSortOrder.removeAt(0)
            var shown = false
            // Only "pre_vid" and "pre_ins" are handled. Any other front entry is removed and shows
            // nothing.
            if (type == "pre_vid") {
                shown = showAdObject(pendingAds[type])
                // The entry's ad is removed whether or not it was shown, so each ad is offered
                // only once.
                pendingAds.remove(type)
            } else {
                if (type == "pre_ins") {
                    shown = canShowAd(pendingAds[type])
                    pendingAds.remove(type)
                }
            }
            // Recursion depth is bounded by the size of adSortOrder, because every call removes
            // one entry.
            if (!shown) showAdBySort()
        } else {
            //广告列表有依次顺序，且为空了，则直接打开完成页
            openResultPage()
        }
    }

    /**
     * Returns false for every ad, so showAdBySort drops a "pre_ins" entry and its ad and moves
     * straight on.
     */
    private fun canShowAd(ad: AdBase?): Boolean {
        return false
    }

    private fun setupAdFlow() {
        // The task is loaded before the list exists. The click listener below toggles the checked
        // flag that clean(items) later reads.
        cleanTask = CleanTask(this).also { it.load() }
        adapter?.setOnItemClickListener { _, _, position ->
            items[position].checked = !items[position].checked
            adapter?.notifyItemChanged(position)
        }
        adSortOrder.addAll(AdResultUtil().getPreList("video"))
        // With no configured order, nothing is preloaded, and showAdBySort goes straight to the
        // result page.
        if (adSortOrder.isEmpty()) return

        // A leading "banner" entry is not part of the done-page sequence. It is removed here and
        // loaded for the locker-unlock scene.
        if (adSortOrder[0].startsWith("banner")) {
            adSortOrder.removeAt(0)
            showLockerUnlockAd()
        }

        // The loop runs over a copy, so it does not depend on later changes to adSortOrder.
        val adOrderCopy = adSortOrder.filterNotNull()
        for (adType in adOrderCopy) {
            if (adType == "pre_vid") {
                showVideoResultAd()
            }
            if (adType == "pre_ins") {
                showInsResultAd()
            }
        }
    }


    private fun bindAnimationListeners() {
        // 返回按钮

        findViewById<ImageView>(id.iv_back).setOnClickListener(this)

        // 标题
        findViewById<TextView>(id.tv_title).setOnClickListener(this)

        // 立即清理按钮
        findViewById<TextView>(id.tv_clean_video).setOnClickListener(this)

        // 列表滑出 动画监听
        findViewById<LottieAnimationView>(id.lottie_scan).addAnimatorListener(object :
            AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                findViewById<ConstraintLayout>(id.cl_scan).visibility = View.GONE
                // 如果没有要清理的视频文件，直接跳到完成页面
                if (items.size == 0) {
                    findViewById<ConstraintLayout>(id.cl_clean).visibility = View.VISIBLE
                    findViewById<LottieAnimationView>(id.lottie_clean).playAnimation()
                } else {
                    StatusBarUtils.statusBar.setStatusBar(
                        this@MusicSweepActivity, Color.parseColor("#FE5454"), true
                    )
                }
                // Starts loading the full-screen ad now, so it can be parked in pendingAds before
                // the done page appears.
                loadAndShowAd(adPlacement = "118019", adScene = "out_anim_banner", adCode = fullScreenAdCode)

            }
        })

        // 清理页面 动画 监听
        findViewById<LottieAnimationView>(id.lottie_clean).addAnimatorListener(object :
            AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                startProgressAnimation()
                // Back is blocked from the first frame of cleaning, so the user cannot leave
                // halfway through.
                backPressBlocked = true
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // The animation can end after the activity is gone, and the view work below must
                // not run then.
                if (this@MusicSweepActivity.isDestroyed) return

                val adManager = AdCacheManager(App.context)
                // Preloads placement "118004" at width 328 while the done page is being set up.
                adManager.preloadAd("118004",
                    AdLoadSlot.Builder(this@MusicSweepActivity).withSize(328, 0)
                        .withScene("").build()
                )

                findViewById<TextView>(id.tv_result_title).text = "视频垃圾已清理"
                findViewById<TextView>(id.tv_result_desc).text = "视频垃圾也会占用手机内存"
                StatusBarUtils.statusBar.setStatusBar(
                    this@MusicSweepActivity, Color.parseColor("#8B90FF"), true
                )
                // Swaps the cleaning view for the done view, and the done animation then hands
                // control to the ad chain.
                findViewById<LottieAnimationView>(id.lottie_clean).cancelAnimation()
                findViewById<ConstraintLayout>(id.cl_clean).visibility = View.GONE
                findViewById<View>(id.view_done).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(id.lottie_done).playAnimation()
            }
        })

        findViewById<LottieAnimationView>(id.lottie_done).addAnimatorListener(object :
            AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                findViewById<LottieAnimationView>(id.lottie_done).cancelAnimation()
                // Starts the ad chain. The close button below also opens the result page if no ad
                // finishes the chain.
                showAdBySort()
                // 5 秒后显示关闭按钮
                closeButtonJob = GlobalScope.launch(Dispatchers.Main) {
                    delay(5 * 1000L)
                    // The job is cancelled in onDestroy, but this check also stops view access if
                    // it resumes after destruction.
                    if (!isDestroyed) {
                        findViewById<ImageView>(id.iv_close).setOnClickListener {
                            openResultPage()
                        }
                        findViewById<ImageView>(id.iv_close).visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Like the other preload helpers: placement "118015" with the "locker_unlock_bar" scene and a
     * listener that does nothing.
     */
    private fun showLockerUnlockAd() {
        val slot =
            AdLoadSlot.Builder(this).withScene("locker_unlock_bar").build()
        val adManager = AdCacheManager(
            App.context
        )
        adManager.loadAd("118015",
            slot,
            object : AdListener {
                override fun onAdLoaded(ads: ArrayList<AdBase>) {
                }

                override fun onAdLoadError(reason: String, errorCode: Int) {
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing "page_source" extra is tracked as an empty source.
        UmengEventManager.instance.trackPageView("video",intent?.getStringExtra("page_source") ?: "")

        StatusBarUtils.statusBar.setStatusBar(
            this@MusicSweepActivity, Color.parseColor("#000000"), false
        )
        // initViews must run first, because it creates the adapter that setupAdFlow's click
        // listener uses.
        initViews()
        setupAdFlow()
        // 埋点：进入功能事件
        EventTracker.instance.sendEvent("in_func_view")
    }

    override fun onDestroy() {
        super.onDestroy()
        if (closeButtonJob != null) {
            closeButtonJob!!.cancel()
        }

        // Each unused ad is returned under the placement it was loaded from: "pre_vid" under
        // "118003" and "pre_ins" under "118002". Ads under any other key are not returned.
        for ((key, value) in pendingAds.entries.iterator()) {
            if (key == "pre_vid") {
                AdCacheManager.cacheAds("118003",
                    arrayListOf(value))
            }
            if (key == "pre_ins") {
                AdCacheManager.cacheAds("118002",
                    arrayListOf(value))
            }
        }
        interstitialAd?.let {
            AdCacheManager.cacheAds(
                "118015",
                arrayListOf(it)
            )
        }
    }

    private fun initViews() {
        findViewById<TextView>(id.tv_title).text = getString(R.string.video_clean_title)
        findViewById<RecyclerView>(id.rv_videos).layoutManager = LinearLayoutManager(this)
        // Bind the listeners before the scan animation plays, so its end callback is in place.
        adapter = CaldeTorAdapter(items)
        findViewById<RecyclerView>(id.rv_videos).adapter = adapter
        bindAnimationListeners()
        findViewById<LottieAnimationView>(id.lottie_done).repeatCount = 0
        findViewById<LottieAnimationView>(id.lottie_scan).playAnimation()
    }

    /**
     * Any non-null ad returns true, which ends the current showAdBySort recursion. adShown is set
     * only for the two known types, and onResume uses it to continue the chain once the ad's
     * screen closes.
     */
    private fun showAdObject(ad: AdBase?): Boolean {
        if (ad == null) return false
        if (ad is ActivityAdTask) {
            adShown = true
            ad.showAd(this);
        } else if (ad is ActivityAdStarter) {
            adShown = true
            ad.startAd(this)
        }
        return true
    }


    private fun startProgressAnimation() {

        // Counts from 0 to 99 over 5 s with an accelerating curve, so the number rises slowly at
        // first. For example, at 2.5 s the fraction 0.5 becomes 0.25, and (int)(0.25 × 99) shows
        // "24%".
        val animator = ObjectAnimator.ofInt(0, 99)
        animator?.apply {
            duration = 5000L
            interpolator = AccelerateInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                findViewById<TextView>(id.tv_progress).text = "$value%"
            }
            start()
        }
    }

    /**
     * 自定义其他按键操作或者控制
     */
    override fun onBackPressed() {
        // Once cleaning has started, back presses are swallowed with no other action.
        if (!backPressBlocked) {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.iv_back -> finish()
            R.id.tv_title -> finish()
            R.id.tv_clean_video -> {
                StatusBarUtils.statusBar.setStatusBar(
                    this@MusicSweepActivity, Color.parseColor("#8B90FF"), true
                )
                findViewById<ConstraintLayout>(id.cl_clean).visibility = View.VISIBLE

                // The whole list is passed, including unchecked items.
                cleanTask?.clean(items)
                findViewById<LottieAnimationView>(id.lottie_clean).playAnimation()
            }

            else -> {
                // ignore
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A deferred ad is shown only once the done page is up and neither loading nor done
        // animation is running. That stops showAdBySort from firing before cleaning or in the
        // middle of an animation.
        if (pendingAdShow && findViewById<View>(id.view_done).visibility == View.VISIBLE && !findViewById<LottieAnimationView>(id.lottie_loading).isAnimating && !findViewById<LottieAnimationView>(
                id.lottie_done
            ).isAnimating
        ) {
            showAdBySort()
            pendingAdShow = false
        } else if (adShown) {
            resultPending = false
            showAdBySort()
        }
    }


    private fun loadAndShowAd(adPlacement: String, adScene: String, adCode: Int) {
        val message = "正式加载  adPlacement: $adPlacement, adScene: $adScene, adCode: $adCode"

        val adListener = object : AdListener {
            // Only the first ad of the batch is kept. pendingAdShow lets onResume run the chain if
            // the ad arrives while the activity is in the background.
            override fun onAdLoaded(ads: ArrayList<AdBase>) {
                pendingAdShow = true
                pendingAds[adScene] = ads[0]
            }

            override fun onAdLoadError(reason: String, errorCode: Int) {
            }
        }

        // With adCode 2 the slot has only a scene. Any other code adds a width of 310 for a
        // banner.
        val slot: AdLoadSlot = if (adCode == fullScreenAdCode) {
            AdLoadSlot.Builder(this).withScene(adScene).build()
        } else {
            // 横幅广告
            AdLoadSlot.Builder(this).withScene(adScene).withSize(310, 0).build()
        }

        if (this.adLoader == null) {
            this.adLoader = AdCacheManager(App.context)
        }

        adLoader?.loadAd(adPlacement, slot, adListener)
    }
}
