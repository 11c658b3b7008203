package app.ad.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.ad.base.AdBase;
import app.ad.callback.AdListener;

import o0OoooOO0Q0Q0.oOO0.OQOQ0QO00O0;
import o0OoooOO0Q0Q0.oOO0.Oo0OOQoQO0Q;
import o0OoooOO0Q0Q0.oOO0.ooo000ooQ;

import oQ0oOQOO.OoQo00.oQ0oOQOO_2;
import oQ0oOQOO.oOO0OoQ0O.Oo0O.O0oO0OoQOOoOO_2;

import org.jetbrains.annotations.NotNull;

/**
 * Holds one shared cache for all instances, so ads cached through the companion are visible to
 * every manager.
 */
public final class AdCacheManager  implements ooo000ooQ {

    @NotNull
    public static final Companion Companion = new Companion(null);

    // Cached ads by placement
    @NotNull
    public static final HashMap<String, ArrayList<AdBase>> adCache = new HashMap<>();

    public AdCacheManager(@NotNull final Context context) {
        O0oO0OoQOOoOO_2.Qo0000QOQoQ0(context, "context");
    }

    /**
     * Bit 8 of the mask marks forceLoad as omitted, so it falls back to false; the other arguments
     * are always passed through unchanged.
     */
    public static void loadAd$default(final AdCacheManager adCacheManager, final String str, final AdLoadSlot adLoadSlot, final AdListener adListener, boolean forceLoad, final int i, final Object obj) {
        if ((i & 8) != 0) {
            forceLoad = false;
        }
        adCacheManager.loadAd(str, adLoadSlot, adListener, forceLoad);
    }

    public static final HashMap access$getAdCache$cp() {
        return adCache;
    }

    /**
     * Checks that placement, slot and listener are non-null and logs the start; the slot's fields
     * are not read here.
     */
    public final void loadAd(@NotNull String str, @NotNull final AdLoadSlot adLoadSlot, @NotNull final AdListener listener, final boolean forceLoad) {
        O0oO0OoQOOoOO_2.Qo0000QOQoQ0(str, "adPlacement");
        O0oO0OoQOOoOO_2.Qo0000QOQoQ0(adLoadSlot, "adLoadSlot");
        O0oO0OoQOOoOO_2.Qo0000QOQoQ0(listener, "listener");
        O0oO0OoQOOoOO_2.oo0QOOo00Q(str, " start load");
    }

    @Override
    @NotNull
    public oQ0oOQOO_2 oQ0oOQOO() {
        return Oo0OOQoQO0Q.Oo0O().plus(OQOQ0QO00O0.OOo0oQ(null, 1, null));
    }


    /**
     * Checks that both arguments are non-null and does nothing else.
     */
    public final void preloadAd(@NotNull String str, @org.jetbrains.annotations.NotNull final AdLoadSlot adLoadSlot) {
        O0oO0OoQOOoOO_2.Qo0000QOQoQ0(str, "adPlacement");
        O0oO0OoQOOoOO_2.Qo0000QOQoQ0(adLoadSlot, "adLoadSlot");
    }


    public static final class Companion {
        public Companion() {
        }

        @NotNull
        public final HashMap<String, ArrayList<AdBase>> getAdCache() {
            return AdCacheManager.access$getAdCache$cp();
        }

        /**
         * Stores the list under the key by reference, so later changes to the caller's list show
         * in the cache.
         */
        public final void cacheAds(@NotNull String str, @NotNull ArrayList<AdBase> ads) {
            O0oO0OoQOOoOO_2.Qo0000QOQoQ0(str, "adPosition");
            O0oO0OoQOOoOO_2.Qo0000QOQoQ0(ads, "ads");
            this.getAdCache().put(str, ads);
            O0oO0OoQOOoOO_2.oo0QOOo00Q("cache ad ", str);
        }

        /**
         * The marker argument is ignored; this only delegates to the no-argument constructor.
         */
        public Companion(oQ0oOQOO.oOO0OoQ0O.Oo0O.oQ0oOQOO_2 marker) {
            this();
        }

    }
}
