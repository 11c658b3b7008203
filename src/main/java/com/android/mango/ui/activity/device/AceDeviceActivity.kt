package com.android.mango.ui.activity.device

import android.content.Intent
import android.os.Bundle
import app.base.ui.BaseActivity
import app.feature.core.umeng.UmengEventManager
import app.thief.model.ThiefDevice
import app.thief.netbios.NetBiosNameQuery
import com.android.mango.ui.result.ResultActivity
import com.android.mango.utils.WifiUtils
import com.enjoy.wifi.king.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.io.IOException

/**
 * LAN device check: asks every host of the connected network's /24 for its NetBIOS name, posts the
 * hosts that answer (sticky, for AceDeviceListActivity) and opens the result page with their count.
 */
class AceDeviceActivity : BaseActivity() {

    private var job: Job? = null

    override fun getLayoutId(): Int = R.layout.activity_device_check

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UmengEventManager.instance.trackPageView("device", intent?.getStringExtra("page_source") ?: "")
        // ipAddress is 0 when not connected; then no host is asked and the count is 0.
        val ip = WifiUtils.getWifiInfo(this).ipAddress
        // Runs on Main so the post and the start of the result page happen on the UI thread;
        // onDestroy cancels it.
        job = GlobalScope.launch(Dispatchers.Main) {
            val devices = if (ip == 0) mutableListOf() else findDevices(WifiUtils.intToIp(ip))
            // Sticky, so AceDeviceListActivity still receives the list if it registers after this
            // post.
            EventBus.getDefault().postSticky(devices)
            startActivity(Intent(this@AceDeviceActivity, ResultActivity::class.java).apply {
                putExtra("type", "device")
                putExtra("value", devices.size.toLong())
            })
            finish()
        }
    }

    private suspend fun findDevices(ownAddress: String): MutableList<ThiefDevice> = withContext(Dispatchers.IO) {
        val prefix = ownAddress.substringBeforeLast('.')
        (1..254).map { async { probe("$prefix.$it") } }.awaitAll().filterNotNull().toMutableList()
    }

    /** The host as a device when it answers the name query (unnamed if its answer holds no name); null when silent. */
    private fun probe(host: String): ThiefDevice? {
        val query = NetBiosNameQuery(host)
        // The companion's port is read for each probe, so a change applies to later probes.
        query.port = port
        return try {
            val name = query.queryName()
            if (name == null) ThiefDevice(host) else ThiefDevice(host, name)
        } catch (e: IOException) {
            // An IOException from the query leaves the host out of the list.
            null
        } finally {
            // Closed whether or not an answer came.
            query.close()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
    }

    companion object {
        /** The port the hosts are asked on: NetBIOS name service's 137. */
        @JvmField
        var port = 137
    }
}
