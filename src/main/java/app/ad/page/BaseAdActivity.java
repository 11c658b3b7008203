/*
 * An abstract activity base that requests ads for a screen and later shows queued ones in a
 * configured order. prepareAds appends the keys from AdResultUtil's pre-list to adSortList and
 * starts loads for the "pre_vid" and "pre_ins" keys. showAdBySort then takes keys from the front
 * of that list, shows the matching entry of adSlots and removes it. When the list or the map is
 * empty, it calls onAdsFinished once, guarded by adLoading. onCreate may request an out-animation
 * banner first, and updateRecentPage sets recentlyShown from a stored timestamp.
 */
package app.ad.page;

import app.ad.callback.AdListener;
import app.ad.request.AdCacheManager;
import app.ad.request.AdLoadSlot;
import app.ad.base.ActivityAdStarter;
import app.ad.base.ActivityAdTask;
import app.ad.base.AdBase;
import app.ad.result.AdResultUtil;
import app.prefs.ResetConfigStore;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.android.mango.base.App;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseAdActivity extends AppCompatActivity {

    @NotNull
    public final String tag = "BaseAcePreActivity";
    /**
     * Becomes true when onAdsFinished is called and then blocks any second call; nothing in this
     * class sets it back to false.
     */
    public boolean adLoading;
    /**
     * Set to true in showAdSlot just before a full-screen ad is handed this activity.
     */
    public boolean adShown;
    /**
     * Created on the first loadAndShowAd call and reused after that, so later calls share one
     * AdCacheManager.
     */
    @Nullable
    public AdCacheManager adLoader;

    /**
     * Ads keyed by their sort key, such as "pre_vid" or "pre_ins"; showAdBySort removes each entry
     * after it handles it.
     */
    @NotNull
    public HashMap<String, AdBase> adSlots = new HashMap<>();

    /**
     * Display order of queued ads; showAdBySort consumes it from the front, one key per call.
     */
    @Nullable
    public ArrayList<String> adSortList = new ArrayList<>();

    /**
     * Holds the last result of updateRecentPage and changes only when that method runs.
     */
    public boolean recentlyShown;
    /**
     * In loadAndShowAd this code selects a slot with no fixed size; any other code gets a width of
     * 310.
     */
    public final int defaultAdCode = 2;

    @NotNull
    public abstract ViewGroup getAdContainer();

    public abstract boolean isOutAnimBannerEnabled();

    /**
     * Runs once the ad queue is empty: the subclass goes on to its result page.
     */
    public abstract void onAdsFinished();

    /**
     * Creates a new AdCacheManager on each call instead of using adLoader; the empty listener
     * means nothing here reacts to the load result.
     */
    public final void loadResultVideoAd() {
        AdLoadSlot slot = new AdLoadSlot.Builder(this).withScene("result_in_video").build();
        // mask 8: the fourth argument falls back to its default
        AdCacheManager.loadAd$default(new AdCacheManager(App.Companion.getContext()), "118003", slot, new AdListener() {}, false, 8, null);
    }

    /**
     * Same as the video load, but for placement "118002" under the "result_in_its" scene.
     */
    public final void loadResultInterstitialAd() {
        AdLoadSlot slot = new AdLoadSlot.Builder(this).withScene("result_in_its").build();
        AdCacheManager.loadAd$default(new AdCacheManager(App.Companion.getContext()), "118002", slot, new AdListener() {}, false, 8, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so the banner request starts before any code a subclass
        // places after its own super call.
        if (isOutAnimBannerEnabled()) {
            loadAndShowAd("118019", "out_anim_banner", defaultAdCode);
        }
    }

    @NotNull
    public final String getTag() {
        return tag;
    }

    /**
     * Example: if the stored time is 600000 ms before now, the difference is at most 900000 and
     * recentlyShown becomes true; at 1000000 ms it becomes false.
     */
    public final void updateRecentPage(@NotNull String recentKey) {
        // recent means within the last 15 minutes
        recentlyShown = System.currentTimeMillis() - ResetConfigStore.instance.getTime(recentKey) <= 900000;
    }

    public final boolean isRecentlyShown() {
        return recentlyShown;
    }

    public final boolean isAdShown() {
        return adShown;
    }

    public final void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }

    /**
     * Only requests a load through adLoader; nothing in this method displays the ad. For example,
     * adCode 1 builds a slot with size 310 by 0, while adCode 2 builds one with no size.
     */
    public final void loadAndShowAd(String adPlacement, String adScene, int adCode) {
        StringBuilder builder = new StringBuilder(9);
        builder.append("正式加载  adPlacement: ").append(adPlacement);
        builder.append(", adScene: ").append(adScene);
        builder.append(", adCode: ").append(adCode);
        String msg = builder.toString();
        AdListener listener = new AdListener() {};
        // only the default ad code loads without a fixed size
        AdLoadSlot slot = (adCode == defaultAdCode) ?
                new AdLoadSlot.Builder(this).withScene(adScene).build() :
                new AdLoadSlot.Builder(this).withScene(adScene).withSize(310, 0).build();
        if (adLoader == null) {
            adLoader = new AdCacheManager(App.Companion.getContext());
        }
        AdCacheManager adCacheManager = adLoader;
        if (adCacheManager != null) {
            AdCacheManager.loadAd$default(adCacheManager, adPlacement, slot, listener, false, 8, null);
        }
    }

    /**
     * Appends to adSortList rather than replacing it, so calling this twice queues the same keys
     * twice.
     */
    public final void prepareAds(@NotNull String function) {
        ArrayList<String> sortList = adSortList;
        if (sortList != null) {
            sortList.addAll(new AdResultUtil().getPreList(function));
        }
        ArrayList<String> currentList = adSortList;
        // If the config yields no keys, no loads start and showAdBySort will go straight to
        // onAdsFinished.
        if (currentList != null && currentList.size() == 0) {
            return;
        }
        // Loops over a copy, so every key stays in adSortList for showAdBySort to consume later.
        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<String> sourceList = adSortList;
        if (sourceList != null) {
            arrayList.addAll(sourceList);
        }
        // Keys other than "pre_vid" and "pre_ins", such as banner keys from getPreList, stay in
        // the list but start no load here.
        for (String key : arrayList) {
            if (key.equals("pre_vid")) {
                loadResultVideoAd();
            }
            if (key.equals("pre_ins")) {
                loadResultInterstitialAd();
            }
        }
    }

    public final void clearAdState() {
    }

    public final void showAdBySort() {
        String msg = "showAdBySort: \u5f53\u524d adSort:" + adSortList + "   hashMapAds:" + adSlots;

        ArrayList<String> sortList = adSortList;
        // A null list does not count as empty; with a null list and a non-empty map, the key below
        // becomes null and nothing is shown.
        boolean sortEmpty = sortList != null && sortList.size() == 0;
        // With nothing to show, onAdsFinished runs at most once per screen because adLoading is
        // never reset here.
        if (sortEmpty || this.adSlots.isEmpty()) {
            if (!adLoading) {
                adLoading = true;
                onAdsFinished();
            }
            return;
        }

        // Takes the first key, so a list of "pre_ins" then "pre_vid" handles the interstitial
        // first. Any other key is removed without showing anything, and this call ends.
        String key = sortList == null ? null : sortList.remove(0);
        if ("pre_vid".equals(key)) {
            showAdSlot(adSlots.get(key));
            adSlots.remove(key);
        } else if ("pre_ins".equals(key)) {
            showPreSlot(adSlots.get(key));
            adSlots.remove(key);
        }
    }

    /**
     * Returns false only for a null ad. Otherwise it returns true, even when the ad is neither
     * task type and it moves on to the next queued key.
     */
    public final boolean showAdSlot(AdBase ad) {
        if (ad == null) {
            return false;
        }
        // The container is hidden before a full-screen ad takes over.
        getAdContainer().setVisibility(View.GONE);

        if (ad instanceof ActivityAdTask) {
            adShown = true;
            ((ActivityAdTask) ad).showAd(this);
        } else if (ad instanceof ActivityAdStarter) {
            adShown = true;
            ((ActivityAdStarter) ad).startAd(this);
        } else {
            // Moves on to the next key in the queue, so unsupported ad types are skipped one after
            // another until a supported one is found or the queue is empty.
            showAdBySort();
        }
        return true;
    }

    /**
     * Returns false without using the ad; showAdBySort still removes the "pre_ins" entry after
     * this call.
     */
    public final boolean showPreSlot(AdBase ad) {
        return false;
    }
}
