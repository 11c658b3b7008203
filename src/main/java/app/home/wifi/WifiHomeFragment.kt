/*
 * The fragment is the Wi-Fi home screen: it shows whether Wi-Fi is off, on or connected, lists
 * scanned networks, and links to the tool screens. WifiScanMonitor reports system Wi-Fi changes
 * through the WifiStateListener callbacks, which ask WifiHomePresenter to refresh state or fetch
 * the list. The SpiderListener callbacks it overrides turn that state into view changes and
 * adapter updates. Storage permissions go through PermissionDialog and a stored Runnable, while
 * location permission is requested directly with the presenter's codes. The EventBus subscription
 * lasts from onViewCreated to onDestroy, and the monitor from onCreateView to onDestroy.
 */
package app.home.wifi

import app.base.ui.BaseMvpFragment
import app.base.ui.BaseView
import app.feature.core.cloud.CloudConfig
import app.feature.core.notify.TaggedValue
import app.permission.dialog.PermissionDialog
import app.permission.dialog.PermissionDialogCallback
import app.prefs.ResetConfigStore
import app.spider.SpiderListener
import app.spider.WifiHomePresenter
import app.spider.adapter.SpiderAdapter
import app.clean.storage.DrawableLoader
import app.system.helper.FormatUtils
import app.wifi.model.ScanResultHolder
import app.wifi.monitor.WifiScanMonitor
import app.wifi.monitor.WifiStateListener
import app.widget.toast.ToastUtils
import com.android.mango.setting.SettingActivity
import com.android.mango.ui.activity.AceBoostActivity
import com.android.mango.ui.activity.AceFreeActivity
import com.android.mango.ui.activity.DearAceActivity
import com.android.mango.ui.activity.MyAceActivity
import com.android.mango.ui.activity.NetSafeActivity
import com.android.mango.ui.activity.NetSpeedTestActivity
import com.android.mango.ui.activity.PhoneCoolActivity
import com.android.mango.ui.activity.device.AceDeviceActivity
import com.android.mango.ui.fragment.tall.funct.DuckRunActivity
import com.android.mango.ui.fragment.tall.funct.SweepYouActivity
import com.android.mango.utils.WifiUtils
import com.enjoy.wifi.king.R
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.WifiInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WifiHomeFragment : BaseMvpFragment<SpiderListener, WifiHomePresenter>(), SpiderListener, View.OnClickListener,
    SpiderAdapter.SpiderActionListener, WifiStateListener, PermissionDialogCallback {


    /**
     * Created in onCreateView with this fragment as its listener and unregistered in onDestroy;
     * the safe call there does nothing if onCreateView never ran.
     */
    private var wifiMonitor: WifiScanMonitor? = null
    /**
     * Set by onWifiInfoChanged and read by onScanResults: true when the connected SSID differs
     * from lastWifiName, or on the first named network. For example, "Home" to "Office" gives
     * true, but "Home" to "Home" gives false.
     */
    private var wifiChanged = false

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mSpidersRcv: RecyclerView
    private var spiderAdapter: SpiderAdapter? = null
    /**
     * Holds the step to retry after the storage dialog. Both dismiss() and the result for
     * permissionRequestCode run it once and clear it. The runnable rechecks the permissions
     * itself, so running it after a denial does nothing.
     */
    private var pendingPermAction: Runnable? = null
    /**
     * Only compared in onRequestPermissionsResult, where a granted first result triggers a list
     * fetch.
     */
    private var locationRequestCode = 10000
    /**
     * Last connected SSID with its quotes removed; empty until the first named network arrives.
     */
    private var lastWifiName = ""
    /**
     * Backing list handed to SpiderAdapter when the adapter is built.
     */
    private val spiderList = ArrayList<ScanResultHolder>()
    /**
     * Built with the fragment itself as its PermissionDialogCallback; its style is set in
     * onViewCreated.
     */
    private var permissionDialog: PermissionDialog = PermissionDialog(this)
    /**
     * Code for requests started from the dialog path; its result runs pendingPermAction whether or
     * not the request was granted.
     */
    private val permissionRequestCode = 101

    /**
     * Routes every clickable view of the layout to onClick. It needs rootView, so it is called
     * from onViewCreated.
     */
    private fun initListener() {
        rootView.findViewById<TextView>(R.id.tv_wifi_open).setOnClickListener(this)
        rootView.findViewById<View>(R.id.csl_wifi_close).setOnClickListener(this)
        rootView.findViewById<View>(R.id.csl_permission_close).setOnClickListener(this)
        rootView.findViewById<View>(R.id.csl_home_clean).setOnClickListener(this)
        rootView.findViewById<View>(R.id.csl_home_cool).setOnClickListener(this)
        rootView.findViewById<View>(R.id.csl_home_speed).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_setting).setOnClickListener(this)
        rootView.findViewById<View>(R.id.csl_net_devices).setOnClickListener(this)
        rootView.findViewById<View>(R.id.tv_wifi_tip).setOnClickListener(this)
        rootView.findViewById<View>(R.id.lav_btn_speed).setOnClickListener(this)
        rootView.findViewById<View>(R.id.csl_net_safe).setOnClickListener(this)
        rootView.findViewById<View>(R.id.csl_net_qty).setOnClickListener(this)
        rootView.findViewById<View>(R.id.view_tip_home).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.tv_home_frag_cur_wifi_name).setOnClickListener(this)
    }

    /**
     * Wi-Fi-off state: empties the adapter and shows the closed card with its open-Wi-Fi button
     * instead of the list.
     */
    override fun onSpiderStopped() {
        spiderAdapter?.data?.clear()
        spiderAdapter?.notifyDataSetChanged()
        rootView.findViewById<TextView>(R.id.tv_wifi_state).text = resources.getString(R.string.home_fragment_wifi_close)
        rootView.findViewById<View>(R.id.rl_wifi_list_state).visibility = View.GONE
        rootView.findViewById<View>(R.id.scanning_layout).visibility = View.VISIBLE
        rootView.findViewById<View>(R.id.rcv_wifi_list).visibility = View.GONE
        rootView.findViewById<View>(R.id.csl_wifi_close).visibility = View.VISIBLE
        rootView.findViewById<View>(R.id.csl_permission_close).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.wifi_close_text0).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.wifi_close_text0).text =  resources.getString(R.string.home_fragment_wifi_closed_tip)
        rootView.findViewById<TextView>(R.id.tv_wifi_open).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.tv_wifi_open).text =  resources.getString(R.string.home_fragment_wifi_closed_tip_open)
        rootView.findViewById<View>(R.id.wifi_close_layout1).visibility = View.GONE
    }

    /**
     * Wi-Fi-on state before connection details arrive: hides the closed card and the open button
     * and shows the choose-a-network tip.
     */
    override fun onSpiderStarted() {
        rootView.findViewById<TextView>(R.id.tv_wifi_state).text =  resources.getString(R.string.home_fragment_wifi_connect_none)
        rootView.findViewById<View>(R.id.rl_wifi_list_state).visibility = View.GONE
        rootView.findViewById<View>(R.id.scanning_layout).visibility = View.VISIBLE
        rootView.findViewById<View>(R.id.csl_wifi_close).visibility = View.GONE
        // With the location permission the list is shown; without it the permission card takes its place.
        if (presenter.hasPermissions(requireContext())) {
            rootView.findViewById<View>(R.id.rcv_wifi_list).visibility = View.VISIBLE
            rootView.findViewById<View>(R.id.csl_permission_close).visibility = View.GONE
        } else {
            rootView.findViewById<View>(R.id.rcv_wifi_list).visibility = View.GONE
            rootView.findViewById<View>(R.id.csl_permission_close).visibility = View.VISIBLE
        }
        rootView.findViewById<TextView>(R.id.wifi_close_text0).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.wifi_close_text0).text =  resources.getString(R.string.home_fragment_wifi_closed_choose_tip)
        rootView.findViewById<TextView>(R.id.tv_wifi_open).visibility = View.GONE
        rootView.findViewById<View>(R.id.wifi_close_layout1).visibility = View.VISIBLE
    }

    /**
     * Resets the three tool icons and their labels to the normal drawables and dark text.
     * updateScanningUI calls it first, then turns at most one label red.
     */
    private fun updateWifiIcons() {
        rootView.findViewById<View>(R.id.btn_safe_img).background =
            DrawableLoader.INSTANCE.getDrawable(requireContext(), R.mipmap.icon_net_safe_pro)
        rootView.findViewById<TextView>(R.id.tv_net_safe).setTextColor(FormatUtils.INSTANCE.getColor(R.color.color_333333))
        rootView.findViewById<View>(R.id.imv_net_devices).background =
            DrawableLoader.INSTANCE.getDrawable(requireContext(), R.mipmap.icon_net_devices_pro)
        rootView.findViewById<TextView>(R.id.tv_net_devices).setTextColor(FormatUtils.INSTANCE.getColor(R.color.color_333333))
        rootView.findViewById<View>(R.id.imv_net_qty).background = DrawableLoader.INSTANCE.getDrawable(requireContext(), R.mipmap.icon_net_qty_pro)
        rootView.findViewById<TextView>(R.id.tv_net_qty).setTextColor(FormatUtils.INSTANCE.getColor(R.color.color_333333))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The monitor registers its receiver when created, before the view exists; it is released in
        // onDestroy.
        wifiMonitor = WifiScanMonitor(context, this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    /**
     * Registering on the main thread can deliver the sticky TaggedValue right away, before the
     * listeners below are set. onEventStick only starts an activity, so that order is harmless to
     * the views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        initListener()
        mSpidersRcv = rootView.findViewById(R.id.rcv_wifi_list)
        mSpidersRcv.setNestedScrollingEnabled(false)
        spiderAdapter = SpiderAdapter(spiderList)
        mSpidersRcv.layoutManager = LinearLayoutManager(context)
        mSpidersRcv.adapter = spiderAdapter
        // When Wi-Fi is connected, row 0 is treated as the current network and opens
        // MyAceActivity; every other row opens DearAceActivity. Both pass the scan result under
        // "wifi".
        spiderAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position]
            if (item is ScanResultHolder) {
                if (position == 0 && WifiUtils.isWifiConnected(context)) {
                    val intent = Intent(activity, MyAceActivity::class.java)
                    intent.putExtra("wifi", item.scanResult)
                    startActivity(intent)
                    return@setOnItemClickListener
                }
                val intent = Intent(activity, DearAceActivity::class.java)
                intent.putExtra("wifi", item.scanResult)
                startActivity(intent)
            }
        }
        // The free-connect button opens AceFreeActivity only when the cloud home config's
        // free_connect is "0". If the config or the field is null, Kotlin's nullable equals gives
        // false, and the tap is routed the same way as a row click.
        spiderAdapter?.addChildClickViewIds(R.id.view_conn_free)
        spiderAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val list = CloudConfig.instance.homeConfig
            if (list?.config?.free_connect.equals("0")) {
                val holder: ScanResultHolder = adapter.data[position] as ScanResultHolder
                val intent = Intent(requireContext(), AceFreeActivity::class.java)
                intent.putExtra("wifi", holder.scanResult)
                startActivity(intent)
            } else {
                val item = adapter.data[position]
                if (item is ScanResultHolder) {
                    if (position == 0 && WifiUtils.isWifiConnected(context)) {
                        val intent = Intent(activity, MyAceActivity::class.java)
                        intent.putExtra("wifi", item.scanResult)
                        startActivity(intent)
                        return@setOnItemChildClickListener
                    }
                    val intent = Intent(activity, DearAceActivity::class.java)
                    intent.putExtra("wifi", item.scanResult)
                    startActivity(intent)
                }
            }
        }
        // Set here so the style is in place before the dialog can be shown by a click or callback.
        permissionDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun createPresenter(view: BaseView?): WifiHomePresenter {
        return WifiHomePresenter(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_wifi_open, R.id.csl_wifi_close -> {
                WifiUtils.openWifiSettings(context)
            }

            R.id.csl_permission_close -> {
                // Location request with the presenter's own permissions and code; the matching
                // branch in onRequestPermissionsResult shows a toast or fetches the list.
                requestPermissions(presenter.permissions, presenter.requestCode)
            }

            // The clean screen needs storage permissions; without them the permission dialog is
            // shown, and the screen opens once the dialog's request is granted.
            R.id.csl_home_clean -> {
                if (hasAllPermissions(PermissionDialog.getStoragePermissions())) {
                    val intent = Intent(activity, SweepYouActivity::class.java)
                    intent.putExtra("page_source", "battery_home")
                    startActivity(intent)
                } else {
                    // The runnable calls onClick again with the same view, so a grant opens the
                    // clean screen; if a permission is still missing, it does nothing.
                    pendingPermAction = Runnable { if (hasAllPermissions(PermissionDialog.getStoragePermissions())) onClick(v) }
                    // The dialog reports back through requestPermissions(Array) or dismiss(), and
                    // both of those run pendingPermAction.
                    requestWifiPermissions(PermissionDialog.getStoragePermissions())
                }
            }
            R.id.csl_home_cool -> {
                val intent = Intent(activity, PhoneCoolActivity::class.java)
                intent.putExtra("page_source", "home")
                startActivity(intent)
            }
            R.id.csl_home_speed -> {
                val intent = Intent(activity, DuckRunActivity::class.java)
                intent.putExtra("page_source", "home")
                startActivity(intent)
            }
            R.id.btn_setting -> {
                val intent = Intent(context, SettingActivity::class.java)
                intent.putExtra("page_source", "home")
                startActivity(intent)
            }
            R.id.csl_net_devices -> {
                val intent = Intent(activity, AceDeviceActivity::class.java)
                intent.putExtra("page_source", "home")
                startActivity(intent)
            }
            // These four views, including the current network name, all open the boost screen.
            R.id.view_tip_home, R.id.lav_btn_speed, R.id.tv_wifi_tip, R.id.tv_home_frag_cur_wifi_name -> {
                val intent = Intent(activity, AceBoostActivity::class.java)
                intent.putExtra("page_source", "home")
                startActivity(intent)
            }
            R.id.csl_net_safe -> {
                val intent = Intent(activity, NetSafeActivity::class.java)
                intent.putExtra("page_source", "home")
                startActivity(intent)
            }
            R.id.csl_net_qty -> {
                val intent = Intent(activity, NetSpeedTestActivity::class.java)
                intent.putExtra("page_source", "home")
                startActivity(intent)
            }
        }
    }

    /**
     * Sticky events reach this subscriber even when posted before registration. Only the
     * "set_wallpaper_success" tag is handled: it opens the boost screen when the daily flag is
     * set, and the event is removed either way.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventStick(msg: TaggedValue) {
        if (msg.matchesTag("set_wallpaper_success")) {
            if(ResetConfigStore.instance.isShowNetSpeedToday) {
                val intent = Intent(activity, AceBoostActivity::class.java)
                intent.putExtra("page_source", "home")
                startActivity(intent)
            }
            // 移除本次事件，避免重复接收
            EventBus.getDefault().removeStickyEvent(msg)
        }
    }

    /**
     * Releases the monitor's receiver and the EventBus subscription set up in onCreateView and
     * onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        wifiMonitor?.unregister()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Three request codes are told apart. A cancelled request gives empty grantResults, which
     * skips the two location branches. Only the first result is checked, so for a two-permission
     * request, [GRANTED, DENIED] counts as granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            pendingPermAction?.run()
            pendingPermAction = null
        } else if (requestCode == presenter.requestCode && grantResults.isNotEmpty()) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.makeText(requireContext(), getString(R.string.permission_location)).show()
            } else {
                context?.let { presenter.fetchWifiList(it) }
            }
        } else if (requestCode == locationRequestCode && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                context?.let { presenter.fetchWifiList(it) }
            }
        }
    }

    /**
     * The dialog gets an empty tag; it sends its request back through the
     * requestPermissions(Array) override.
     */
    private fun requestWifiPermissions(perms: Array<String>) {
        permissionDialog.showWithPermissions(requireActivity().supportFragmentManager, "",
            perms)
    }

    /**
     * True only when every permission is granted. An empty array gives true, and a detached
     * fragment (null context) gives false for any non-empty array. For example, with two storage
     * permissions and one granted, the result is false.
     */
    private fun hasAllPermissions(perms: Array<String>): Boolean {
        return perms.all {
            val ctx = context
            ctx != null && ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Returns true without asking when everything is already granted. Otherwise it asks on API 23
     * and up and returns false; below that it asks nothing and still returns false.
     */
    private fun requestPermissionsIfNeeded(
        perms: Array<String>,
        type: Int,
        requestCode: Int
    ): Boolean {
        if (hasAllPermissions(perms)) return true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(perms, requestCode)
        }
        return false
    }

    /**
     * Called by PermissionDialog: closes the dialog, then asks the system using
     * permissionRequestCode, so the result reaches the first branch of onRequestPermissionsResult.
     */
    override fun requestPermissions(requestPerms: Array<String>) {
        permissionDialog.dismiss()
        requestPermissionsIfNeeded(requestPerms, 1, permissionRequestCode)
    }

    /**
     * An empty scan shows the adapter's empty view of type 3 and leaves the data alone. A
     * non-empty scan replaces the rows only when the adapter is empty or the network changed. For
     * example, a second scan on the same SSID with rows already shown changes nothing.
     */
    override fun onScanResults(list: List<ScanResultHolder>) {
        if (list.size == 0) {
            spiderAdapter?.showEmptyView(3, this)
            return
        }
        if ((spiderAdapter?.data?.size == 0) || wifiChanged) {
            spiderAdapter?.data?.clear()
            spiderAdapter?.addData(list)
            spiderAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Connected state: it shows speed text, swaps the scanning layout for the list header, and
     * picks the list or the permission card by location permission.
     */
    override fun onWifiInfoChanged(wifiInfo: WifiInfo) {
        rootView.findViewById<TextView>(R.id.tv_wifi_state).text = context?.let { presenter.getSpeedText(it) }
        rootView.findViewById<View>(R.id.rl_wifi_list_state).visibility = View.VISIBLE
        rootView.findViewById<View>(R.id.scanning_layout).visibility = View.GONE
        rootView.findViewById<View>(R.id.csl_wifi_close).visibility = View.GONE
        if (presenter.hasPermissions(requireContext())) {
            rootView.findViewById<View>(R.id.rcv_wifi_list).visibility = View.VISIBLE
            rootView.findViewById<View>(R.id.csl_permission_close).visibility = View.GONE
        } else {
            rootView.findViewById<View>(R.id.rcv_wifi_list).visibility = View.GONE
            rootView.findViewById<View>(R.id.csl_permission_close).visibility = View.VISIBLE
        }
        // Android reports "<unknown ssid>" when the name is not available to the app; the name is
        // then cleared and the strength label hidden.
        when (wifiInfo.ssid) {
            "<unknown ssid>" -> {
                rootView.findViewById<TextView>(R.id.tv_home_frag_cur_wifi_name).text = ""
                rootView.findViewById<TextView>(R.id.tv_wifi_strength).visibility = View.GONE
            }
            else -> {
                // WifiInfo quotes UTF-8 names, so the quotes are stripped before posting,
                // comparing and displaying. Other subscribers receive the bare name under
                // "wifi_connected".
                EventBus.getDefault().post(TaggedValue("wifi_connected", wifiInfo.ssid.replace("\"", "")))
                if (TextUtils.isEmpty(lastWifiName)) {
                    wifiChanged = true
                    lastWifiName = wifiInfo.ssid.replace("\"", "")
                } else {
                    wifiChanged = lastWifiName != wifiInfo.ssid.replace("\"", "")
                    lastWifiName = wifiInfo.ssid.replace("\"", "")
                }
                rootView.findViewById<TextView>(R.id.tv_home_frag_cur_wifi_name).text = wifiInfo.ssid.replace("\"", "")

                rootView.findViewById<TextView>(R.id.tv_wifi_strength).visibility = View.VISIBLE
                // The RSSI is bucketed in dBm: -85 shows slow, -70 normal and -50 fast. A value
                // below -100 or above 0 matches no branch and leaves the previous text.
                when (wifiInfo.rssi) {
                    in -100..-80 -> {
                        rootView.findViewById<TextView>(R.id.tv_wifi_strength).text = getString(R.string.home_fragment_wifi_strength_slow)
                    }

                    in -79..-60 -> {
                        rootView.findViewById<TextView>(R.id.tv_wifi_strength).text = getString(R.string.home_fragment_wifi_strength_normal)
                    }

                    in -59..0 -> {
                        rootView.findViewById<TextView>(R.id.tv_wifi_strength).text = getString(R.string.home_fragment_wifi_strength_fast)
                    }
                }
            }
        }
        // Every info change fetches the list; when wifiChanged was just set, the scan that follows
        // replaces the adapter rows.
        context?.let { presenter.fetchWifiList(it) }
        rootView.findViewById<TextView>(R.id.tv_net_safe_summary).text = context?.let { presenter.getImproveText(it) }
    }

    /**
     * Refreshed from onResume so state changed on other screens shows up when returning.
     */
    private fun updateScanningUI() {
        // The tip text and the animated speed button swap places depending on whether the network
        // was last sped up over 15 minutes ago.
        if (presenter.isNetworkStale()) {
            rootView.findViewById<View>(R.id.tv_wifi_tip).visibility = View.GONE
            rootView.findViewById<View>(R.id.lav_btn_speed).visibility = View.VISIBLE
        } else {
            rootView.findViewById<View>(R.id.tv_wifi_tip).visibility = View.VISIBLE
            rootView.findViewById<View>(R.id.lav_btn_speed).visibility = View.GONE
        }
        if (presenter.hasPermissions(requireContext())) {
            rootView.findViewById<View>(R.id.ll_permission_tip).visibility = View.GONE
        } else {
            rootView.findViewById<View>(R.id.ll_permission_tip).visibility = View.VISIBLE
        }

        // Index 0 only resets the labels; 1, 2 and 3 also turn the safety, devices or quality
        // label red. Any other value changes nothing, so the colors from the last run stay.
        when (presenter.getFirstUnusedIndex()) {
            0 -> updateWifiIcons()
            1 -> {
                updateWifiIcons()
                rootView.findViewById<TextView>(R.id.tv_net_safe).setTextColor(FormatUtils.INSTANCE.getColor(R.color.color_E02020))
            }
            2 -> {
                updateWifiIcons()
                rootView.findViewById<TextView>(R.id.tv_net_devices).setTextColor(FormatUtils.INSTANCE.getColor(R.color.color_E02020))
            }
            3 -> {
                updateWifiIcons()
                rootView.findViewById<TextView>(R.id.tv_net_qty).setTextColor(FormatUtils.INSTANCE.getColor(R.color.color_E02020))
            }
        }
    }

    /**
     * Adapter action: opens the system Wi-Fi settings, like the open-Wi-Fi card.
     */
    override fun onOpenSpider() {
        WifiUtils.openWifiSettings(context)
    }

    /**
     * Refreshes the state first, then fetches the list, so the on or connected views are set
     * before results arrive.
     */
    override fun onWifiEnabled() {
        context?.let { presenter.refreshWifi(it) }
        context?.let { presenter.fetchWifiList(it) }
    }

    override fun onWifiConnected() {
        context?.let { presenter.refreshWifi(it) }
        context?.let { presenter.fetchWifiList(it) }
    }

    /**
     * Existing comment applies; disconnecting below reuses this path.
     */
    override fun onWifiDisabled() {
        // A state change only refreshes the Wi-Fi state; unlike the open and network callbacks it
        // starts no scan.
        context?.let { presenter.refreshWifi(it) }
    }

    /**
     * Losing the connection is handled like Wi-Fi being turned off: a state refresh with no scan.
     */
    override fun onWifiDisconnected() = onWifiDisabled()

    /**
     * The associating state is ignored; the next connected or disconnected callback updates the
     * view.
     */
    override fun onWifiAssociating() {}

    /**
     * Shows the storage dialog with no pending action, so a grant here opens no screen. Nothing
     * happens when the fragment is not attached to an activity.
     */
    override fun onOpenPermission() {
        activity?.let { permissionDialog.showWithPermissions(it.supportFragmentManager, "", PermissionDialog.getStoragePermissions()) }
    }

    /**
     * Adapter action: opens the boost screen with the same "home" source as the header views.
     */
    override fun onRunSpider() {
        val intent = Intent(activity, AceBoostActivity::class.java)
        intent.putExtra("page_source", "home")
        startActivity(intent)
    }

    /**
     * Dialog closed without a system request: the pending action still runs once, and its own
     * permission check decides whether anything opens.
     */
    override fun dismiss() {
        permissionDialog.dismiss()
        pendingPermAction?.run()
        pendingPermAction = null
    }

    /**
     * The Wi-Fi state and the scanning UI are refreshed each time the page comes back
     * to the foreground, so changes made in other screens show up.
     */
    override fun onResume() {
        super.onResume()
        context?.let { presenter.refreshWifi(it) }
        updateScanningUI()
    }

    /**
     * Fetches only when attached and WifiUtils reports that scan results can be read; otherwise
     * the broadcast is dropped.
     */
    override fun onScanResultsAvailable() {
        val ctx = context
        if (ctx != null) {
            if (WifiUtils.isScanAvailable(ctx)) {
                presenter.fetchWifiList(ctx)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mango
    }

    override fun initView() {}

    fun initData() {}
}
