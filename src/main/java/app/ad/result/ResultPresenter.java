/*
 * Builds the text and the follow-up recommendation shown on the result screen after a feature
 * finishes, and passes them to an AdResultView. handleIntent reads the intent's "type", "value"
 * and "desc" extras, records the type as used with a timestamp in ResetConfigStore, then shows a
 * headline and subline and logs a page view. showResult then reads the same store to skip used
 * categories and offers a banner for the first category still unused. For the recommendation to
 * skip the feature just finished, handleIntent must run before showResult. parseTypes passes the
 * "type" extra to AdResultUtil to get a list of types.
 */
package app.ad.result;

import app.prefs.PureModeStore;
import app.prefs.ResetConfigStore;
import app.feature.core.config.CategoryLists;
import app.feature.core.umeng.UmengEventManager;
import app.base.ui.BasePresenter;
import app.system.helper.FormatUtils;

import android.content.Intent;

import com.android.mango.base.App;
import com.android.mango.ui.activity.AceBoostActivity;
import com.android.mango.ui.activity.NetSafeActivity;
import com.android.mango.ui.activity.NetSpeedTestActivity;
import com.android.mango.ui.activity.PhoneCoolActivity;
import com.android.mango.ui.activity.device.AceDeviceActivity;
import com.android.mango.ui.fragment.tall.antivirus.DuckVirusActivity;
import com.android.mango.ui.fragment.tall.funct.DuckBatteryActivity;
import com.android.mango.ui.fragment.tall.funct.DuckRunActivity;
import com.android.mango.ui.fragment.tall.funct.DuckSeeActivity;
import com.android.mango.ui.fragment.tall.funct.SweepYouActivity;
import com.android.mango.ui.fragment.tall.music.ui.MusicSweepActivity;
import com.android.mango.ui.fragment.tall.wchat.ui.WxSweepActivity;
import com.android.mango.ui.result.ResultActivity;
import com.enjoy.wifi.king.R;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.random.Random;

import org.jetbrains.annotations.NotNull;

import static app.util.HtmlUtilKt.toSpanned;

/**
 * Presenter for the result screen. It holds no state of its own besides the view, and every output
 * goes through the view's callbacks onResultAdShow and showResultText.
 */
public final class ResultPresenter extends BasePresenter<AdResultView> {
    /**
     * The same callback given to the base class, kept here as an AdResultView so the presenter can
     * call its result-screen methods directly.
     */
    @NotNull
    public final AdResultView view;

    public ResultPresenter(@NotNull AdResultView callback) {
        super(callback);
        this.view = callback;
    }

