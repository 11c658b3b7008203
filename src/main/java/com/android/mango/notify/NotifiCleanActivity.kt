/*
 * Shows a notification-cleaning screen: it lists the notifications held by NotificationService and
 * lets the user swipe rows away or clean them all at once, then plays a cleaning animation, a
 * result animation and an ad before moving to ResultActivity. onCreate registers with EventBus,
 * builds the views, loads the list and wires the result animation, and onResume reloads the list
 * each time. EventBus update messages refresh the list while the screen is open. Clean-all chains
 * startCleanAnimation, then the result animation, then the ad, and five seconds later a close
 * button that leads to onAdsFinished.
 */
package com.android.mango.notify

import app.ad.request.AdCacheManager
import app.ad.request.AdLoadSlot
import app.feature.core.notify.TaggedValue
import app.notify.clean.NotifyCleanAdapter
import app.notify.clean.NotifySettings
import app.notify.clean.NotificationCleanManager
import app.notify.clean.SwipeCallback
import app.feature.core.analytics.EventTracker
import app.ad.page.BaseAdActivity
import app.system.helper.StatusBarUtils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.android.mango.R.id as AppId
import com.android.mango.base.App
import com.android.mango.ui.result.ResultActivity
import com.enjoy.wifi.king.R

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotifiCleanActivity : BaseAdActivity(), View.OnClickListener , NotifyCleanAdapter.OnCleanListener {

    /**
     * Created in initViews; later code dereferences it with !!, so initViews must run before any
     * load or update.
     */
    private var adapter: NotifyCleanAdapter? = null
    /**
     * Holds the delayed close-button coroutine started in setupResultAnimation, so onDestroy can
     * cancel it.
     */
    private var job: Job? = null
    /**
     * Stays null until showNotifications first takes its list branch, and serves as the guard that
     * keeps one helper on the list.
     */
    private var touchHelper: ItemTouchHelper? = null
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var btnClean: Button
    private lateinit var layoutBtn: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutNoContent: View
    private lateinit var imgCleaner: ImageView
    private lateinit var particlesView: ReverseParticlesView
    private lateinit var tvNum: TextView
    /**
     * Rows counted on screen, including the header row on a first clean. For example, three
     * notifications on a first clean give 4.
     */
    private var notifyCount = 0
    /**
     * Read once when the activity is built, so setFirstClean(false) at the end of the clean
     * animation does not change it for this instance.
     */
    private val isFirstClean = NotifySettings.INSTANCE.isFirstClean()
    private var isBackPressed = false



    /**
     * Unregistering matches the register call in onCreate, and the close-button coroutine is
     * cancelled with the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        job?.cancel()
        clearAdState()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, after onCreate has already called loadData. The swipe helper
        // is attached by the first call that shows the list, and only by that one.
        loadData()
        // When the flag is set, it is cleared before showAdBySort runs, so the next resume does
        // not repeat the call unless the flag is set again.
        if (isAdShown()){
            setAdShown( false)
            showAdBySort()
        }
    }

    /**
     * Adapter callback for each removed row: the count drops by one and tvNum shows the new value.
     */
    override fun onActionPerformed() {
        notifyCount--
        tvNum.text = notifyCount.toString()
    }

    /**
     * Rereads the shared list from NotificationService on every call, and prepares ads under
     * "notify_clean" each time, from both onCreate and every onResume.
     */
    private fun loadData() {
        val notifyInfoList = NotificationService.infoList
        showNotifications(notifyInfoList)

        prepareAds("notify_clean")
    }

    /**
     * Must run before loadData, because showNotifications uses these lateinit views and the
     * adapter.
     */
    private fun initViews() {
        val layoutBack = findViewById<View>(R.id.layout_back)
        val imgSetting = findViewById<ImageView>(R.id.img_setting)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        btnClean = findViewById<Button>(R.id.btn_clean)
        layoutBtn = findViewById<View>(R.id.layout_btn)
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        layoutNoContent = findViewById<View>(R.id.no_content)
        particlesView = findViewById<ReverseParticlesView>(R.id.particle_view)
        imgCleaner = findViewById<ImageView>(R.id.img_cleaner)
        tvNum = findViewById<TextView>(R.id.tv_num)
        val tvDescription = findViewById<TextView>(R.id.tv_notification)
        layoutBack.setOnClickListener(this)
        imgSetting.setOnClickListener(this)
        btnClean.setOnClickListener(this)
        btnClean.text = getString(R.string.clean_all)
        tvDescription.text = getString(R.string.notifications)
        tvTitle.text = getString(R.string.notification_cleaner)
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        // Row-level swipe touch handling, added alongside the ItemTouchHelper that
        // showNotifications attaches later.
        recyclerView.addOnItemTouchListener(SwipeItemLayout.TouchListener(this))
        adapter = NotifyCleanAdapter(this)
        // Routes the adapter's row callbacks, such as onActionPerformed, back to this activity.
        adapter!!.setListener(this)
        recyclerView.adapter = adapter
    }

    /**
     * Reached only from btn_clean. A new listener is added on each call. Its end handler cancels
     * notifications in both the service and the manager, clears the first-clean setting, shows the
     * result layout and plays lottie_result, whose listener from setupResultAnimation takes over.
     */
    private fun startCleanAnimation() {
        findViewById<View>(AppId.layout_cleaning).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(AppId.lottie_cleaning).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(AppId.lottie_cleaning).playAnimation()
        findViewById<LottieAnimationView>(AppId.lottie_cleaning).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                NotificationService.cancelAllNotifications()
                NotificationCleanManager.instance.cancelNotification()
                NotifySettings.INSTANCE.setFirstClean(false)
                findViewById<TextView>(AppId.tv_result_title).text = "通知栏已清理"
                findViewById<TextView>(AppId.tv_result_desc).text = "已为您清除了无用通知"
                findViewById<LottieAnimationView>(AppId.lottie_cleaning).cancelAnimation()
                findViewById<View>(AppId.layout_result).visibility = View.VISIBLE
                findViewById<View>(AppId.layout_cleaning).visibility = View.GONE
                findViewById<LottieAnimationView>(AppId.lottie_result).playAnimation()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })
    }

    /**
     * Called once from onCreate, so the listener is in place before startCleanAnimation plays the
     * result animation.
     */
    private fun setupResultAnimation() {
        findViewById<LottieAnimationView>(AppId.lottie_result).addAnimatorListener(object: AnimatorListenerAdapter(){

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                findViewById<LottieAnimationView>(AppId.lottie_result).cancelAnimation()
                showAdBySort( )
                // Show the close button after five seconds
                job = GlobalScope.launch(Dispatchers.Main){
                    delay(5000)
                    // GlobalScope is not tied to the activity, so besides the cancel in onDestroy
                    // this check skips view work once the activity is destroyed.
                    if (!isDestroyed) {
                        val imgClose = findViewById<ImageView>(AppId.img_close)
                        imgClose.setOnClickListener(View.OnClickListener { onAdsFinished() })
                        imgClose.visibility = View.VISIBLE

                    }
                }
            }

        })

    }

    /**
     * An empty list shows the empty state only when this is not a first clean. On a first clean,
     * even an empty list takes the list branch and gets the header, giving a count of 1. Five
     * items outside a first clean give 5.
     */
    private fun showNotifications(notifiList: ArrayList<NotificationInfo>) {

        // The empty state also hides the button layout; updateNotifications shows it again once
        // items arrive.
        if (notifiList.size <= 0 && !isFirstClean ) {
            tvNum.text = "0"
            layoutNoContent.visibility = View.VISIBLE
            layoutBtn.visibility = View.GONE;
        } else {
            notifyCount = notifiList.size
            layoutNoContent.visibility = View.GONE
            adapter!!.setItems(notifiList)

            if (isFirstClean ) {
                val inflater = LayoutInflater.from(this)
                val header = inflater.inflate(R.layout.notification_clean_header, recyclerView, false)
                adapter!!.setHeaderView(header)
                notifyCount++
            }
            tvNum.text = notifyCount.toString()
          
            // The swipe helper is attached only when the list branch runs, once for the screen.
            // The empty state gets no swipe handling.
            if (touchHelper == null) {
                val callback: SwipeCallback = SwipeCallback(adapter!!)

                touchHelper = ItemTouchHelper(callback)
                touchHelper!!.attachToRecyclerView(recyclerView)
            }

        }
    }

    /**
     * Ignores a null list or a missing adapter. The count comes from adapter.itemCount rather than
     * the list size. An empty list clears the rows but leaves the empty-state views as they are.
     */
    private fun updateNotifications(notifiList: ArrayList<NotificationInfo>?) {

        if (adapter != null && notifiList != null) {
            if (notifiList.size > 0 ) {
                if (layoutBtn.visibility != View.VISIBLE) {
                    layoutBtn.visibility = View.VISIBLE
                    layoutNoContent.visibility = View.GONE
                }
            }
            // As in showNotifications, the shown count is the list plus the header row, if any.
            adapter!!.setItems(notifiList)
            adapter!!.notifyDataSetChanged()
            notifyCount = adapter!!.itemCount
            tvNum.text = notifyCount.toString()

        }
    }

    /**
     * EventBus delivers this on the main thread. Only messages tagged
     * "action_remind_notification_update" act, and they reread the shared service list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: TaggedValue) {
        if (msg.matchesTag("action_remind_notification_update")) {
            val notifiList =  NotificationService.infoList;
            updateNotifications(notifiList)
        }
    }

    /**
     * The container the base class places the native ad into.
     */
    override fun getAdContainer(): ViewGroup {
        return findViewById<FrameLayout>(AppId.result_native_express_ad)
    }

    /**
     * The flag is set only after super has handled the back action.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        isBackPressed = true
    }

    /**
     * Clean-all hides the button layout before the animation starts, so it cannot be pressed again
     * while the animation plays.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.layout_back -> onBackPressed()
            R.id.btn_clean -> {
                layoutBtn.visibility = View.GONE
                startCleanAnimation()
            }
            R.id.img_setting -> startActivity(Intent(this, NotifiSetActivity::class.java))
        }
    }

    /**
     * Order matters: the layout is set before initViews finds views, and initViews runs before
     * loadData uses the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notify_clean)
        EventBus.getDefault().register(this)
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#27A576"),true)
        initViews()
        loadData()
        setupResultAnimation()
        // Preloads an ad with the application context, ahead of the result page.
        AdCacheManager(App.context).preloadAd("118004",
                AdLoadSlot.Builder(this).withSize(328,
                        0).withScene("").build())

        EventTracker.instance.sendEvent("in_func_view")
    }

    override fun onStart() {
        super.onStart()
        // Records this page under the same "notify_clean" key used for ads and for the result
        // type.
        updateRecentPage("notify_clean")
    }

    /**
     * Reads the adapter's total before cancelling, or 0 without an adapter. The total is passed as
     * a Long "value" extra. The call to finish removes this screen, so back from the result does
     * not return here. This is reached from the close button and from onCleanFinished.
     */
    override fun onAdsFinished() {
        val totalCount =  adapter?.getTotalCount() ?: 0
        NotificationService.cancelAllNotifications()
        NotificationCleanManager.instance.cancelNotification()
        // 跳转到结果页面
        startActivity(Intent(this, ResultActivity::class.java).apply {
            putExtra("type", "notify_clean")
            putExtra("value", totalCount.toLong())
        })
        finish()
    }

    // Called by the adapter once the last row is swiped away: the clean is over, so the result page follows.
    fun onCleanFinished() {
        onAdsFinished()
    }

    /**
     * Turns off the base class's out-animation banner for this screen.
     */
    override fun isOutAnimBannerEnabled(): Boolean {
        return false
    }


    companion object {
        val KEY_FROM_NOTIFICATION = "key_from_notification"
    }
}
