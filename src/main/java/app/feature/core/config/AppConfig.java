/*
 * Holds app-wide constants that are resolved once, when the class first initializes. Two URLs and
 * two ids come from string resources through App.Companion.getContext(), so that context must
 * already be available before the class is first touched. It also holds a fixed list of twelve
 * AdSlot entries, each pairing a label with a number.
 */
package app.feature.core.config;

import com.android.mango.base.App;
import com.enjoy.wifi.king.R;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import app.ad.slot.AdSlot;

import org.jetbrains.annotations.NotNull;

public final class AppConfig {

    @NotNull
    public static final AppConfig instance = new AppConfig();

    @NotNull
    public static final String termOfUseUrl;

    @NotNull
    public static final String privacyPolicyUrl;

    @NotNull
    public static final String umengId;

    @NotNull
    public static final String baiduId;

    @NotNull
    public static final ArrayList<AdSlot> channelTabs;

    @NotNull
    public final String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    @NotNull
    public final String getTermOfUseUrl() {
        return termOfUseUrl;
    }

    static {
        // Each lookup runs only once, at class load. A later change of context or locale does not
        // refresh these values.
        termOfUseUrl = App.Companion.getContext().getString(R.string.term_of_use_url);
        privacyPolicyUrl = App.Companion.getContext().getString(R.string.privacy_policy_url);
        baiduId = App.Companion.getContext().getString(R.string.baidu_id);
        umengId = App.Companion.getContext().getString(R.string.umeng_id);
        // Entries keep this order in the list, from index 0 ("推荐", 1022) to index 11 ("时尚", 1009).
        channelTabs = CollectionsKt.arrayListOf(

                new AdSlot("推荐", 1022),
                new AdSlot("娱乐", 1001),
                new AdSlot("财经", 1006),
                new AdSlot("搞笑", 1025),
                new AdSlot("热讯", 1081),
                new AdSlot("健康", 1043),
                new AdSlot("军事", 1012),
                new AdSlot("生活", 1035),
                new AdSlot("汽车", 1007),
                new AdSlot("体育", 1002),
                new AdSlot("视频", 1057),
                new AdSlot("时尚", 1009)
        );
    }

}
