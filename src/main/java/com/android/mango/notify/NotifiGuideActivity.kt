/*
 * Guides the user to grant notification-listener access while a short demo animation plays.
 * onResume and the open button forward the caller's "encourage", "taskId" and "coin" extras to
 * NotifiCleanActivity once access is granted. Otherwise the button opens the system listener
 * settings and, 500 ms later, NotifiPermissionActivity. The demo is one chain started after the
 * first layout: three items slide onto itemTemp, the end of the one flagged last pops in three
 * circles that each bump counter and rewrite tvEg, and the last circle triggers a grow-then-shrink
 * pulse on item1.
 */
package com.android.mango.notify

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.TextView

import com.android.mango.base.App
import com.android.mango.notify.permission.NotifiPermissionActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import app.base.ui.BaseActivity
import app.notify.clean.NotifySettings
import app.system.helper.SettingsHelper
import app.system.helper.StatusBarUtils

import com.enjoy.wifi.king.R

class NotifiGuideActivity : BaseActivity() {

    /**
     * The circles are hidden, then scaled in one after another once the slide chain ends.
     */
    private lateinit var circle1: View
    private lateinit var circle2: View
    private lateinit var circle3: View
    /**
     * item2 to item4 slide onto itemTemp and are then set GONE; item1 stays and is the view pulsed
     * at the end.
     */
    private lateinit var item1: View
    private lateinit var item2: View
    private lateinit var item3: View
    private lateinit var item4: View
    private lateinit var itemTemp: View
    private lateinit var tvEg: TextView

    private lateinit var rootView: View // Корневой View для доступа к ViewTreeObserver
    /**
     * Number of circles that have finished appearing; it starts at 0 and is only incremented in
     * CounterUpdateListener.
     */
    private var counter: Int = 0

