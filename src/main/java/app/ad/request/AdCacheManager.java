/*
 * Holds the ad cache shared by the whole process and exposes load and preload entry points taking
 * a placement and an AdLoadSlot. The cache is one static HashMap, so every instance and the
 * Companion see the same map. Companion.cacheAds, reached directly or through the static
 * forwarder, replaces a placement's list outright. As shown, loadAd and preloadAd only validate
 * their arguments. The class also acts as a CoroutineScope on the main dispatcher.
 */
package app.ad.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.ad.base.AdBase;
import app.ad.callback.AdListener;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class AdCacheManager  implements CoroutineScope {

    /**
     * The single Companion instance; the static cacheAds forwards to it, and its getAdCache
     * returns the same static adCache map.
     */
    @NotNull
    public static final Companion Companion = new Companion(null);

    // Cached ads by placement
    @NotNull
    public static final HashMap<String, ArrayList<AdBase>> adCache = new HashMap<>();

    /**
     * The context is checked for null but not kept.
     */
    public AdCacheManager(@NotNull final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public static void loadAd$default(final AdCacheManager adCacheManager, final String adPlacement, final AdLoadSlot adLoadSlot, final AdListener adListener, boolean forceLoad, final int mask, final Object marker) {
        // Bit 8 of mask marks the fourth argument, forceLoad, as left out by the caller, so it
        // falls back to false. No other bit changes anything.
        if ((mask & 8) != 0) {
            forceLoad = false;
        }
        adCacheManager.loadAd(adPlacement, adLoadSlot, adListener, forceLoad);
    }

    /**
     * Companion.cacheAds in the form Kotlin callers can reach: from Kotlin, AdCacheManager.Companion
     * names the nested class, not this static field.
     */
    public static void cacheAds(@NotNull String adPosition, @NotNull ArrayList<AdBase> ads) {
        Companion.cacheAds(adPosition, ads);
    }

    /**
     * Accessor that Companion.getAdCache goes through; it returns the shared static map itself.
     */
    public static final HashMap access$getAdCache$cp() {
        return adCache;
    }

    public final void loadAd(@NotNull String adPlacement, @NotNull final AdLoadSlot adLoadSlot, @NotNull final AdListener listener, final boolean forceLoad) {
        Intrinsics.checkNotNullParameter(adPlacement, "adPlacement");
        Intrinsics.checkNotNullParameter(adLoadSlot, "adLoadSlot");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.stringPlus(adPlacement, " start load");
    }

    /**
     * The Kotlin callers' form: forceLoad left at its default, false.
     */
    public final void loadAd(@NotNull String adPlacement, @NotNull final AdLoadSlot adLoadSlot, @NotNull final AdListener listener) {
        // Equivalent to calling loadAd$default with mask bit 8 set.
        loadAd(adPlacement, adLoadSlot, listener, false);
    }

    @Override
    @NotNull
    public CoroutineContext getCoroutineContext() {
        // Each call builds a new SupervisorJob, so coroutines launched through separate calls
        // share no parent job. Under a supervisor, a failing child does not cancel its siblings.
        return Dispatchers.getMain().plus(SupervisorKt.SupervisorJob(null));
    }


    /**
     * Only checks that both arguments are non-null.
     */
    public final void preloadAd(@NotNull String adPlacement, @org.jetbrains.annotations.NotNull final AdLoadSlot adLoadSlot) {
        Intrinsics.checkNotNullParameter(adPlacement, "adPlacement");
        Intrinsics.checkNotNullParameter(adLoadSlot, "adLoadSlot");
    }


    public static final class Companion {
        public Companion() {
        }

        @NotNull
        public final HashMap<String, ArrayList<AdBase>> getAdCache() {
            return AdCacheManager.access$getAdCache$cp();
        }

        public final void cacheAds(@NotNull String adPosition, @NotNull ArrayList<AdBase> ads) {
            Intrinsics.checkNotNullParameter(adPosition, "adPosition");
            Intrinsics.checkNotNullParameter(ads, "ads");
            // put replaces any earlier list for the same position. The list is stored by
            // reference, so later changes the caller makes to it show up in the cache.
            this.getAdCache().put(adPosition, ads);
            Intrinsics.stringPlus("cache ad ", adPosition);
        }

        /**
         * Used by the static Companion field, which passes null.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

    }
}
