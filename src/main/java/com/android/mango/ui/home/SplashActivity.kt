/*
 * Runs the launch screen as a queue of named steps: onCreate calls runNextStep, which takes the
 * next step and either shows the privacy consent panel or runs a two-second progress bar. Each
 * step hands control back to runNextStep when it finishes. The privacy step does this only from
 * the agree button, and the progress step does it from the animator's end callback. Once the queue
 * is empty, the activity opens MainActivity and finishes itself, while onPause and onResume hold
 * the progress animator so the sequence does not advance while the screen is hidden.
 */
package com.android.mango.ui.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import app.base.ui.BaseActivity
import app.feature.core.config.AppConfig
import app.lifecycle.DailyUsageReporter
import app.prefs.AppConfigStore
import app.prefs.PureModeStore
import app.system.helper.ColorCompat
import app.system.helper.StatusBarUtils
import app.system.helper.SystemUiHelper
import app.widget.toast.ToastUtils
import com.android.mango.setting.SimpleWebActivity
import com.enjoy.wifi.king.R
import com.google.android.material.checkbox.MaterialCheckBox
import com.android.mango.R as MangoR

class SplashActivity : BaseActivity() {
    val logTag = "SplashActivity--"

    /**
     * Steps run in list order, because runNextStep removes from the front, and the list is never
     * refilled.
     */
    private val splashSteps =
        ArrayList<String>(listOf("step_privacy_description", "step_splash_ad"))
    /**
     * Gets a step only once a later step replaces it in setCurrentStep, so the last step is never
     * added because no step follows it.
     */
    private val completedSteps = ArrayList<String>()
    private var currentStep = ""
    private var previousStep = ""
    /**
     * Kept so that onPause and onResume pause and continue the same animator; it stays null until
     * the progress step starts.
     */
    private var progressAnimator: ValueAnimator? = null
    private var adPending = false
    private var adShowing = false
    private var animatorRunning = false
    private var paused = false

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarMode(this, Color.parseColor("#F6FBFF"), true)
        SystemUiHelper.applyEdgeToEdge(this)

