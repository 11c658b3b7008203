/*
 * Runs a timed scan screen: an optional virus-library progress bar, then three chained animator
 * phases that move a percentage from 0 to 100 over baseDuration, and finally either a risk list or
 * a jump to DuckCovinActivity. In onCreate the presenter is asked for risks and installed app
 * names, and its callbacks fill riskItems, the two risk counts and scannedApps, which each phase
 * reads when it starts. Each phase's onAnimationEnd starts the next, so the order is system, then
 * apps, then privacy, then routing. Two CountDownTimer subclasses fill four on-screen rows with
 * labels and icons, and the delayed icon changes run as coroutines tied to scanJob. onDestroy
 * removes the listeners and cancels the current animator, both timers and scanJob.
 */
package com.android.mango.ui.fragment.tall.antivirus

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.mango.R as MangoR
import com.enjoy.wifi.king.R
import com.android.mango.ui.fragment.tall.funct.DuckCovinActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.prefs.AppConfigStore
import app.feature.core.umeng.UmengEventManager
import app.risk.list.RiskItem
import app.risk.list.RiskListAdapter
import app.risk.list.RiskListCallback
import app.risk.list.RiskPresenter
import app.system.helper.StatusBarUtils
import app.base.ui.BaseMvpActivity
import app.base.ui.BaseView