    /**
     * 取第一个尚未使用的功能类目，在结果页展示推荐条
     */
    public final void showResult(@NotNull ResultActivity activity, @NotNull Intent mIntent) {
        ArrayList<String> types;

        // In pure mode only the categories that need no network are offered. In both modes, any
        // category that ResetConfigStore reports as used is dropped, keeping the list order. For
        // example, if the list is [network, security, cool] and network has been used, then types
        // becomes [security, cool] and the security banner is shown.
        if (PureModeStore.instance.isPureMode()) {
            types = new ArrayList<>(CollectionsKt.filter(CategoryLists.instance.getCategoriesWithoutNetwork(),
                    it -> !ResetConfigStore.instance.isUsed(it)));
        } else {
            types = new ArrayList<>(CollectionsKt.filter(CategoryLists.instance.getAllCategories(),
                    it -> !ResetConfigStore.instance.isUsed(it)));
        }

        // With every category used there is nothing to recommend, so the view is told to hide the
        // banner, using placeholder values and a null intent.
        if (types.size() == 0) {
            view.onResultAdShow(false, 0, "", "", "", null);
            return;
        }

        // 只处理所有类目队列的第一条
        switch (types.get(0)) {
            // Each case follows the same pattern. It builds an intent for that feature's activity,
            // tags it with page_source "result", and passes an icon, title, subtitle, button label
            // and the intent to the view with show set to true.
            case "network": {
                Intent toIntent = new Intent(activity, AceBoostActivity.class);
                toIntent.putExtra("page_source", "result");
                view.onResultAdShow(true, R.mipmap.ic_result_speed,
                        "当前网速较慢",
                        "点击提升当前网速", "立即加速",
                        toIntent);
                break;
            }
            case "security": {
                Intent toIntent = new Intent(activity, NetSafeActivity.class);
                toIntent.putExtra("page_source", "result");
                view.onResultAdShow(true, R.mipmap.ic_result_safe,
                        "网络有潜在风险",
                        "建议立即查杀", "立即查杀",
                        toIntent);
                break;
            }
            case "cool": {
                Intent toIntent = new Intent(activity, PhoneCoolActivity.class);
                toIntent.putExtra("page_source", "result");
                view.onResultAdShow(true, R.mipmap.ic_result_cool,
                        "手机待降温",
                        "CPU运行占用过高", "立即降温",
                        toIntent);
                break;
            }
            case "speedtest": {
                Intent toIntent = new Intent(activity, NetSpeedTestActivity.class);
                toIntent.putExtra("page_source", "result");
                view.onResultAdShow(true, R.mipmap.ic_result_test,
                        "网速检测",
                        "当前网速检测", "一键检测",
                        toIntent);
                break;
            }
            case "device": {
                Intent toIntent = new Intent(activity, AceDeviceActivity.class);
                toIntent.putExtra("page_source", "result");
                view.onResultAdShow(true, R.mipmap.ic_result_check,
                        "蹭网检测",
                        "检测网络可疑设备", "立即检测",
                        toIntent);
                break;
            }
            case "clean": {
                Intent toIntent = new Intent(activity, SweepYouActivity.class);
                toIntent.putExtra("page_source", "result");
                view.onResultAdShow(true, R.mipmap.ic_results_junk,
                        "垃圾清理",
                        "查看手机可清理垃圾", "立即查看",
                        toIntent);
                break;
            }
            case "speed": {
                Intent toIntent = new Intent(activity, DuckRunActivity.class);
                toIntent.putExtra("page_source", "result");
                view.onResultAdShow(true, R.mipmap.ic_results_speed,
                        "手机加速",
                        "一键优化手机速度", "立即加速",
                        toIntent);
                break;
            }
            case "battery": {
                Intent toIntent = new Intent(activity, DuckBatteryActivity.class);
                toIntent.putExtra("page_source", "result");
                view.onResultAdShow(true, R.mipmap.ic_results_battery,
                        "电池优化",
                        "优化电池状态一键省电", "立即优化",
                        toIntent);
                break;
            }
            case "virus": {
                Intent toIntent = new Intent(activity, DuckVirusActivity.class);
                toIntent.putExtra("page_source", "result");
                view.onResultAdShow(true, R.mipmap.ic_results_virus,
                        "手机杀毒",
                        "当前可能存在病毒风险", "立即杀毒",
                        toIntent);
                break;
            }
            case "wechat": {
                Intent toIntent = new Intent(activity, WxSweepActivity.class);
                toIntent.putExtra("page_source", "result");
                view.onResultAdShow(true, R.mipmap.ic_results_wechat,
                        "微信专清",
                        "一键解决微信垃圾问题", "立即解决",
                        toIntent);
                break;
            }
            case "video": {
                Intent toIntent = new Intent(activity, MusicSweepActivity.class);
                toIntent.putExtra("page_source", "result");
                view.onResultAdShow(true, R.mipmap.ic_results_video,
                        "视频专清",
                        "查看清理短视频占用内存", "立即行动",
                        toIntent);
                break;
            }
            case "camera": {
                Intent toIntent = new Intent(activity, DuckSeeActivity.class);
                toIntent.putExtra("page_source", "result");
                view.onResultAdShow(true, R.mipmap.ic_results_camera,
                        "摄像头检测",
                        "当前网络可能存在可疑摄像头", "立即检测",
                        toIntent);
                break;
            }
            // A first category with no matching case produces no view call at all. The banner is
            // neither shown nor hidden, and the method does not try the next category in the list.
            default:
                break;
        }
    }

