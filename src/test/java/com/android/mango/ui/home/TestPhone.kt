package com.android.mango.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.StorageVolumeBuilder

/** Test helper: the phone the home screen runs on, and taps that may open a screen. */
object TestPhone {
    val context: Context get() = RuntimeEnvironment.getApplication()

    /** The emulated external storage as the primary volume, as a phone has one (the home screen starts the junk scan). */
    fun mountStorage() {
        shadowOf(context.getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build())
    }

    /**
     * Every home screen opened so far. The object outlives a single test, so closeHome must run
     * after each test or old screens stay registered.
     */
    private val opened = ArrayList<ActivityController<MainActivity>>()

    fun openHome(intent: Intent? = null): ActivityController<MainActivity> {
        mountStorage()
        val home = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // Runs what the home screen posted during creation before a test inspects it.
        shadowOf(Looper.getMainLooper()).idle()
        opened.add(home)
        return home
    }

    /** Closes the home screens a test opened, so their tabs leave the event bus and the broadcasts. */
    fun closeHome() {
        // Pause, stop and destroy, in lifecycle order, so each screen unregisters as it would on a
        // phone.
        opened.forEach { it.pause().stop().destroy() }
        opened.clear()
    }

    /** Taps the view and returns the screen it opened, if any. */
    fun tap(activity: Activity, view: View): Intent? {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Null when the tap started nothing; the returned intent is removed from the queue.
        return shadowOf(activity).nextStartedActivity
    }
}
