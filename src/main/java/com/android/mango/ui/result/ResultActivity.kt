/*
 * Shows a result screen and, on each back press, plays the next preloaded ad before closing.
 * onCreate gives the launching intent to the presenter, and the view callbacks showResultText and
 * onResultAdShow fill the title, texts and an optional promo card. The ad types parsed from the
 * intent are queued in adSort, and each starts a load whose success stores the ad in adMap under
 * its type. Each back press pops one type and shows its ad; the screen finishes once the queue or
 * the map is empty. Ads still held at destroy go back to AdCacheManager under the id they were
 * loaded with.
 */
package com.android.mango.ui.result

import app.ad.base.ActivityAdStarter
import app.ad.base.ActivityAdTask
import app.ad.base.AdBase
import app.ad.callback.AdListener
import app.ad.request.AdCacheManager
import app.ad.request.AdLoadSlot
import app.ad.result.AdResultView
import app.ad.result.ResultPresenter
import app.base.ui.BaseMvpActivity
import app.base.ui.BaseView
import app.system.helper.StatusBarUtils
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.mango.R
import com.android.mango.base.App
import com.android.mango.ui.activity.device.AceDeviceListActivity

class ResultActivity : BaseMvpActivity<AdResultView, ResultPresenter>(), AdResultView, View.OnClickListener {

    val TAG = "ResultActivity"

