/*
 * A full-screen activity with no transition animations that closes when its root view is tapped or
 * when it stops; on destroy it switches NotificationService.bound from false to true.
 */
package com.android.mango.notify.permission

import android.os.Bundle
import android.view.View
import app.base.ui.BaseActivity
import com.android.mango.notify.NotificationService
import com.enjoy.wifi.king.R

class NotifiPermissionActivity : BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_notifi_permission
    }

    private fun setupClickListeners() {
        findViewById<View>(R.id.root_view).setOnClickListener {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the opening animation is suppressed.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        setupClickListeners()
    }

    override fun onDestroy() {
        overridePendingTransition(0, 0)
        NotificationService.bound.compareAndSet(false, true)
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        finish()
    }
}
