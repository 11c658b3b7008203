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

/**
 * Reads the "ad_resultpage" cloud config once, at construction, and turns it into the list of ad
 * keys allowed for one function.
 */
public final class AdResultUtil {

    @NotNull
    public final String tag;

    @NotNull
    public String configJson;

    public AdResultUtil() {
        tag = "ResultUtil";
        // A missing config becomes the empty string, so both list builders return an empty list
        // instead of failing.
        String config = CloudConfig.instance.getConfig("ad_resultpage");
        if (config == null) {
            config = "";
        }
        configJson = config;
    }

    @NotNull
    public final ArrayList<String> getBackList(@NotNull String function) {
        // The result of this concatenation is discarded, so the call has no visible effect.
        Intrinsics.stringPlus("getBackList: ", function);
        // Pure mode always yields no ads, whatever the config holds.
        if (!TextUtils.isEmpty(configJson) && !PureModeStore.instance.isPureMode()) {
            try {
                // Any parse failure, including a missing "config" object, falls to the catch and
                // yields an empty list.
                JSONObject jSONObject = new JSONObject(configJson).getJSONObject("config");
                Iterator<String> keys = jSONObject.keys();
                ArrayList<String> arrayList = new ArrayList<>();
                while (keys.hasNext()) {
                    String next = keys.next();
                    // Only keys with the "back_" prefix count here.
                    if (StringsKt.contains(next, "back_", false)) {
                        String checkAdAvailable = checkAdAvailable(next, jSONObject, function);
                        if (!TextUtils.isEmpty(checkAdAvailable)) {
                            arrayList.add(checkAdAvailable);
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
                JSONObject jSONObject = new JSONObject(configJson).getJSONObject("config");
                Iterator<String> keys = jSONObject.keys();
                ArrayList<String> arrayList = new ArrayList<>();
                while (keys.hasNext()) {
                    String next = keys.next();
                    Intrinsics.stringPlus("getPreList: ", next);
                    // Keys with the "pre_" prefix and keys with the "banner" prefix both go into
                    // the pre list.
                    if (StringsKt.contains(next, "pre_", false) || StringsKt.contains(next, "banner", false)) {
                        String checkAdAvailable = checkAdAvailable(next, jSONObject, function);
                        if (!TextUtils.isEmpty(checkAdAvailable)) {
                            arrayList.add(checkAdAvailable);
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
     * Returns the key when every limit passes and "" when any fails; a missing field or a
     * non-numeric value also gives "".
     */
    public final String checkAdAvailable(String key, JSONObject config, String function) {
        try {
            JSONObject jSONObject = config.getJSONObject(key);
            String string = jSONObject.getString("open");
            // The "open" string must start with the function name for the ad to qualify.
            if (!StringsKt.contains(string, function, false)) {
                return "";
            }
            String message = "getAdType: " + key + " 配置了 " + function + "功能";

            String string2 = jSONObject.getString("first");
            // "first" is in seconds. For example, 3600 means no ad until one hour (3,600,000 ms)
            // after install; 0 turns the check off.
            long parseLong = Long.parseLong(string2) * 1000;
            if (parseLong != 0 && parseLong > System.currentTimeMillis() - AppConfigStore.instance.getAppInstallTime()) {
                return "";
            }
            String string3 = jSONObject.getString("nums");
            int parseInt = Integer.parseInt(string3);
            // "nums" caps the show count, and 0 means no cap. With nums 3, a stored count of 4
            // blocks the ad, but a count of 3 still passes.
            if (parseInt != 0 && parseInt < ResetConfigStore.instance.getAdShowNumber(key)) {
                return "";
            }
            String string4 = jSONObject.getString("time");
            long parseLong2 = Long.parseLong(string4) * 1000;
            // "time" is the minimum gap in seconds since this key was last shown; 0 turns it off.
            if (parseLong2 != 0 && parseLong2 > System.currentTimeMillis() - ResetConfigStore.instance.getAdShowTime(key)) {
                return "";
            }
            return key;
        } catch (Exception e) {
            Intrinsics.stringPlus("getAdType: ", e.getMessage());
            return "";
        }
    }
}