    var adShowing = false
    /**
     * Queue of ad types in intent order, consumed from the front by showAdBySort.
     */
    var adSort: ArrayList<String>? = ArrayList()
    /**
     * Holds at most one loaded ad per type key; entries are removed once shown, and whatever
     * remains is released in onDestroy.
     */
    var adMap: HashMap<String, AdBase> = HashMap()
    /**
     * Reentry guard for showAdBySort; it is cleared at the start of each call and set again only
     * after a video or insert entry has been handled.
     */
    var canShowAd: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.enjoy.wifi.king.R.layout.activity_result)

        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#2C8AFE"), true)

        initAdData()

        handleIntentAds()
        bindClickListeners()
        initReserved()
    }

    companion object {
        /**
         * Used as the promo card's click target, so the result screen closes after it hands off to
         * the card's intent.
         */
        @JvmStatic
        fun startIntentAndFinish(activity: ResultActivity, intent: Intent?, view: View) {
            activity.startActivity(intent)
            activity.finish()
        }

        @JvmStatic
        fun openDeviceList(activity: ResultActivity, view: View) {
            activity.startActivity(Intent(activity, AceDeviceListActivity::class.java))
        }
    }

    /**
     * The presenter reads the intent first, and then showResult gets this activity as the view to
     * render into.
     */
    fun initAdData() {
        presenter.handleIntent(intent)

        presenter.showResult(this, intent)

    }

    /**
     * Starts one load for each "back_vid" or "back_ins" entry parsed from the intent. A type
     * listed twice is loaded twice, and the later success replaces the earlier ad in adMap and
     * returns that one to the cache.
     */
    fun handleIntentAds() {
        adSort?.addAll(presenter.parseTypes(intent))
        adSort?.let {
            for (type in it) {
                if (type.equals("back_vid")) {
                    loadVideoAd()
                }
                if (type.equals("back_ins")) {
                    loadInsertAd()
                }
            }

        }
    }

    /**
     * Loads asynchronously, so the ad may not be in adMap when the first back press arrives;
     * showAdBySort then skips that type.
     */
    fun loadVideoAd() {

        val slot = AdLoadSlot.Builder(this)
            .withScene("result_out_video").build()

        AdCacheManager(App.context).loadAd("118005", slot, object : AdListener {
            override fun onRewardVerify(
                rewardVerify: Boolean,
                rewardAmount: Int,
                rewardName: String,
                code: Int,
                msg: String
            ) {
            }

            override fun onLoadSuccess(ad: AdBase?) {

                ad?.let {
                    // put returns the ad it replaced, and that earlier ad is handed back to the
                    // cache under the same id instead of being dropped.
                    adMap.put("back_vid", it)?.let { old -> AdCacheManager.cacheAds("118005", arrayListOf(old)) }
                }


            }

            override fun onLoadFailure(code: Int, message: String?) {
            }

            override fun onShow() {
            }

            override fun onExposure() {
            }

            override fun onClick() {
            }

            override fun onDismiss(reason: String?) {
            }

            // The ad library gives the ad back here, and it is returned to the cache with the id
            // it was loaded under.
            override fun unRegisterAdCallback(ad: AdBase?) {

                ad?.let {
                    AdCacheManager.cacheAds("118005", arrayListOf(it))
                }
            }

        })
    }

    /**
     * Same flow as loadVideoAd, but with its own scene, id and the "back_ins" key.
     */
    fun loadInsertAd() {

        adShowing = true


        val slot = AdLoadSlot.Builder(this)
            .withScene("result_out_its").build()

        AdCacheManager(App.context).loadAd("118002", slot, object : AdListener {
            override fun onRewardVerify(
                rewardVerify: Boolean,
                rewardAmount: Int,
                rewardName: String,
                code: Int,
                msg: String
            ) {
            }

            override fun onLoadSuccess(ad: AdBase?) {

                ad?.let {
                    adMap.put("back_ins", it)?.let { old -> AdCacheManager.cacheAds("118002", arrayListOf(old)) }
                }


            }

            override fun onLoadFailure(code: Int, message: String?) {
            }

            override fun onShow() {
            }

            override fun onExposure() {
            }

            override fun onClick() {
            }

            override fun onDismiss(reason: String?) {
            }

            override fun unRegisterAdCallback(ad: AdBase?) {

                ad?.let {
                    AdCacheManager.cacheAds("118002", arrayListOf(it))
                }
            }

        })
    }

    override fun createPresenter(view: BaseView?): ResultPresenter {
        return ResultPresenter(this)
    }

    fun bindClickListeners() {
        findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).setOnClickListener(this)
    }

    /**
     * Example: adSort ["back_vid","back_ins"] with both ads loaded. The first press pops
     * "back_vid", shows it and removes it from adMap. The second press pops "back_ins", but that
     * ad stays in adMap. The third press finds adSort empty and finishes. Any exception also
     * finishes the screen.
     */
    fun showAdBySort() {
        try {
            if (!canShowAd) {
                return
            }
            canShowAd = false

            val message = "showAdBySort: 当前 adSort:${adSort}   hashMapAds:${adMap}"


            // Either side running out ends the screen, so a queued type whose ad never loaded
            // can't hold the user here once adMap is empty.
            if (adSort?.size == 0 || adMap.isEmpty()) {
                finish()
                return
            }

            val adKey = adSort?.removeAt(0)



            // If the video never loaded, get returns null, showAd returns false, and the type is
            // still consumed, so the next press moves on.
            if (adKey != null && adKey.equals("back_vid")) {
                showAd(adMap.get(adKey))

                adMap.remove(adKey);


                canShowAd = true
                return;
            }
            // showInsertAd always returns false, so an insert ad is taken off the queue but stays
            // in adMap unshown, and onDestroy releases it.
            if (adKey != null && adKey.equals("back_ins")) {
                if (showInsertAd(adMap.get(adKey))) {
                    adMap.remove(adKey);
                }


                canShowAd = true

                return;
            }


        } catch (e: Exception) {
            finish()

        }


    }

    fun showInsertAd(ad: AdBase?): Boolean {
        return false
    }

    /**
     * Returns true for any non-null ad. Only ActivityAdTask and ActivityAdStarter are actually
     * shown, through their own entry points.
     */
    fun showAd(ad: AdBase?) : Boolean{
        if (ad == null) {
            return false
        }

        // 展示广告（如果广告已准备好）
        if (ad is ActivityAdTask) {
            ad.showAd(this)

        }
        else if (ad is ActivityAdStarter) {
            ad.startAd(this)
        }

        return true
    }

    /**
     * When isShow is false the card is hidden and no click handler is set, so the card's target
     * intent is only wired up when the card is visible.
     */
    override fun onResultAdShow(
        isShow: Boolean,
        iv: Int,
        title: String,
        desc: String,
        btn: String,
        mIntent: Intent?
    ) {
        if (isShow) {
            findViewById<ConstraintLayout>(R.id.cl_result_ad)
                .visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_result_ad_icon)
                .setImageResource(iv)
            findViewById<TextView>(R.id.tv_result_ad_title).text = title
            findViewById<TextView>(R.id.tv_result_ad_desc).text = desc
            findViewById<TextView>(R.id.tv_result_ad_btn).text = btn
            findViewById<ConstraintLayout>(R.id.cl_result_ad)
                .setOnClickListener { startIntentAndFinish(this, mIntent, it) }
        } else {
            findViewById<ConstraintLayout>(R.id.cl_result_ad)
                .visibility = View.GONE
        }
    }

    override fun showResultText(title: String, content: Spanned, desc: Spanned) {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_result_content).text = content
        findViewById<TextView>(R.id.tv_result_desc).text = desc
        // The arrow and the link to the device list appear only for this exact title; other titles
        // leave the description inert.
        if (title.equals("蹭网检查")) {
            findViewById<ImageView>(R.id.iv_result_arrow).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_result_desc).setOnClickListener { openDeviceList(this, it) }
        }
    }

    /**
     * The back icon and the title both go through onBackPressed, so they step through the ad queue
     * instead of closing the screen directly.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == com.enjoy.wifi.king.R.id.iv_back || id == com.enjoy.wifi.king.R.id.tv_title) {
            onBackPressed()
        }
    }

    /**
     * super is not called, so system back never finishes the activity by itself; closing happens
     * only through showAdBySort.
     */
    override fun onBackPressed() {
        showAdBySort()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Release ads that were loaded but never shown.
        try {
            // Each key maps back to the id used when it was loaded. Failures are swallowed so
            // destroy still completes.
            for ((key, value) in adMap.entries) {
                if (key.equals("back_vid")) {
                    AdCacheManager.cacheAds("118005", arrayListOf(value))
                }
                if (key.equals("back_ins")) {
                    AdCacheManager.cacheAds("118002", arrayListOf(value))
                }
            }
        } catch (e: Exception) {
            //do nothing
        }
    }

    fun initReserved() {

    }

}
