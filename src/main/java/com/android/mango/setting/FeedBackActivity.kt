/*
 * Collects user feedback on one screen: a feedback type chosen from three toggle buttons, attached
 * images picked through the system content picker, and a text body whose trimmed length must be 10
 * to 200 characters. Every control's click goes to one onClick, which dispatches on view id.
 * Picked image URIs build up in selectedPics, and refreshPicViews redraws the three thumbnail
 * slots from that list after each add or delete. Thumbnail and delete views carry their slot index
 * as a tag, which onClick uses to index into selectedPics. submitFeedback checks the text and
 * reports the outcome by toast.
 */
package com.android.mango.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.ui.BaseActivity
import app.system.helper.ColorCompat
import com.android.mango.R
import com.android.mango.base.App
import com.enjoy.wifi.king.R as AppR
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.widget.toast.ToastUtils

class FeedBackActivity : BaseActivity(), View.OnClickListener {

    /**
     * Matched in onActivityResult so that only results started by pickImage are handled.
     */
    private val pickRequestCode = 100
    /**
     * URIs in the order they were picked; element i is shown in slot i+1, so the views always
     * follow this list rather than holding state of their own.
     */
    private val selectedPics: ArrayList<Uri> = ArrayList()
    /**
     * The three type buttons act as a single-choice group: onClick walks this list to mark the
     * tapped one selected and the other two unselected.
     */
    private val typeButtonIds: List<Int> = listOf(AppR.id.btn_select_func, AppR.id.btn_select_advice, AppR.id.btn_select_other)

    /**
     * Debounce flag: pickImage clears it and a coroutine sets it back after one second.
     */
    private var canPick = true

