package com.android.mango

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.wifi.TestWifi
import com.android.mango.service.NotificationForegroundService
import com.android.mango.ui.home.MainActivity
import com.android.mango.ui.home.TestPhone
import com.enjoy.wifi.king.R
import com.google.android.material.checkbox.MaterialCheckBox
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README): runs the app in Robolectric as a phone would, from the launcher intent
 * through the privacy step and the splash to the home screen, printing each screen reached and saving
 * a picture of it under target/screens/. Not a test: surefire's default includes leave it out, and
 * `mvn -B -q test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    private val app = TestPhone.context as Application
    private val screens = File("target/screens").apply { mkdirs() }
    private var shots = 0

    private fun reached(activity: Activity) = println("activity reached: ${activity.javaClass.name}")

    private fun shot(activity: Activity, name: String) {
        // Lets posted work finish before the picture is taken.
        shadowOf(Looper.getMainLooper()).idle()
        val metrics = activity.resources.displayMetrics
        val view = activity.window.decorView
        // Measured and laid out at the display size before drawing; w360dp-h640dp at xhdpi (2x) is
        // 720 by 1280 pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Files are numbered in the order taken, e.g. "01-splash-privacy.png".
        val file = File(screens, "%02d-%s.png".format(++shots, name))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screen saved: ${file.path}")
    }

    @Test
    fun start() {
        // The phone: its storage, a battery, and Wi-Fi joined to "Home" (on this machine's loopback) with networks nearby.
        TestPhone.mountStorage()
        // BatteryManager units: temperature in tenths of a degree (31.5 °C), voltage in millivolts
        // (4.123 V); plugged 0 means on battery.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 76).putExtra("voltage", 4123)
            .putExtra("temperature", 315).putExtra(BatteryManager.EXTRA_PLUGGED, 0))
        TestWifi.connect("Home")
        shadowOf(TestWifi.wifiManager.connectionInfo).setRssi(-55)
        shadowOf(TestWifi.wifiManager).setScanResults(listOf(TestWifi.scanResult("Home", -55),
            TestWifi.scanResult("Cafe", -45), TestWifi.scanResult("Library", -68), TestWifi.scanResult("Park", -82)))

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher activity comes from the package's launch intent, not from a class named
        // here.
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        reached(splash)
        shot(splash, "splash-privacy")
        splash.findViewById<MaterialCheckBox>(R.id.privacy_checkbox).isChecked = true
        splash.findViewById<View>(R.id.btn_agree).performClick()
        shot(splash, "splash")
        // Moves the main looper clock 2.1 s ahead so the splash's delayed work runs before its
        // next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))

        // The home screen is built from the intent the splash started.
        val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        val main = home.get()
        reached(main)
        // Robolectric only records a service start; when one was requested, the service is created
        // and started by hand.
        shadowOf(app).nextStartedService?.let {
            val service = Robolectric.buildService(NotificationForegroundService::class.java, it).create().startCommand(0, 1).get()
            println("service started: ${it.component!!.className}, notification ${shadowOf(service).lastForegroundNotificationId} shown")
        }
        shot(main, "home-wifi")

        // The user allows the location permission that the Wi-Fi tab asks for, and comes back to the tab.
        main.findViewById<View>(R.id.csl_permission_close).performClick()
        // Grants exactly the permissions the screen last asked for.
        shadowOf(app).grantPermissions(*shadowOf(main).lastRequestedPermission.requestedPermissions)
        // Pausing and resuming stands for the user returning to the tab after granting.
        home.pause().resume()
        shot(main, "home-wifi-nearby")

        // Switches to page 1 without animation, the page the next picture saves as the battery
        // screen.
        main.findViewById<ViewPager>(R.id.vp).setCurrentItem(1, false)
        shot(main, "home-battery")
    }
}
