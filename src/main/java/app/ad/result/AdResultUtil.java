/*
 * Reads the cloud "ad_resultpage" JSON and works out which result-page ad keys may show for a
 * given function. getPreList and getBackList walk the keys of its "config" object. They keep those
 * whose names contain "pre_" or "banner", or "back_", and that checkAdAvailable then accepts. Both
 * return an empty list when the config string is empty, pure mode is on, or the JSON cannot be
 * parsed. The config is read once, in the constructor, so a new instance is needed to see a
 * changed value.
 */
package app.ad.result;

import app.feature.core.cloud.CloudConfig;
import app.prefs.AppConfigStore;
import app.prefs.PureModeStore;
import app.prefs.ResetConfigStore;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class AdResultUtil {

    @NotNull
    public final String tag;

    @NotNull
    public String configJson;

    /**
     * A missing config is stored as an empty string, so both list methods then return empty lists
     * instead of failing.
     */
    public AdResultUtil() {
        tag = "ResultUtil";
        String config = CloudConfig.instance.getConfig("ad_resultpage");
        if (config == null) {
            config = "";
        }
        configJson = config;
    }

    @NotNull
    public final ArrayList<String> getBackList(@NotNull String function) {
        Intrinsics.stringPlus("getBackList: ", function);
        if (!TextUtils.isEmpty(configJson) && !PureModeStore.instance.isPureMode()) {
            try {
                JSONObject config = new JSONObject(configJson).getJSONObject("config");
                Iterator<String> keys = config.keys();
                ArrayList<String> arrayList = new ArrayList<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // This is a case-sensitive substring test anywhere in the key, not a prefix
                    // check.
                    if (StringsKt.contains(key, "back_", false)) {
                        String available = checkAdAvailable(key, config, function);
                        if (!TextUtils.isEmpty(available)) {
                            arrayList.add(available);
                        }
                    }
                }
                Intrinsics.stringPlus("getBackList: ", arrayList);
                return arrayList;
            } catch (Exception e) {
                Intrinsics.stringPlus("getBackList: ", e.getMessage());
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }
    }

    @NotNull
    public final ArrayList<String> getPreList(@NotNull String function) {
        Intrinsics.stringPlus("getPreList: ", function);
        if (!TextUtils.isEmpty(configJson) && !PureModeStore.instance.isPureMode()) {
            try {
                JSONObject config = new JSONObject(configJson).getJSONObject("config");
                Iterator<String> keys = config.keys();
                ArrayList<String> arrayList = new ArrayList<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Intrinsics.stringPlus("getPreList: ", key);
                    // A key that matches both tests is still checked and added only once, because
                    // each key is visited once.
                    if (StringsKt.contains(key, "pre_", false) || StringsKt.contains(key, "banner", false)) {
                        String available = checkAdAvailable(key, config, function);
                        if (!TextUtils.isEmpty(available)) {
                            arrayList.add(available);
                        }
                    }
                }
                Intrinsics.stringPlus("getPreList: ", arrayList);
                return arrayList;
            } catch (Exception e) {
                Intrinsics.stringPlus("getPreList: ", e.getMessage());
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the key when every rule passes, otherwise an empty string. A value of 0 turns off
     * the "first", "nums" or "time" rule.
     */
    public final String checkAdAvailable(String key, JSONObject config, String function) {
        try {
            JSONObject entry = config.getJSONObject(key);
            String open = entry.getString("open");
            // Substring match: an "open" value of "a,b" enables the key for function "b".
            if (!StringsKt.contains(open, function, false)) {
                return "";
            }
            String message = "getAdType: " + key + " 配置了 " + function + "功能";

            String first = entry.getString("first");
            // "first" is in seconds after install. For example, "3600" gives 3600000 ms; if the
            // app was installed 1800000 ms ago, the key is hidden.
            long firstMillis = Long.parseLong(first) * 1000;
            if (firstMillis != 0 && firstMillis > System.currentTimeMillis() - AppConfigStore.instance.getAppInstallTime()) {
                return "";
            }
            String nums = entry.getString("nums");
            int maxShows = Integer.parseInt(nums);
            // Strict comparison: with "nums" set to 3, a show count of 3 still passes and a count
            // of 4 hides the key.
            if (maxShows != 0 && maxShows < ResetConfigStore.instance.getAdShowNumber(key)) {
                return "";
            }
            String time = entry.getString("time");
            // "time" is the minimum gap, in seconds, since the last show. For example, "60" gives
            // 60000 ms, so a show 30000 ms ago hides the key.
            long gapMillis = Long.parseLong(time) * 1000;
            if (gapMillis != 0 && gapMillis > System.currentTimeMillis() - ResetConfigStore.instance.getAdShowTime(key)) {
                return "";
            }
            return key;
        } catch (Exception e) {
            Intrinsics.stringPlus("getAdType: ", e.getMessage());
            return "";
        }
    }
}