    private fun initViews() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        //选择反馈类型
        findViewById<ImageView>(R.id.btn_select_func).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_select_advice).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_select_other).setOnClickListener(this)
        //查看大图
        findViewById<ConstraintLayout>(R.id.view_big_img).setOnClickListener(this)
        //选择图片
        findViewById<LinearLayout>(R.id.btn_select_pic).setOnClickListener(this)
        //已选择图片及其删除按钮，tag 为图片序号
        findViewById<ImageView>(R.id.img_content_1).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_delete_pic_1).setOnClickListener(this)
        // Tag 0 ties both slot-1 views to selectedPics[0]; onClick reads it back with
        // toString().toInt().
        findViewById<ImageView>(R.id.img_content_1).tag = 0
        findViewById<ImageView>(R.id.btn_delete_pic_1).tag = 0
        findViewById<ImageView>(R.id.img_content_2).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_delete_pic_2).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_content_2).tag = 1
        findViewById<ImageView>(R.id.btn_delete_pic_2).tag = 1
        findViewById<ImageView>(R.id.img_content_3).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_delete_pic_3).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_content_3).tag = 2
        findViewById<ImageView>(R.id.btn_delete_pic_3).tag = 2

        //提交
        findViewById<TextView>(R.id.btn_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_add_pic).setOnClickListener(this)

        findViewById<EditText>(R.id.edit_content).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // The counter shows the trimmed length, so "  hello  " gives "5/200". Above 200 the
            // submit text turns grey and the counter red; below 10 both are grey; from 10 to 200
            // inclusive submit turns white. For example, 201 characters gives a red counter.
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString().trim()
                findViewById<TextView>(R.id.tv_word_count).text = "${text.length}/200"
                if (text.length > 200) {
                    findViewById<TextView>(R.id.btn_submit).setTextColor(ColorCompat.INSTANCE.getColor(this@FeedBackActivity, AppR.color.color_999999))
                    findViewById<TextView>(R.id.tv_word_count).setTextColor(ColorCompat.INSTANCE.getColor(this@FeedBackActivity, AppR.color.color_cf4a2f))
                } else if (text.length < 10) {
                    findViewById<TextView>(R.id.btn_submit).setTextColor(ColorCompat.INSTANCE.getColor(this@FeedBackActivity, AppR.color.color_999999))
                    findViewById<TextView>(R.id.tv_word_count).setTextColor(ColorCompat.INSTANCE.getColor(this@FeedBackActivity, AppR.color.color_999999))
                } else {
                    findViewById<TextView>(R.id.btn_submit).setTextColor(ColorCompat.INSTANCE.getColor(this@FeedBackActivity, AppR.color.white))
                    findViewById<TextView>(R.id.tv_word_count).setTextColor(ColorCompat.INSTANCE.getColor(this@FeedBackActivity, AppR.color.color_999999))
                }
            }
        })
    }

    private fun showBigImage(imageUri: Uri) {
        findViewById<ConstraintLayout>(R.id.view_big_img).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_big).setImageURI(imageUri)
    }

    /**
     * Shows as many slot layouts as there are pictures and rebinds each visible slot's image from
     * the list. The add button is hidden only at exactly three. Any other size matches no branch,
     * so the views stay as they were.
     */
    private fun refreshPicViews() {
        when (selectedPics.size) {
            0 -> {
                findViewById<ConstraintLayout>(R.id.layout_pic_1).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.layout_pic_2).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.layout_pic_3).visibility = View.GONE
                findViewById<ImageView>(R.id.img_add_pic).visibility = View.VISIBLE
            }

            1 -> {
                findViewById<ConstraintLayout>(R.id.layout_pic_1).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_pic_2).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.layout_pic_3).visibility = View.GONE
                findViewById<ImageView>(R.id.img_add_pic).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_content_1).setImageURI(selectedPics[0])
            }

            2 -> {
                findViewById<ConstraintLayout>(R.id.layout_pic_1).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_pic_2).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_pic_3).visibility = View.GONE
                findViewById<ImageView>(R.id.img_add_pic).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_content_1).setImageURI(selectedPics[0])
                findViewById<ImageView>(R.id.img_content_2).setImageURI(selectedPics[1])
            }

            3 -> {
                findViewById<ConstraintLayout>(R.id.layout_pic_1).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_pic_2).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_pic_3).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_add_pic).visibility = View.GONE
                findViewById<ImageView>(R.id.img_content_1).setImageURI(selectedPics[0])
                findViewById<ImageView>(R.id.img_content_2).setImageURI(selectedPics[1])
                findViewById<ImageView>(R.id.img_content_3).setImageURI(selectedPics[2])
            }
        }
    }

    private fun pickImage() {
        // A second tap within one second returns here without opening another picker.
        if (!canPick) return
        canPick = false
        // Re-enable picking after one second to ignore repeated taps
        GlobalScope.launch(Dispatchers.Main) {
            delay(1000L)
            canPick = true
        }

        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, pickRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks, other request codes and results with no URI are ignored, so the list
        // only grows by real selections.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            val imageUri = data?.data
            if (imageUri != null) {
                selectedPics.add(imageUri)
                refreshPicViews()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            AppR.id.btn_back -> {
                onBackPressed()
            }
            AppR.id.btn_select_func, AppR.id.btn_select_advice, AppR.id.btn_select_other -> {
                typeButtonIds.forEach {
                    // v is the tapped button, so exactly one of the three ids gets the selected
                    // icon.
                    if (v?.id == it) {
                        findViewById<ImageView>(it).setImageResource(AppR.mipmap.icon_selected)
                    } else {
                        findViewById<ImageView>(it).setImageResource(AppR.mipmap.icon_unselect)
                    }
                }
            }
            AppR.id.btn_select_pic, AppR.id.img_add_pic -> {
                pickImage()
            }
            AppR.id.img_content_1, AppR.id.img_content_2, AppR.id.img_content_3 -> {
                // The tag gives the list index. For example, tapping slot 2 (tag 1) enlarges
                // selectedPics[1].
                val index = v.tag.toString().toInt()
                val pic = selectedPics[index]
                showBigImage(pic)
            }
            AppR.id.btn_delete_pic_1, AppR.id.btn_delete_pic_2, AppR.id.btn_delete_pic_3 -> {
                // Removing shifts later pictures down one index. With three pictures, deleting
                // slot 1 (tag 0) moves the former second picture into slot 1, and the refresh then
                // shows two slots.
                val index = v.tag.toString().toInt()
                selectedPics.removeAt(index)
                refreshPicViews()
            }
            AppR.id.view_big_img -> {
                // A tap anywhere on the enlarged-image overlay hides it again.
                findViewById<ConstraintLayout>(R.id.view_big_img).visibility = View.GONE
            }
            AppR.id.btn_submit -> {
                submitFeedback()
            }
        }
    }

    override fun getLayoutId(): Int {
        return AppR.layout.activity_feed_back
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    /**
     * Checks in order: empty, longer than 200, shorter than 10, and only then shows the success
     * toast. Because the empty check comes first, a blank entry gets its own message rather than
     * the too-short one. For example, a 5-character entry gets the too-short hint. The limits
     * match those used to colour the counter in initViews.
     */
    private fun submitFeedback() {
        val content = findViewById<EditText>(R.id.edit_content).text.toString().trim()
        if (content.isEmpty()) {
            ToastUtils.makeText(App.context, getString(AppR.string.empty_feedback_hint)).show()
            return
        }
        if (content.length > 200) {
            ToastUtils.makeText(App.context, getString(AppR.string.input_content_too_long)).show()
            return
        }
        if (content.length < 10) {
            ToastUtils.makeText(App.context, getString(AppR.string.input_content_too_short)).show()
            return
        }
        ToastUtils.makeText(App.context, getString(AppR.string.feedback_success_hint)).show()
    }
}
