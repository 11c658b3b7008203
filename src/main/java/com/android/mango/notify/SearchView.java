/*
 * Search bar built from an inflated layout, with an edit box, a clear button and a search icon.
 * Keyboard search actions and text edits are passed to a SearchViewListener. The listener and the
 * host activity are only known after setActivity runs. The two-argument constructor wires up all
 * views and handlers, and keyboard hiding and the length toast both rely on the activity it
 * stores.
 */
package com.android.mango.notify;

import app.widget.toast.ToastUtils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.enjoy.wifi.king.R;

/**
 * @remarks: 自定义搜索栏
 */

public class SearchView extends RelativeLayout {

    /**
     * Hidden with GONE at first, then set VISIBLE or INVISIBLE by the text watcher, so once text
     * has been typed it keeps its space in the layout.
     */
    public LinearLayout rightButton;//取消按钮容器
    public LinearLayout leftButton;
    public EditText editText;
    public ImageView searchButton;
    /**
     * Assigned only in setActivity, so every callback checks it for null first.
     */
    public SearchViewListener listener;
    /**
     * Assigned only in the two-argument constructor; used to get the input method service and the
     * max-length message.
     */
    public Context context;
    /**
     * Gives hideKeyboard its window and focused view, and is the context for the max-length toast.
     */
    public AppCompatActivity activity;

    public SearchView(Context context) {
        super(context);
    }

    //依附于Activity
    public void setActivity(AppCompatActivity act) {
        // A listener that is already set stays in place when act does not implement the interface,
        // and onAttached is then called on it again.
        activity = act;
        if (activity instanceof SearchViewListener) {
            listener = (SearchViewListener) activity;
        }
        if (listener != null) {
            //依附完成回调
            listener.onAttached();
        }
    }

    /**
     * Compares the whole softInputMode, which also holds adjust flags, so it matches HIDDEN only
     * when no adjust flag is set; the window token comes from the focused view, so nothing is
     * hidden without focus.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Relies on editText, which only the two-argument constructor assigns.
     */
    public void setHint(String hint){
        editText.setHint(hint);
    }

    /**
     * Inflates with attachToRoot false, then adds the result itself, so the layout root becomes
     * the single child of this RelativeLayout.
     */
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View mRootView = LayoutInflater.from(context).inflate(R.layout.custom_search_view, this, false);
        this.addView(mRootView);
        rightButton = (LinearLayout) mRootView.findViewById(R.id.right_btn);
        leftButton = (LinearLayout) mRootView.findViewById(R.id.left_btn);
        searchButton = (ImageView) mRootView.findViewById(R.id.search_btn);
        editText = (EditText) mRootView.findViewById(R.id.edit_search);
        searchButton.setImageResource(R.mipmap.ic_appmanager_clear);
        rightButton.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
        leftButton.setVisibility(VISIBLE);
        // Listener is always null here because setActivity can only run after construction, and
        // setActivity calls it instead.
        if (listener != null) {
            //依附完成回调
            listener.onAttached();
        }

        //取消按钮点击事件
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires onTextChanged with length 0, which hides this button and reports
                // "" to the listener.
                editText.setText("");
            }
        });



        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Other IME actions are ignored; returning false leaves the action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    if (listener != null) {
                        // Only the submitted text is trimmed, so " wifi " arrives as "wifi", while
                        // onQueryTextChange gets the untrimmed text.
                        listener.onQueryTextSubmit(v.getText().toString().trim());
                    }
                }
                return false;
            }
        });

        //搜索框文本变化监听
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    rightButton.setVisibility(VISIBLE);
                } else {
                    rightButton.setVisibility(INVISIBLE);
                }
                // The whole text counts, typed or pasted: past 20 characters the toast shows and
                // what was just put in is taken out again, which tells the listener of the text left.
                if(charSequence.length() <=20){
                    if (listener != null) {
                        listener.onQueryTextChange(charSequence.toString());
                    }
                }else{
                    ToastUtils.makeText(activity,context.getString(R.string.search_max_length)).show();
                    editText.getText().delete(start, start + count);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The host activity implements this; setActivity finds it with an instanceof check.
     */
    public interface SearchViewListener {
        //搜索view依附完成
        void onAttached();

        //文本内容变化
        void onQueryTextChange(String newText);

        //搜索
        void onQueryTextSubmit(String text);
    }
}
