/*
 * Shows a finger-guide toast again every 2.8 seconds until it has been shown five times. The
 * toast, the pending task, the count and a main-looper handler are static and shared. showGuide
 * posts a RepeatTask that calls back into it, so the loop keeps going, and dismiss resets all of
 * this state.
 */
package app.guide.toast;

import app.system.helper.DensityUtils;
import app.system.helper.RomDetector;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.enjoy.wifi.king.R;

public class GuideToast {
    public static Toast toast;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static class RepeatTask implements Runnable {
        public final Context context;
        public RepeatTask(Context context) {
            this.context = context;
        }
        @Override
        public void run() {
            repeat(context);
        }
    }
    public static Runnable repeatTask;

    public static int showCount = 0;

    /**
     * 是否为需要将引导显示在右上角的机型
     */
    public static boolean isNotchScreen() {
        // Returns true on MIUI with API 27 or 28, or on any Samsung or OnePlus device, as
        // RomDetector reports.
        int sdkInt = Build.VERSION.SDK_INT;
        RomDetector rm = RomDetector.INSTANCE;
        return (rm.isMiui() && (sdkInt == Build.VERSION_CODES.P || sdkInt == Build.VERSION_CODES.O_MR1) || rm.isSamsung() || rm.isOnePlus());
    }

    public static void repeat(Context context) {
        showGuide(context);
    }

    public static void showGuide(Context context) {
        // 每隔2.8秒重新显示一次，显示满5次后停止
        if (showCount >= 5) {
            dismiss(context);
            return;
        }
        repeatTask = new RepeatTask(context);
        handler.postDelayed(repeatTask, 2800);
        // Cancelling the previous toast keeps only one on screen at a time.
        if (toast != null) toast.cancel();
        toast = new Toast(context);
        View root = LayoutInflater.from(context).inflate(R.layout.layout_toast_finger_guide, null);
        LottieAnimationView fingerView = root.findViewById(R.id.lottie_finger_guide);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fingerView.getLayoutParams();
        if (isNotchScreen()) {
            toast.setGravity(Gravity.END | Gravity.TOP, 0, 0);
            // Negative margins push the finger past the layout edge toward the screen corner.
            lp.topMargin = -DensityUtils.INSTANCE.dpToPx(context, 25f);
            lp.rightMargin = -DensityUtils.INSTANCE.dpToPx(context, 15f);
        } else {
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            lp.bottomMargin = -DensityUtils.INSTANCE.dpToPx(context, 35f);
        }
        fingerView.requestLayout();
        // The animation is started after its margins are set and before the view is attached to
        // the toast.
        fingerView.playAnimation();
        toast.setView(root);
        toast.show();
        showCount ++;
    }

    public static void dismiss(Context context) {
        // Resetting the count lets a later showGuide start a fresh cycle of five.
        showCount = 0;
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (repeatTask != null) {
            handler.removeCallbacks(repeatTask);
            repeatTask = null;
        }
    }
}