class DuckVirusActivity : BaseMvpActivity<RiskListCallback, RiskPresenter>(), View.OnClickListener,
    RiskListCallback {
    /**
     * Builds the presenter with this activity as its callback; the view argument is not used.
     */
    override fun createPresenter(view: BaseView?): RiskPresenter {
        return RiskPresenter(this)
    }

    /**
     * Created only when the scan ends with risks; otherwise it stays null.
     */
    private var riskAdapter: RiskListAdapter? = null
    /**
     * Risk count from the last onRisksLoaded call, read once when the privacy phase starts, so a
     * later callback does not change that phase's rows.
     */
    private var privacyRiskCount = 0
    /**
     * Risk count from the last onRisksUpdated call, read once when the system phase starts.
     */
    private var systemRiskCount = 0
    /**
     * Total time of the three phases, split 25%, 50% and 25%: 1500, 3000 and 1500 ms.
     */
    private val baseDuration = 6000L
    /**
     * Labels for the system phase; four entries fill the four rows in a single round.
     */
    private val systemItems =
        arrayListOf("通讯安全防护", "软件安全防护", "系统权限正常", "电池优化保护")
    /**
     * Labels for the privacy phase, also four, so they fill the rows in one round.
     */
    private val privacyItems = arrayListOf("上网环境安全", "支付环境安全", "聊天信息加密", "摄像头防偷窥")

    /**
     * Filled by onNamesLoaded and passed by reference to ScanNameTimer, which removes names as it
     * shows them, so the list empties as the names are displayed.
     */
    private val scannedApps = ArrayList<String>()
    /**
     * Collects items from both risk callbacks; whether it is empty decides routeAfterScan, and it
     * backs the result adapter.
     */
    private val riskItems = ArrayList<RiskItem>()

    // The running phase animator, timers and delays, released when the screen is destroyed.
    private var scanAnimator: Animator? = null
    private var itemTimer: CountDownTimer? = null
    private var nameTimer: CountDownTimer? = null
    /**
     * Parent of every coroutine launched here, so cancelling it in onDestroy stops pending delays
     * that would still touch views.
     */
    private val scanJob = Job()

    // 启动扫描动画
    private fun startScanItemTimer(
        modelTime: Long,
        itemList: ArrayList<String>,
        riskNum: Int
    ) {
        // An empty list creates no timer and asks for no flags.
        if (itemList.isEmpty()) return
        // Splits modelTime into ceil(size / 4) rounds, one per batch of four rows; 6 items give (6
        // - 2) / 4 + 1 = 2 rounds of 750 ms when modelTime is 1500, while 4 or fewer use one round
        // of modelTime.
        val roundMillis = if (itemList.size > 4) {
            if (itemList.size % 4 == 0) {
                modelTime / (itemList.size / 4)
            } else {
                modelTime / ((itemList.size - itemList.size % 4) / 4 + 1)
            }
        } else {
            modelTime
        }
        //计算出风险列表
        val isRiskList = presenter.randomBooleanList(itemList.size, riskNum)//风险index列表
        val scanItemTimer = ScanItemTimer(
            itemList,
            this,
            roundMillis,
            isRiskList,
            modelTime
        )
        // Kept so onDestroy can cancel it; a later phase overwrites this reference.
        itemTimer = scanItemTimer.start()
    }

    private fun setupScanFlow() {
        findViewById<ImageView>(MangoR.id.iv_function_back).setOnClickListener(this)
        findViewById<TextView>(MangoR.id.btn_deal_risk).setOnClickListener(this)

        // If a scan was already done today, the library update is skipped and the phases start at
        // once.
        if (presenter.isScannedToday()) {
            startBigScanning()
        } else {
            startVirusLibUpdate()
        }
    }

    // 回调：隐私风险加载完成
    override fun onRisksLoaded(riskList: ArrayList<RiskItem>) {
        // The count is replaced but the items are appended, so repeated calls grow riskItems while
        // the count reflects only the last list.
        privacyRiskCount = riskList.size
        riskItems.addAll(riskList)
    }

    // 扫描流程全部结束，路由分配
    private fun routeAfterScan() {
        // Any item from either callback received before the privacy phase ends leads to the result
        // list instead of the next screen.
        if (riskItems.isNotEmpty()) {
            showRiskResults()
        } else {
            openCovinActivity()
        }
    }

    private fun openCovinActivity() {
        // A callback that comes after the activity is destroyed opens no new screen.
        if (isDestroyed) return
        // finish removes this screen, so coming back from DuckCovinActivity does not show the scan
        // again.
        startActivity(Intent(this, DuckCovinActivity::class.java))
        finish()
    }

    // 回调：系统风险加载完成
    override fun onRisksUpdated(riskList: ArrayList<RiskItem>) {
        // Same rule as onRisksLoaded: the count is replaced and the items are appended.
        systemRiskCount = riskList.size
        riskItems.addAll(riskList)
    }

    // 隐私扫描步骤：60% -> 100% (持续 6s * 25%)
    private fun startPrivacyScan() {
        // Third phase, 1500 ms with deceleration; its end is the end of the whole scan.
        scanAnimator = ObjectAnimator.ofInt(60, 100)?.apply {
            duration = (baseDuration * 0.25).toLong()
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                findViewById<TextView>(MangoR.id.tv_scan_progress).text = value.toString()
            }

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    startScanItemTimer(
                        this@apply.duration,
                        privacyItems,
                        privacyRiskCount
                    )
                    findViewById<TextView>(MangoR.id.tv_scan_state).text =
                        getString(R.string.scanning_privacy_risk)
                }

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    routeAfterScan()
                }
            })
            start()
        }
    }

    // 回调：软件名称加载完成
    override fun onNamesLoaded(list: List<String>) {
        // Because ScanNameTimer reads this same list, names added while it runs are still shown.
        scannedApps.addAll(list)
    }

    private fun startAppNameScan(modelTime: Long, appList: ArrayList<String>) {
        // 确保初始是安全图标状态
        findViewById<ImageView>(MangoR.id.img_scan_item_state_1).setImageResource(R.mipmap.icon_safe)
        findViewById<ImageView>(MangoR.id.img_scan_item_state_2).setImageResource(R.mipmap.icon_safe)
        findViewById<ImageView>(MangoR.id.img_scan_item_state_3).setImageResource(R.mipmap.icon_safe)
        findViewById<ImageView>(MangoR.id.img_scan_item_state_4).setImageResource(R.mipmap.icon_safe)
        // Ticks every 250 ms for modelTime, which is about 12 ticks in the 3000 ms app phase.
        nameTimer = ScanNameTimer(appList, this, modelTime).start()
    }

    /**
     * Each tick moves up to four names from the front of appList into the four rows, so one 3000
     * ms run shows at most about 12 batches of four; once the list is empty the rows keep their
     * last text.
     */
    class ScanNameTimer(
        private val appList: ArrayList<String>,
        private val activity: DuckVirusActivity,
        private val modelTime: Long
    ) : CountDownTimer(modelTime, 250L) {

        /**
         * Nothing happens here; the app-phase animator, not this timer, starts the next step.
         */
        override fun onFinish() {

        }

        /**
         * Each slot checks for emptiness on its own, so a partial last batch fills only the first
         * rows.
         */
        override fun onTick(millisUntilFinished: Long) {
            if (appList.isNotEmpty()) {
                activity.findViewById<TextView>(MangoR.id.tv_scan_item_name_1).text = appList.removeAt(0)
            }
            if (appList.isNotEmpty()) {
                activity.findViewById<TextView>(MangoR.id.tv_scan_item_name_2).text = appList.removeAt(0)
            }
            if (appList.isNotEmpty()) {
                activity.findViewById<TextView>(MangoR.id.tv_scan_item_name_3).text = appList.removeAt(0)
            }
            if (appList.isNotEmpty()) {
                activity.findViewById<TextView>(MangoR.id.tv_scan_item_name_4).text = appList.removeAt(0)
            }
        }

    }

    /**
     * 升级扫描库
     */
    private fun startVirusLibUpdate() {
        // Shows the update panel with the stored library version.
        findViewById<LinearLayout>(MangoR.id.ll_update_virus_lib).visibility = View.VISIBLE
        findViewById<TextView>(MangoR.id.tv_virus_lib_version).text = AppConfigStore.instance.getVirusLibVersion()
        //进度条动画
        val progressBar = findViewById<ProgressBar>(MangoR.id.pb_update_virus_lib)
        // Animates the bar's progress property from 0 to its max over 3000 ms.
        val animator =
            ObjectAnimator.ofInt(progressBar, "progress", 0, progressBar.max)
        animator.duration = 3000
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                //ui 操作
                findViewById<TextView>(MangoR.id.tv_update_virus_lib_state).text =
                    getString(R.string.update_virus_lib_suc)
                // Waits 500 ms so the success text stays visible before the panel hides; running
                // under scanJob lets onDestroy cancel this wait.
                GlobalScope.launch(Dispatchers.Main + scanJob) {
                    delay(500)
                    findViewById<LinearLayout>(MangoR.id.ll_update_virus_lib).visibility = View.GONE
                    startBigScanning()
                }
            }
        })
        animator.start()
        // Stored so onDestroy can remove its listener and cancel it before the scan phases begin.
        scanAnimator = animator
    }


    /**
     * Ticks every roundMillis for totalTime, and each tick shows up to four items, one per row;
     * each row settles at 0.5, 0.65, 0.8 or 1.0 of roundMillis, so the icons finish one after
     * another, at 750, 975, 1200 and 1500 ms when roundMillis is 1500.
     */
    class ScanItemTimer(
        private val itemList: ArrayList<String>,
        private val activity: DuckVirusActivity,
        private val roundMillis: Long,
        private val isRiskList: ArrayList<Boolean>,
        private val totalTime: Long
    ) : CountDownTimer(
        totalTime, roundMillis
    ) {
        /**
         * Nothing happens here; showScanItem schedules the icon changes and the phase animator
         * moves the flow on.
         */
        override fun onFinish() {

        }

        override fun onTick(millisUntilFinished: Long) {
            if (itemList.isNotEmpty()) {
                // The item and its flag are removed together, which keeps the n-th flag paired
                // with the n-th item.
                activity.showScanItem(
                    activity.findViewById(MangoR.id.img_scan_item_state_1),
                    activity.findViewById(MangoR.id.tv_scan_item_name_1),
                    itemList.removeAt(0),
                    (roundMillis * 0.5).toLong(),
                    isRiskList.removeAt(0)
                )
            }
            if (itemList.isNotEmpty()) {
                activity.showScanItem(
                    activity.findViewById(MangoR.id.img_scan_item_state_2),
                    activity.findViewById(MangoR.id.tv_scan_item_name_2),
                    itemList.removeAt(0),
                    (roundMillis * 0.65).toLong(),
                    isRiskList.removeAt(0)
                )
            }
            if (itemList.isNotEmpty()) {
                activity.showScanItem(
                    activity.findViewById(MangoR.id.img_scan_item_state_3),
                    activity.findViewById(MangoR.id.tv_scan_item_name_3),
                    itemList.removeAt(0),
                    (roundMillis * 0.8).toLong(),
                    isRiskList.removeAt(0)
                )
            }
            if (itemList.isNotEmpty()) {
                activity.showScanItem(
                    activity.findViewById(MangoR.id.img_scan_item_state_4),
                    activity.findViewById(MangoR.id.tv_scan_item_name_4),
                    itemList.removeAt(0),
                    roundMillis,
                    isRiskList.removeAt(0)
                )
            }
        }
    }

    private fun showScanItem(
        iconView: ImageView,
        nameView: TextView,
        name: String,
        durationMillis: Long,
        isRisk: Boolean
    ) {
        // The scanning icon turns once every 500 ms until the delayed coroutine clears the
        // animation.
        iconView.setImageResource(R.mipmap.icon_virus_scanning)
        nameView.text = name
        rotateView(iconView, 500)
        GlobalScope.launch(Dispatchers.Main + scanJob) {
            // The icon settles 250 ms before durationMillis when that stays positive, so 750
            // becomes 500 and 1500 becomes 1250; at 250 ms or less the full time is used.
            if ((durationMillis - 250) > 0) {
                delay(durationMillis - 250)
            } else {
                delay(durationMillis)
            }
            // Stops the endless rotation started above before the final icon is set.
            iconView.clearAnimation()
            if (isRisk) {
                iconView.setImageResource(R.mipmap.icon_risk)
            } else {
                iconView.setImageResource(R.mipmap.icon_safe)
            }
        }
    }


    private fun startBigScanning() {
        val iconSearch = findViewById<ImageView>(MangoR.id.bg_big_scanning)
        // The large background icon turns once every 3000 ms, and nothing in this class stops it.
        rotateView(iconSearch, 3000)
        startSystemScan()
    }

    private fun rotateView(imageView: View, durationMillis: Long) {
        // A pivot at 0.5 of the view's own width and height turns it around its centre, and
        // INFINITE repeat keeps it turning until it is cleared.
        val rotateAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotateAnimation.duration = durationMillis
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.repeatCount = Animation.INFINITE
        imageView.startAnimation(rotateAnimation)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showRiskResults() {
        // Reached only when riskItems is not empty.
        findViewById<View>(MangoR.id.layout_risk_result).visibility = View.VISIBLE

        val totalRisks = riskItems.size
        findViewById<TextView>(MangoR.id.tv_risk_title).text =
            getString(R.string.antivirus_risk_title, totalRisks.toString())

        // The adapter reads riskItems directly, so the title count and the listed rows come from
        // the same items.
        riskAdapter = RiskListAdapter(riskItems)

        findViewById<RecyclerView>(MangoR.id.rv_risk_list).apply {
            layoutManager = LinearLayoutManager(this@DuckVirusActivity)
            adapter = riskAdapter
        }

        riskAdapter?.notifyDataSetChanged()
    }

    // 阶段2：模拟应用逐一检测 30% -> 60% (持续 6s * 50%)
    private fun startAppScan() {
        // Second phase, 3000 ms; its start begins the name rotation and its end starts the privacy
        // phase.
        scanAnimator = ObjectAnimator.ofInt(30, 60)?.apply {
            duration = (baseDuration * 0.5).toLong() // 3000ms
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { anim ->
                val value = anim.animatedValue as Int
                findViewById<TextView>(MangoR.id.tv_scan_progress).text = value.toString()
            }

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    // duration resolves to this animator's 3000 ms, and scannedApps is passed as
                    // the same list the callbacks fill.
                    startAppNameScan(duration, scannedApps)
                    findViewById<TextView>(MangoR.id.tv_scan_state).text =
                        getString(R.string.scanning_app_risk)
                }

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    startPrivacyScan()
                }
            })
            start()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_function_back -> {
                onBackPressed()
            }

            R.id.btn_deal_risk -> {
                //清除复制板数据
                presenter.clearClipboard()

                // Same exit as a scan without risks: DuckCovinActivity opens and this screen
                // finishes.
                openCovinActivity()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_virus)

        //umeng-自定义事件
        val source = intent?.getStringExtra("page_source") ?: ""
        // Records the page view together with the caller's page_source extra.
        UmengEventManager.instance.trackPageView("virus", source)

        //title bar
        StatusBarUtils.setColor(this, Color.parseColor("#8B90FF"), true)

        //运行扫描流程
        presenter.checkRisks()  //开始扫描软件风险
        presenter.checkScreenLock() //检查屏幕锁
        presenter.loadInstalledAppNames()   //软件名称

        // The presenter requests are made before the flow starts, so results that arrive before a
        // phase begins are used by it; each phase reads the counts and names only at its own
        // start.
        setupScanFlow()
    }

    override fun onDestroy() {
        // Listeners go first, so the cancelled phase starts no next phase.
        scanAnimator?.removeAllListeners()
        scanAnimator?.cancel()
        itemTimer?.cancel()
        nameTimer?.cancel()
        // Cancels every coroutine still waiting in showScanItem or in the library-update delay.
        scanJob.cancel()
        super.onDestroy()
    }

    // 阶段1：系统设置检测 0% -> 30% (持续 6s * 25%)
    private fun startSystemScan() {
        // First phase, 1500 ms; its start fills the system rows and its end hands over to
        // startAppScan.
        scanAnimator = ObjectAnimator.ofInt(0, 30)?.apply {
            duration = (baseDuration * 0.25).toLong() // 1500ms
            interpolator = AccelerateInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                findViewById<TextView>(MangoR.id.tv_scan_progress).text = value.toString()
            }

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    findViewById<TextView>(MangoR.id.tv_scan_state).text =
                        getString(R.string.scanning_system_risk)
                    // systemRiskCount is read at this moment, so only risks reported before the
                    // phase starts are passed to the flag list.
                    startScanItemTimer(this@apply.duration, systemItems, systemRiskCount)
                }

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    startAppScan()
                }
            })
            start()
        }
    }
}