    /**
     * 根据intent传递的type进行结果页展示
     */
    public final void handleIntent(@NotNull Intent mIntent) {
        String desc;

        // A missing "value" extra becomes -1, not 0. So for the types that test value == 0, a
        // missing value takes the non-zero branch. For example, "speed" with no value shows the
        // memory-optimized text.
        long value = mIntent.getLongExtra("value", -1);

        desc = mIntent.getStringExtra("desc");

        // A null "desc" is replaced with an empty string, so the battery case below never passes
        // null to toSpanned.
        if (desc == null) {
            desc = "";
        }

        String type;
        type = mIntent.getStringExtra("type");
        // Marking the type as used here is what removes it from the list in showResult. This
        // happens for any non-null type, including ones the switch below does not handle.
        if (type != null) {
            ResetConfigStore.instance.setUsed(type, true);
        }

        type = mIntent.getStringExtra("type");
        if (type != null) {
            // Stores the current time in milliseconds for this type, next to the used flag. Like
            // that flag, it is written before any display logic runs.
            ResetConfigStore.instance.setTime(type, System.currentTimeMillis());
        }

        type = mIntent.getStringExtra("type");

        // With no type, nothing is recorded and nothing is shown.
        if (type == null) {
            return;
        }

        // Each case shows a title, a headline and a subline through showResultText, and logs a
        // page view named after the type with a "_result" suffix. A type with no case shows and
        // logs nothing, although it was already marked used above.
        switch (type) {
            case "speed":
                // A value of 0 means nothing needed optimizing, so a "best already" message is
                // shown instead of a result.
                if (value == 0) {
                    view.showResultText("手机加速",
                            toSpanned("手机速度已达最优"),
                            toSpanned("快去体验更多功能"));
                } else {
                    view.showResultText("手机加速", toSpanned("内存已优化"),
                            toSpanned("手机快如飞"));
                }

                UmengEventManager.instance.
                        trackPageView("speed_result", "speed");

                break;
            case "network": {
                UmengEventManager.instance.trackPageView("network_result", "network");
                if (value == 0) {
                    view.showResultText("一键加速",
                            toSpanned(App.Companion.getContext().getString(R.string.result_speed_b_title)),
                            toSpanned(App.Companion.getContext().getString(R.string.result_speed_b_desc)));
                } else {
                    // The value is passed as a format argument with a percent sign added. For
                    // example, 35 becomes "35%" in the result_speed_a_title string.
                    view.showResultText("一键加速",
                            toSpanned(App.Companion.getContext().getString(R.string.result_speed_a_title,
                                    value + "%")),
                            toSpanned(App.Companion.getContext().getString(R.string.result_speed_a_desc)));
                }
                break;
            }
            case "clean":
                if (value == 0) {
                    view.showResultText("垃圾清理",
                            toSpanned("手机很干净"),
                            toSpanned("快去体验更多功能"));
                } else {
                    // The non-zero value is formatted as a size by FormatUtils and shown with a
                    // "cleaned" suffix.
                    String sizeString = FormatUtils.INSTANCE.formatSize(value);
                    view.showResultText("垃圾清理",
                            toSpanned(sizeString + "已清理"),
                            toSpanned("每天清理2次，释放手机空间"));
                }

                UmengEventManager.instance.trackPageView("clean_result", "clean");
                break;
            case "cool":
                UmengEventManager.instance.trackPageView("cool_result", "cool");
                if (value == 0) {
                    view.showResultText("手机降温",
                            toSpanned(App.Companion.getContext().getString(R.string.result_cool_b_title)),
                            toSpanned(App.Companion.getContext().getString(R.string.result_cool_b_desc)));
                } else {
                    // Here the value fills the description string instead of the title, and is
                    // passed as its decimal string, such as "5".
                    view.showResultText("手机降温",
                            toSpanned(App.Companion.getContext().getString(R.string.result_cool_a_title)),
                            toSpanned(App.Companion.getContext().getString(R.string.result_cool_a_desc,
                                    String.valueOf(value))));
                }
                break;
            case "security":
                UmengEventManager.instance.
                        trackPageView("security_result", "security");

                view.showResultText("网络安全",
                        toSpanned(App.Companion.getContext().getString(R.string.result_safe_title)),
                        toSpanned(App.Companion.getContext().getString(R.string.result_safe_desc)));
                break;
            case "wechat": {
                // Unlike clean, there is no zero check. The value is always formatted as a size,
                // including 0 or the -1 default.
                String sizeString = FormatUtils.INSTANCE.formatSize(value);
                view.showResultText("微信清理",
                        toSpanned(sizeString + "已清理"),
                        toSpanned("定期清理手机更流畅"));

                UmengEventManager.instance.
                        trackPageView("wechat_result", "wechat");
                break;
            }
            case "battery":
                if (value == 0) {
                    view.showResultText("电池优化",
                            toSpanned("省电保护中"),
                            toSpanned("手机已处于最佳状态"));
                } else {
                    // Only the battery case uses the intent's "desc" extra, and only in the
                    // non-zero branch.
                    view.showResultText("电池优化",
                            toSpanned("电池状态已优化"),
                            toSpanned(desc));
                }

                UmengEventManager.instance.
                        trackPageView("battery_result", "battery");

                break;
            case "device": {
                UmengEventManager.instance.
                        trackPageView("device_result", "device");

                // The value is shown as a count with the "台" suffix. For example, 3 becomes "3台"
                // in result_device_title.
                view.showResultText("蹭网检查",
                        toSpanned(App.Companion.getContext().getString(R.string.result_device_title, value + "台")),
                        toSpanned(App.Companion.getContext().getString(R.string.result_device_desc)));
                break;
            }
            case "speedtest": {
                UmengEventManager.instance.trackPageView("speedtest_result", "speedtest");

                view.showResultText("网络测试",
                        toSpanned(App.Companion.getContext().getString(R.string.result_test_title)),
                        toSpanned(App.Companion.getContext().getString(R.string.result_test_desc)));
                break;
            }
            case "virus":
                // The virus, video, camera and notify_clean cases ignore value and always show
                // fixed text.
                view.showResultText("病毒查杀",
                        toSpanned("手机保护中"),
                        toSpanned("手机已处于安全状态"));
                UmengEventManager.instance.
                        trackPageView("virus_result", "virus");
                break;
            case "video":
                view.showResultText("短视频清理",
                        toSpanned("视频垃圾已清理"),
                        toSpanned("视频垃圾也会占用手机内存"));
                UmengEventManager.instance.
                        trackPageView("video_result", "video");
                break;
            case "camera":
                view.showResultText("摄像头检测",
                        toSpanned("网络环境已检测"),
                        toSpanned("当前网络未发现摄像头"));
                UmengEventManager.instance.
                        trackPageView("camera_result", "camera");
                break;
            case "notify_clean":
                view.showResultText("通知栏清理",
                        toSpanned("通知栏已清理"),
                        toSpanned("已为您清除了无用通知"));
                UmengEventManager.instance.
                        trackPageView("notify_clean_result", "notify_clean");
                break;
            case "freeconnect":
                UmengEventManager.instance.
                        trackPageView("freeconnect_result", "freeconnect");

                // For this type, 0 means the connection succeeded. Any other value is a failure,
                // and each call picks one of two failure sublines at random with nextBoolean, so
                // the same intent can show different text.
                if (value == 0) {
                    view.showResultText("免费连接",
                            toSpanned("连接成功"),
                            toSpanned("WIFI已连接"));
                } else {
                    view.showResultText("免费连接",
                            toSpanned("连接失败"),
                            Random.Default.nextBoolean() ? toSpanned("当前热点设置已更改") : toSpanned("连接超时，请稍后再试"));
                }

                break;

        }
    }

    @NotNull
    public final ArrayList<String> parseTypes(@NotNull Intent mIntent) {
        // A missing "type" extra becomes an empty string, so getBackList always gets a non-null
        // string. A new AdResultUtil is created on every call, and its list is returned as is.
        String retainStr = mIntent.getStringExtra("type");

        if (retainStr == null) {
            retainStr = "";
        }

        return new AdResultUtil().getBackList(retainStr);
    }
}
