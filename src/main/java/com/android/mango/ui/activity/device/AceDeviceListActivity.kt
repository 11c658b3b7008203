/*
 * Shows a vertical list of ThiefDevice entries that arrive over EventBus rather than through the
 * launching Intent. onCreate binds rcvList first and only then registers, so the sticky subscriber
 * can receive a list posted before this screen started. The activity unregisters in onDestroy.
 */
package com.android.mango.ui.activity.device

import org.greenrobot.eventbus.EventBus
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ui.BaseActivity
import app.thief.adapter.ThiefDetailAdapter
import app.thief.model.ThiefDevice
import com.enjoy.wifi.king.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AceDeviceListActivity : BaseActivity() {

    /**
     * Assigned in onCreate before EventBus registration, because onEvent reads it and a sticky
     * event can be delivered as soon as register runs.
     */
    lateinit var rcvList: RecyclerView


    private fun onBackClicked(view: View) {
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_s_thief_caught_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rcvList = this.findViewById(R.id.rcv_thief)
        findViewById<View>(R.id.iv_thief_caught_back).setOnClickListener { view -> onBackClicked(view) }
        // 注册eventbus
        EventBus.getDefault().register(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Because it is sticky, the last posted list is delivered on registration, and any later post
     * replaces the adapter. The layout manager is recreated on each event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(deviceList: MutableList<ThiefDevice>) {
        // 初始化布局管理器
        this.rcvList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rcvList.adapter = ThiefDetailAdapter(deviceList)
    }

}
