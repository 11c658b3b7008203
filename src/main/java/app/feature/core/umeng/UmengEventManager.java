/*
 * Builds analytics event parameter maps. trackEvent adds six common fields to a map the caller
 * supplies, and trackPageView routes through it as the "page_view" event. trackEventPairs builds
 * its own map from key/value pairs, then adds the same six common fields, without going through
 * trackEvent. Both paths compose an "actionEventLog" string from the event name and the final map.
 */
package app.feature.core.umeng;

import app.prefs.AppConfigStore;

import android.text.TextUtils;

import com.android.mango.base.App;
import com.android.mango.http.bean.umeng.UmengEventBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

/**
 * Description: 埋点事件管理
 */
public final class UmengEventManager {

    @NotNull
    public static final UmengEventManager instance = new UmengEventManager();

    @NotNull
    public static final String tag;

    @NotNull
    public static final ArrayList<UmengEventBean> pendingEvents;

    /**
     * Writes into the caller's map rather than a copy. Any caller value under "tt_hume",
     * "User_Group", "life", "t", "track_channel" or "track_plan" is replaced; for example, a
     * caller's "t" becomes the current hour.
     */
    public final void trackEvent(@NotNull String event, @NotNull HashMap<String, Object> map) {
        map.put("tt_hume", App.Companion.getApp().getDefaultTag());
        map.put("User_Group", AppConfigStore.instance.getUserGroup());
        map.put("life", String.valueOf(AppConfigStore.instance.getInstallDays()));
        // The local hour, 0 to 23.
        map.put("t", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
        map.put("track_channel", AppConfigStore.instance.getAppTrackChannel());
        map.put("track_plan", AppConfigStore.instance.getAppTrackPlan());
        String log = "actionEventLog ----> " + event + ": " + map;
        if (App.Companion.getApp().isEnabled()) {
        }
    }

    public final void trackEventPairs(@NotNull String event, @NotNull Pair<String, ? extends Object>... keyValues) {
        Map hashMap = new HashMap();
        // Pairs are copied in order, so a key that appears twice keeps its last value.
        for (Pair pair : keyValues) {
            String key = (String) pair.component1();
            Object value = pair.component2();
            // TextUtils.isEmpty treats null as empty. One null or "" key cancels the whole event,
            // even when earlier pairs were valid.
            if (TextUtils.isEmpty(key)) {
                instance.getTag();
                String errorLog = "actionEventLog ----> Error Event---> 埋点：" + event + " 存在key为空 此次埋点取消";
                return;
            }
            hashMap.put(key, value);

        }
        // These common fields are added after the caller's pairs, so they override caller pairs
        // with the same names.
        hashMap.put("tt_hume", App.Companion.getApp().getDefaultTag());
        hashMap.put("User_Group", AppConfigStore.instance.getUserGroup());
        hashMap.put("life", String.valueOf(AppConfigStore.instance.getInstallDays()));
        hashMap.put("t", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
        hashMap.put("track_channel", AppConfigStore.instance.getAppTrackChannel());
        hashMap.put("track_plan", AppConfigStore.instance.getAppTrackPlan());
        String log = "actionEventLog ----> " + event + ": " + hashMap;
    }

    /**
     * Bit 1 of mask marks that page_source was omitted, giving "".
     */
    public static void trackPageView$default(UmengEventManager manager, String page_name, String page_source, int mask, Object marker) {
        // Only bit 2 matters here: a mask of 2 or 3 yields "", while a mask of 1 keeps the
        // page_source that was passed in.
        if ((mask & 2) != 0) {
            page_source = "";
        }
        manager.trackPageView(page_name, page_source);
    }

    public final void trackPageView(@NotNull String page_name, @NotNull String page_source) {
        // A fresh map is built on each call, and trackEvent then adds the common fields to it.
        HashMap hashMap = new HashMap();
        hashMap.put("page_name", page_name);
        hashMap.put("page_source", page_source);
        trackEvent("page_view", hashMap);
    }

    @NotNull
    public final String getTag() {
        return tag;
    }

    static {
        tag = "UmengEventManager";
        pendingEvents = new ArrayList<>();
    }
}
