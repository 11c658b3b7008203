/*
 * Shows every launcher app with a notification-cleaning choice, plus a master switch for the whole
 * feature. onCreate sets up the views and then loads the list. A background coroutine matches the
 * stored NotificationDb items against the installed launcher apps, fills in missing icons, and
 * hands a reordered list to NotifySetAdapter on the main thread. The switch writes NotifySettings,
 * shows or hides a shadow overlay over the list, and posts a TaggedValue on EventBus. Turning the
 * switch off needs confirmation in a dialog, and search text filters the adapter against
 * cleanItems.
 */
package com.android.mango.notify

import app.clean.storage.AppPackageUtils
import app.feature.core.notify.TaggedValue
import app.notify.clean.NotifySetAdapter
import app.notify.clean.NotificationDb
import app.notify.clean.NotificationCleanManager
import app.notify.clean.NotifySettings
import app.system.helper.DrawableConverter
import app.system.helper.KeyboardUtils
import app.system.helper.StatusBarUtils
import app.base.ui.BaseActivity

import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.enjoy.wifi.king.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class NotifiSetActivity : BaseActivity(), View.OnClickListener, SearchView.SearchViewListener {

    private var adapter: NotifySetAdapter? = null
    /**
     * Filled on the IO thread before the adapter exists, then reordered in place by
     * partitionItems; the same list is later passed to every search filter.
     */
    private var cleanItems: ArrayList<NotifiCleanItem>? = null
    /**
     * Handle of the loading coroutine, so onDestroy can cancel it.
     */
    private var job: Job? = null

    private lateinit var switchAll: SwitchCompat
    private lateinit var searchView: SearchView
    private lateinit var recyclerView: RecyclerView
    private lateinit var imgLoading: ImageView
    /**
     * Visible while cleaning is disabled, laid over the list; loading, the switch and the dialog
     * all keep it in step with NotifySettings.
     */
    private lateinit var shadowView: View

    //找到自己，加到底部
    private fun partitionItems(list: ArrayList<NotifiCleanItem>): ArrayList<NotifiCleanItem> {
        // Unchecked items stay in front and checked ones move to the end in their old order, with
        // this app's own item last. For example, [A✓, B, self✓, C✓] becomes [B, A, C, self]. The
        // list passed in is changed and returned, not copied.
        val checkedItems = ArrayList<NotifiCleanItem>()
        val iterator = list.iterator()
        var selfItem: NotifiCleanItem? = null
        while (iterator.hasNext()) {
            val notifiCleanItem = iterator.next()
            if (notifiCleanItem.isChecked) {
                if (TextUtils.equals(notifiCleanItem.pkgName, packageName)) {
                    selfItem = notifiCleanItem
                } else {
                    checkedItems.add(notifiCleanItem)
                }
                // Removing through the iterator lets the list shrink during the scan without a
                // ConcurrentModificationException.
                iterator.remove()
            }
        }
        if (selfItem != null) {
            checkedItems.add(selfItem)
        }
        list.addAll(checkedItems)
        return list
    }

    private fun showEnableDialog() {
        // Confirms turning cleaning off. Only the Yes button changes anything, because onClick has
        // already set the switch back on.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_db_update, null)
        val mDialog = AlertDialog.Builder(this).setView(dialogView).create()
        val mTvTitle = dialogView.findViewById<TextView>(R.id.tv_title)
        val mTvContent = dialogView.findViewById<TextView>(R.id.tv_content)
        val mBtnUpdate = dialogView.findViewById<TextView>(R.id.btn_update)
        val mBtnLater = dialogView.findViewById<TextView>(R.id.btn_later)

        mTvTitle.text = getString(R.string.notification_cleaner)
        mTvContent.text = getString(R.string.enable_notify_tip)
        mBtnUpdate.text = getString(R.string.yes)
        mBtnLater.text = getString(R.string.no)

        mBtnUpdate.setOnClickListener {
            // The switch, the stored setting, the overlay, the cleaner's notification and the
            // broadcast event all change together, so the screen and the listeners agree that
            // cleaning is off.
            switchAll.isChecked = false
            NotifySettings.INSTANCE.isEnabled = false
            shadowView.visibility = View.VISIBLE
            NotificationCleanManager.instance.cancelNotification()
            EventBus.getDefault().post(
                TaggedValue(
                    "action_notification_switch_changed", "action_notification_switch_changed"
                )
            )
            mDialog.dismiss()
        }
        // The switch is left checked, so cleaning stays on.
        mBtnLater.setOnClickListener { mDialog.dismiss() }
        // The dialog cannot be dismissed by touching outside it or pressing back, so the user has
        // to answer Yes or No.
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setCancelable(false)
        mDialog.show()
    }

    private fun startLoadingAnimation() {
        // Spins the loading image around its centre at 500 ms per turn, with no end, until
        // loadNotifiItems clears it on the main thread.
        val animation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.duration = 500
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = Animation.INFINITE //设置动画重复次数
        imgLoading.startAnimation(animation)
    }

    private fun initViews() {
        val layoutBack = findViewById<View>(R.id.layout_back)
        switchAll = findViewById(R.id.switch_all)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        imgLoading = findViewById(R.id.img_loading)
        shadowView = findViewById(R.id.view_shadow)

        tvTitle.text = getString(R.string.notification_cleaner)
        layoutBack.setOnClickListener(this)
        switchAll.setOnClickListener(this)
        // The switch starts from the stored setting, not from any saved view state.
        switchAll.isChecked = NotifySettings.INSTANCE.isEnabled

        searchView = findViewById(R.id.search_view)
        searchView.setActivity(this)
        searchView.setHint(getString(R.string.app_fragment_hint))

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    private fun loadNotifiItems() {
        startLoadingAnimation()
        // GlobalScope is not tied to this activity, so the job is kept and cancelled in onDestroy.
        job = GlobalScope.launch(Dispatchers.IO) {
            val packageUtils = AppPackageUtils.getInstance()
            val appList = packageUtils.queryLauncherActivities(packageManager)
            cleanItems = NotificationDb.instance.loadItems()
            val size = appList.size
            val cleanItemsSize = cleanItems!!.size
            // The lists are matched by size alone. With 40 apps and 38 stored items, every app
            // missing from the database is added; with fewer apps than stored items, stored items
            // whose package is gone are deleted. When the two counts are equal, nothing is added
            // or removed.
            if (size > cleanItemsSize) {
                for (appInfo in appList) {
                    val pkgName = appInfo.activityInfo.packageName
                    // This app's own package is never added here.
                    if (TextUtils.equals(pkgName, packageName)) {
                        continue
                    }
                    val notStored = cleanItems!!.none {
                        TextUtils.equals(appInfo.activityInfo.packageName, it.pkgName)
                    }
                    if (notStored) {
                        val label = appInfo.loadLabel(packageManager).toString()
                        // New apps start checked, both in the database and in the list on screen.
                        NotificationDb.instance.insert(pkgName, label, true)
                        cleanItems!!.add(NotifiCleanItem(label, pkgName, true))
                    }
                }
            } else if (appList.size < cleanItems!!.size) {
                val iterator = cleanItems!!.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    val notInstalled = appList.none {
                        TextUtils.equals(it.activityInfo.packageName, item.pkgName)
                    }
                    if (notInstalled) {
                        // A stored item with a null package is dropped from the list but is not
                        // deleted from the database.
                        item.pkgName?.let { NotificationDb.instance.delete(it) }
                        iterator.remove()
                    }
                }
            }
            // load icons for items that have none yet
            for (i in 0 until cleanItems!!.size) {
                val item = cleanItems!![i]
                if (item.icon == null) {
                    // An app uninstalled since it was stored has no icon and keeps the default one.
                    val applicationInfo = try {
                        item.pkgName?.let { packageManager.getApplicationInfo(it, 0) }
                    } catch (e: PackageManager.NameNotFoundException) {
                        null
                    }
                    // If the package lookup fails, the converter gets null; when it yields no
                    // bitmap, the icon stays null and the next load tries again.
                    val bitmap = DrawableConverter.toBitmap(applicationInfo?.loadIcon(packageManager))
                    if (bitmap != null) {
                        item.icon = bitmap
                    }
                }
            }
            // View and adapter work must run on the main thread, and it starts only after the
            // whole list has been built.
            withContext(Dispatchers.Main) {
                adapter = NotifySetAdapter(this@NotifiSetActivity)
                // partitionItems reorders cleanItems itself, so later search filters see the same
                // order as the first display.
                adapter!!.setItems(partitionItems(cleanItems!!))
                recyclerView.adapter = adapter

                // The overlay is set from the stored setting at the moment loading finishes.
                if (!NotifySettings.INSTANCE.isEnabled) {
                    shadowView.visibility = View.VISIBLE
                } else {
                    shadowView.visibility = View.GONE
                }

                searchView.visibility = View.VISIBLE
                recyclerView.visibility = View.VISIBLE

                imgLoading.clearAnimation()
                imgLoading.visibility = View.GONE
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // On a touch-down outside the focused edit field, the keyboard is hidden before the touch
        // goes through normal dispatch.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (KeyboardUtils.instance.isTouchOutsideEditText(view, ev)) {
                KeyboardUtils.instance.hideKeyboard(this)
            }
            return super.dispatchTouchEvent(ev)
        }
        // Other events go straight to the window, and fall back to onTouchEvent if the window does
        // not handle them.
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_back -> onBackPressed()
            R.id.switch_all -> {
                // The click has already toggled the switch, so isChecked holds the new state.
                if (switchAll.isChecked) {
                    NotifySettings.INSTANCE.isEnabled = true
                    shadowView.visibility = View.GONE
                    EventBus.getDefault()
                        .post(
                            TaggedValue(
                                "action_notification_switch_changed",
                                "action_notification_switch_changed"
                            )
                        )
                } else {
                    // Turning cleaning off is undone at once and applied only if the dialog's Yes
                    // button is pressed.
                    switchAll.isChecked = true
                    showEnableDialog()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notifi_set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#27A576"), true)
        initViews()
        loadNotifiItems()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A list still loading is not shown on the destroyed screen.
        job?.cancel()
    }

    fun initData() {

    }

    override fun onAttached() {
    }

    override fun onQueryTextChange(newText: String) {
        // The safe call skips the filter, including its arguments, until the adapter exists; the
        // adapter is created only after cleanItems is set. Each filter starts from the full item
        // list, not from the previous result.
        adapter?.filter(cleanItems!!, newText)
    }

    override fun onQueryTextSubmit(query: String) {
        // Submitting a query filters the same way as typing it.
        adapter?.filter(cleanItems!!, query)
    }
}