        AppConfigStore.instance.setAppLaunchMode(1)
        DailyUsageReporter.instance.checkDateChanged()
        runNextStep()
    }

    /**
     * Moves the current step into previousStep and records it as completed; the empty starting
     * value is skipped, so the first call records nothing.
     */
    private fun setCurrentStep(newStep: String) {
        previousStep = currentStep
        currentStep = newStep
        if (!TextUtils.isEmpty(previousStep)) {
            completedSteps.add(previousStep)
        }

        if (previousStep == "step_splash_ad") {
            adPending = false
            adShowing = false
        }
    }

    private fun animateProgress(duration: Long) {
        // Animates the bar's progress property from 0 to 1000 linearly; with the 2000 ms passed by
        // runNextStep, the bar reads 500 after one second.
        val animator = ObjectAnimator.ofInt(findViewById<ProgressBar>(MangoR.id.splash_progress_bar), "progress", 0, 1000)
        animator.apply {
            interpolator = LinearInterpolator()
            this.duration = duration

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                }

                // This callback advances the queue, so the next step or MainActivity comes only
                // after the full duration has run.
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    runNextStep()
                }
            })

            findViewById<Group>(MangoR.id.splash_progress_group).visibility = View.VISIBLE
            progressAnimator = this
            animatorRunning = true
            start()
        }
    }

    /**
     * Takes and runs one step; an empty queue means every step has been taken, so it opens
     * MainActivity instead.
     */
    private fun runNextStep() {
        if (splashSteps.isEmpty()) {
            openMainActivity()
            return
        }

        val step = splashSteps.removeAt(0)
        setCurrentStep(step)

        when (step) {
            "step_privacy_description" -> {
                // When no panel is needed, the step completes at once by recursing; otherwise the
                // queue waits until the agree button calls runNextStep.
                if (!shouldShowPrivacy()) {
                    runNextStep()
                }
            }

            "step_splash_ad" -> {
                animateProgress(2000)
            }
        }

    }

    /**
     * Returns true only after showing the panel, which happens only when privacy is not yet
     * accepted and the store reports a first start.
     */
    private fun shouldShowPrivacy(): Boolean {
        val configStore = AppConfigStore.instance
        if (configStore.isAcceptPrivacy()) {
            return false
        }

        if (!configStore.isAppFirstStart()) {
            return false
        }

        val pureModeStore = PureModeStore.instance
        return if (pureModeStore.isPureMode) {
            showPrivacyDialog()
            true
        } else {
            showPrivacyDialog()
            true
        }
    }

    private fun showPrivacyDialog() {
        // Inflated without a parent and attached at the end; the container is emptied first, so a
        // repeated call does not stack panels.
        val privacyView = LayoutInflater.from(this).inflate(R.layout.layout_privacy_explanation, null)
        val dialogContainer = findViewById<ViewGroup>(R.id.dialog_privacy_explanation)
        dialogContainer.removeAllViews()

        val hintTextView = privacyView.findViewById<TextView>(R.id.tv_privacy_hint)
        // LinkMovementMethod lets the ClickableSpans built by buildLinkText receive taps.
        hintTextView.movementMethod = LinkMovementMethod.getInstance()
        // The app name fills both format arguments of the hint string.
        val hintText = getString(R.string.text_privacy_hint, getString(R.string.app_name), getString(R.string.app_name))
        hintTextView.text = buildLinkText(hintText)

        val hintCheckTextView = privacyView.findViewById<TextView>(R.id.tv_privacy_hint_check)
        hintCheckTextView.movementMethod = LinkMovementMethod.getInstance()
        val hintCheckText = getString(R.string.privacy_check_hint)
        hintCheckTextView.text = buildLinkText(hintCheckText)

        privacyView.findViewById<TextView>(R.id.tv_welcome).text = getString(R.string.welcome_title)
        privacyView.findViewById<TextView>(R.id.tv_privacy_desc_text).text = getString(R.string.privacy_desc_text)

        val agreeButton = privacyView.findViewById<View>(R.id.btn_agree)
        val checkbox = privacyView.findViewById<MaterialCheckBox>(R.id.privacy_checkbox)
        // Starts unchecked, with the agree button dimmed to half alpha; the listener below keeps
        // the alpha matched to the box.
        checkbox.isChecked = false
        agreeButton.alpha = 0.5f

        checkbox.setOnCheckedChangeListener { _, isChecked ->
            agreeButton.alpha = if (isChecked) 1.0f else 0.5f
        }

        agreeButton.setOnClickListener {
            // Agreeing requires the box to be checked: it stores acceptance, hides the mask and
            // resumes the step queue, while an unchecked tap only shows a toast.
            if (checkbox.isChecked) {
                AppConfigStore.instance.setAcceptPrivacy(true)
                val maskView = findViewById<FrameLayout>(MangoR.id.privacy_mask)
                maskView.visibility = View.GONE
                runNextStep()
            } else {
                ToastUtils.makeText(this, getString(R.string.uncheck_privacy_hint)).show()
            }
        }

        // Quitting closes the activity without storing acceptance or advancing the queue.
        privacyView.findViewById<View>(R.id.btn_quit).setOnClickListener {
            finish()
        }

        privacyView.findViewById<View>(R.id.btn_stay).setOnClickListener {
            val contentPrivacy = privacyView.findViewById<View>(R.id.content_privacy)
            val contentPrivacyStay = privacyView.findViewById<View>(R.id.content_privacy_stay)
            contentPrivacy.visibility = View.VISIBLE
            contentPrivacyStay.visibility = View.GONE
        }

        // Disagree swaps the consent content for the stay content, and the stay button swaps it
        // back, so the user can still agree afterwards.
        privacyView.findViewById<View>(R.id.btn_disagree).setOnClickListener {
            val contentPrivacy = privacyView.findViewById<View>(R.id.content_privacy)
            val contentPrivacyStay = privacyView.findViewById<View>(R.id.content_privacy_stay)
            contentPrivacy.visibility = View.GONE
            contentPrivacyStay.visibility = View.VISIBLE
        }

        dialogContainer.addView(privacyView)
        dialogContainer.visibility = View.VISIBLE
    }

    /**
     * Links the first occurrence of each bracketed title in text to SimpleWebActivity, passing the
     * matching URL and title, and colours both titles. Each title must appear in text, since a
     * missing one makes indexOf return -1 as the span start.
     */
    private fun buildLinkText(text: String): SpannableString {
        val spannable = SpannableString(text)

        val userAgreement = "《用户协议》"
        val privacyPolicy = "《隐私政策》"

        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Intent(this@SplashActivity, SimpleWebActivity::class.java).also {
                    it.putExtra("url", AppConfig.instance.getTermOfUseUrl())
                    it.putExtra("title", getString(R.string.user_term))
                    startActivity(it)
                }
            }
        }, text.indexOf(userAgreement), text.indexOf(userAgreement) + userAgreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Intent(this@SplashActivity, SimpleWebActivity::class.java).also {
                    it.putExtra("url", AppConfig.instance.getPrivacyPolicyUrl())
                    it.putExtra("title", getString(R.string.privacy_policy))
                    startActivity(it)
                }
            }
        }, text.indexOf(privacyPolicy), text.indexOf(privacyPolicy) + privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannable.setSpan(ForegroundColorSpan(ColorCompat.INSTANCE.getColor(this, R.color.color_2A89FE)), text.indexOf(userAgreement), text.indexOf(userAgreement) + userAgreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannable.setSpan(ForegroundColorSpan(ColorCompat.INSTANCE.getColor(this, R.color.color_2A89FE)), text.indexOf(privacyPolicy), text.indexOf(privacyPolicy) + privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannable
    }

    private fun openMainActivity() {
        // Avoids starting MainActivity from an activity that is already destroyed, for example
        // when the animator's end callback arrives late.
        if (isDestroyed) return

        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onPause() {
        super.onPause()
        paused = true

        // Pausing keeps the progress animation from completing and opening MainActivity while the
        // screen is hidden.
        if (animatorRunning && progressAnimator != null) {
            progressAnimator!!.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        // Animator.resume has no effect unless the animator is paused, so this does nothing on the
        // first resume or before the progress step.
        progressAnimator?.resume()
    }

    companion object {
    }
}