    override fun getLayoutId(): Int = R.layout.activity_notifi_guide

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar colour matches the guide's header; the flag is passed on to
        // StatusBarUtils as given.
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#307FFF"), true)
        bindViews()
    }

    /**
     * Also runs on return from the settings screen. When listener access is granted and
     * NotifySettings reports enabled, the demo is marked shown and the guide hands over to
     * NotifiCleanActivity, finishing so Back does not land here again.
     */
    public override fun onResume() {
        super.onResume()
        if (SettingsHelper.isNotificationListenerEnabled(this) && NotifySettings.INSTANCE.isEnabled()) {
            NotifySettings.INSTANCE.setDemoShown(true)
            val intent = Intent(this, NotifiCleanActivity::class.java).apply {
                // Defaults are false, null and 0 when the launching intent lacks an extra.
                putExtra("encourage", getIntent().getBooleanExtra("encourage", false))
                putExtra("taskId", getIntent().getStringExtra("taskId"))
                putExtra("coin", getIntent().getIntExtra("coin", 0))
            }
            startActivity(intent)
            finish()
        }

    }

    /**
     * Находит все View по их ID из макета.
     */
    private fun bindViews() {
        val openButton = findViewById<Button>(R.id.btn_open)
        tvEg = findViewById(R.id.tv_eg)
        rootView = findViewById(R.id.root_view) // Находим корневой View
        circle1 = findViewById(R.id.circle_one)
        circle2 = findViewById(R.id.circle_two)
        circle3 = findViewById(R.id.circle_three)
        item1 = findViewById(R.id.item_one)
        item2 = findViewById(R.id.item_two)
        item3 = findViewById(R.id.item_three)
        item4 = findViewById(R.id.item_four)
        itemTemp = findViewById(R.id.item_temp)

        tvEg.text = getString(R.string.notification_cleaner)

        openButton.setOnClickListener {
            // Only listener access is checked here, unlike onResume, which also requires
            // NotifySettings to be enabled.
            if (SettingsHelper.isNotificationListenerEnabled(this)) {
                NotifySettings.INSTANCE.setDemoShown(true)
                val intent = Intent(this, NotifiCleanActivity::class.java).apply {
                    putExtra("encourage", this@NotifiGuideActivity.intent.getBooleanExtra("encourage", false))
                    putExtra("taskId", this@NotifiGuideActivity.intent.getStringExtra("taskId"))
                    putExtra("coin", this@NotifiGuideActivity.intent.getIntExtra("coin", 0))
                }
                startActivity(intent)
                finish()
            } else {
                openNotificationSettings()
            }
        }

        // Используем ViewTreeObserver для выполнения анимации только после того,
        // как макет будет полностью измерен и размещен.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Global layout fires on every later layout pass, so removing the listener
                    // first keeps the slides from restarting.
                    rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // Теперь, когда координаты известны, запускаем анимации
                    translateToTemp(item4, 1000, false, 500)
                    // Offset plus duration is 1500 ms for all three items (500+1000, 800+700,
                    // 1200+300), so they land together. Only item2 is flagged last, so only its
                    // end starts the circles.
                    translateToTemp(item3, 700, false, 800)
                    translateToTemp(item2, 300, true, 1200)
                }
            }
        )
    }


    /**
     * Открывает настройки доступа к уведомлениям.
     */
    private fun openNotificationSettings() {
        // NEW_TASK is required because the start goes through the application context rather than
        // this activity.
        val settingsIntent = Intent(SettingsHelper.NOTIFICATION_LISTENER_ACTION).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            // Any exception, for example no screen handling the action, is swallowed, and the hint
            // screen is still scheduled below.
            App.context.startActivity(settingsIntent)
        } catch (e: Exception) {
            // Ошибка запуска экрана настроек игнорируется
        }
        // Через 500 мс открывается экран подсказки
        GlobalScope.launch(Dispatchers.Main) {
            // The delay runs on the main dispatcher, so the hint starts after the settings screen
            // has been launched.
            delay(500)
            val hintIntent = Intent(App.context, NotifiPermissionActivity::class.java)
            hintIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(hintIntent)
        }
    }

    /**
     * Запускает анимацию сдвига элемента в "ячейку" временного списка.
     */
    private fun translateToTemp(view: View, duration: Long, lastAnim: Boolean, delay: Long) {
        // Смещение по вертикали до позиции временного элемента
        val deltaY = itemTemp.y - view.y

        // y includes translation and is in parent coordinates. For example, itemTemp.y 600 and
        // view.y 400 give a 200 px downward slide. fillAfter holds the view at the target until
        // the end listener hides it.
        val anim = TranslateAnimation(0f, 0f, 0f, deltaY).apply {
            this.duration = duration
            interpolator = AccelerateInterpolator()
            fillAfter = true
            setAnimationListener(TranslateEndListener(view, lastAnim, this@NotifiGuideActivity))
            startOffset = delay
        }
        view.startAnimation(anim)
    }

    /**
     * Запускает анимацию появления элемента "точечки".
     */
    private fun scaleIn(view: View, duration: Long, lastAnim: Boolean, delay: Long = 0L) {
        // Kept hidden until CounterUpdateListener.onAnimationStart makes it visible, so it does
        // not show at full size during startOffset.
        view.visibility = View.INVISIBLE
        val anim = ScaleAnimation(
            0f, 1f, 0f, 1f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            fillAfter = true
            // Argument order here is view, activity, isLast, unlike TranslateEndListener.
            setAnimationListener(CounterUpdateListener(view, this@NotifiGuideActivity, lastAnim))
            startOffset = delay
        }
        view.startAnimation(anim)
    }

    /**
     * Запускает эффект "пульсации" для первого элемента списка.
     */
    private fun animateScale(up: Boolean) {
        val scale = if (up) {
            // Scales about the view's centre up to 1.3 times its size, or back down from it.
            ScaleAnimation(1f, 1.3f, 1f, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
        } else {
            ScaleAnimation(1.3f, 1f, 1.3f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
        }.apply {
            duration = 200
            interpolator = AccelerateInterpolator()
            // The up phase's end starts the down phase, and the down phase starts nothing, so the
            // pulse plays once for 200 ms plus 200 ms.
            setAnimationListener(ScaleEndListener(up, this@NotifiGuideActivity))
        }
        item1.startAnimation(scale)
    }

    // --- Вспомогательные классы для обработки событий завершения анимаций ---

    private class TranslateEndListener(private val view: View, private val isLast: Boolean, private val activity: NotifiGuideActivity) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        /**
         * GONE together with clearAnimation drops the filled translation. For the last item, the
         * circles start 0, 300 and 600 ms later and each takes 200 ms, so circle3 finishes 800 ms
         * after item2.
         */
        override fun onAnimationEnd(animation: Animation?) {
            view.visibility = View.GONE
            view.clearAnimation()
            if (isLast) {
                activity.scaleIn(activity.circle1, 200, false)
                activity.scaleIn(activity.circle2, 200, false, 300)
                activity.scaleIn(activity.circle3, 200, true, 600)
            }
        }
        override fun onAnimationRepeat(animation: Animation?) {}
    }

    private class CounterUpdateListener(private val view: View, private val activity: NotifiGuideActivity, private val isLast: Boolean) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            // Shows the circle only once its scale has begun.
            view.visibility = View.VISIBLE
        }
        @SuppressLint("StringFormatMatches")
        override fun onAnimationEnd(animation: Animation?) {
            view.clearAnimation()
            // Pre-increment makes the three circles display 1, 2 and 3. The formatted resource
            // string is parsed as HTML.
            activity.tvEg.text = Html.fromHtml(activity.getString(R.string.notifi_eg_text, (++activity.counter).toString()))
            // circle3 ends last (600 ms plus 200 ms), so it starts the pulse.
            if (isLast) {
                activity.animateScale(true)
            }
        }
        override fun onAnimationRepeat(animation: Animation?) {}
    }

    private class ScaleEndListener(private val isUp: Boolean, private val activity: NotifiGuideActivity) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) {
            // Only the up phase chains onward, which ends the animation sequence.
            if (isUp) {
                activity.animateScale(false)
            }
        }
        override fun onAnimationRepeat(animation: Animation?) {}
    }
}
