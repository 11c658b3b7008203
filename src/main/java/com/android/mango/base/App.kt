/*
 * Application entry point: in onCreate it initializes MMKV, records the first install time, runs
 * AppStartup, registers a foreground/background tracker and then does one-time library setup.
 * initLibraries is guarded by the initialized flag, so its version check, bundled cloud config
 * seeding, usage report and alive counter increment run at most once per App instance. The tracker
 * listener keeps inBackground current, and the App itself is handed to AppVersionStore as its
 * VersionListener.
 */
package com.android.mango.base

import app.lifecycle.ActivityTracker
import common.core.module.tracker.AppStartup
import app.lifecycle.DailyUsageReporter
import app.prefs.AppVersionStore
import app.prefs.AppConfigStore
import app.prefs.ResetConfigStore
import app.feature.core.cloud.CloudConfig
import ad.config.AdConfig
import ad.config.AdConfigParser
import app.system.helper.XorBase64Decoder
import common.core.app.base.BaseApplication

import android.app.Activity
import android.content.Context
import android.text.TextUtils

import com.enjoy.wifi.king.R
import com.tencent.mmkv.MMKV

class App : BaseApplication(), AppVersionStore.VersionListener {
    private val buildTime = 1635906069000L
    var initialized = false
    var inBackground = true
    var settingEnabled = true
    var defaultEnabled = true
    var activityPaused = false

    companion object {
        private var startCount = 0

        val context: Context get() = BaseApplication.context

        val app: App get() = BaseApplication.app as App

        fun setStartCount(count: Int) {
            startCount = count
        }
    }

    fun initLibraries() {
        // Repeat calls return at once; the flag is set before any step runs.
        if (initialized) return
        initialized = true
        // Passes this App as the VersionListener for the version check.
        AppVersionStore.instance.checkVersion(versionCode, versionName, this)
        syncLocalCloudConfig()
        DailyUsageReporter.instance.reportUsage()
        ResetConfigStore.instance.aliveNumber++
    }

    fun registerActivityLifecycle() {
        val appStateTracker = ActivityTracker()
        appStateTracker.register(this, object : ActivityTracker.AppStateChangeListener {
            override fun onEnterForeground(activity: Activity) {
                // Only a change out of background is acted on; foreground events while already in
                // foreground leave state unchanged.
                if (!inBackground) return
                inBackground = false
            }

            override fun onEnterBackground(activity: Activity) {
                inBackground = true
            }
        })
    }

    fun initStubModule() {
    }

    fun getDefaultTag(): String {
        return ""
    }

    override fun onCreate() {
        super.onCreate()
        // MMKV is initialized first, before any store below is read.
        MMKV.initialize(this)
        // An install time of 0 means none is recorded yet, so the first launch stamps the current
        // time and later launches keep it.
        if (AppConfigStore.instance.getAppInstallTime() == 0L) {
            AppConfigStore.instance.setAppInstallTime(System.currentTimeMillis())
        }
        AppStartup.init()
        registerActivityLifecycle()
        initStubModule()
        initLibraries()
    }

    override fun onUpgrade(oldVersionCode: Int, oldVersionName: String) {
    }

    fun syncLocalCloudConfig() {
        // Bundled config is decoded and stored until one decode gives a non-empty result; an empty
        // result leaves the flag false, so the next launch tries again.
        if (!AppConfigStore.instance.isInitLocalCloudConfig) {
            val cloudString: String = getString(R.string.local_cloud_config)

            val decodeCloud = XorBase64Decoder.INSTANCE.decode(cloudString)
            if (!TextUtils.isEmpty(decodeCloud)) {
                AppConfigStore.instance.isInitLocalCloudConfig = true
                CloudConfig.instance.parseAndStore(decodeCloud)
            }

        }
        // Runs on every call, whatever the flag above says: when isIciEnabled is false, the ad
        // config is parsed with null input.
        if (!AdConfig.instance.isIciEnabled()) {
            AdConfigParser.parseConfig(null)
        }
    }

    val isEnabled: Boolean
        get() = true
}
