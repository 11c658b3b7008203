/*
 * Holds the parameters of one ad load: placement, target view, activity, size, scene, priority and
 * flags, each with a default. Builder collects these values and build copies them into a new slot
 * through its setters. Builder offers chained methods only for size and scene; its other fields
 * are public and are assigned directly before build.
 */
package app.ad.request;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;

import kotlin.Pair;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdLoadSlot {
    public boolean preload;

    @NotNull
    public String adPlacement = "";
    @Nullable
    public View view;
    /**
     * Held weakly so the slot does not keep the Activity from being collected; get() can return
     * null once it is gone.
     */
    @Nullable
    public WeakReference<Activity> activityRef;
    @NotNull
    public String placementTag = "";
    /**
     * Defaults here and in Builder are identical, so a slot from build matches a bare slot unless
     * Builder fields were changed.
     */
    public int priority = 1;
    @NotNull
    public String scene = "unknown";
    public boolean cacheEnabled = true;
    /**
     * The pair is (width, height), in the order withSize takes them.
     */
    @NotNull
    public Pair<Integer, Integer> size = new Pair<>(1080, 1920);

    public AdLoadSlot() {
    }

    public final void setPreload(final boolean preload) {
        this.preload = preload;
    }

    public final void setAdPlacement(final String adPlacement) {
        // Rejects null with an exception; adPlacement, placementTag, scene and size must stay
        // non-null.
        Intrinsics.checkNotNullParameter(adPlacement, "<set-?>");
        this.adPlacement = adPlacement;
    }

    public final void setActivityRef(final WeakReference<Activity> weakReference) {
        this.activityRef = weakReference;
    }

    public final void setPriority(final int priority) {
        this.priority = priority;
    }

    public final void setPlacementTag(@NotNull String placementTag) {
        Intrinsics.checkNotNullParameter(placementTag, "<set-?>");
        this.placementTag = placementTag;
    }

    public final void setCacheEnabled(final boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public final void setView(final View view) {
        this.view = view;
    }

    public final void setSize(final Pair<Integer, Integer> size) {
        Intrinsics.checkNotNullParameter(size, "<set-?>");
        this.size = size;
    }

    public final void setScene(final String scene) {
        Intrinsics.checkNotNullParameter(scene, "<set-?>");
        this.scene = scene;
    }

    /**
     * Called by Builder.build with a null marker.
     */
    public AdLoadSlot(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Builder {
        public boolean preload;

        @NotNull
        public String adPlacement = "";
        /**
         * Final and set once in the constructor, so every slot built by one Builder gets the same
         * WeakReference.
         */
        @NotNull
        public final WeakReference<Activity> activityRef;
        @Nullable
        public View view;
        @NotNull
        public String placementTag = "";
        public int priority = 1;
        @NotNull
        public String scene = "unknown";
        public boolean cacheEnabled = true;
        @NotNull
        public Pair<Integer, Integer> size = new Pair<>(1080, 1920);

        public Builder(@Nullable final Activity activity) {
            // Even a null activity is wrapped, so activityRef is never null, though its get() may
            // return null.
            this.activityRef = new WeakReference<>(activity);
        }

        @NotNull
        public final Builder withSize(final int width, final int height) {
            // Values are boxed into a new Pair; for example, withSize(720, 1280) gives width 720
            // and height 1280.
            this.size = new Pair<>(width, height);
            return this;
        }

        @NotNull
        public final Builder withScene(@NotNull String scene) {
            Intrinsics.checkNotNullParameter(scene, "scene");
            this.scene = scene;
            return this;
        }

        @NotNull
        public final AdLoadSlot build() {
            // Each call makes a fresh slot, so one Builder can be reused. Slots built from it
            // share the same size Pair and the same WeakReference.
            final AdLoadSlot adLoadSlot = new AdLoadSlot(null);
            adLoadSlot.setSize(this.size);
            adLoadSlot.setActivityRef(this.activityRef);
            adLoadSlot.setPriority(this.priority);
            adLoadSlot.setView(this.view);
            adLoadSlot.setScene(this.scene);
            adLoadSlot.setPreload(this.preload);
            adLoadSlot.setAdPlacement(this.adPlacement);
            adLoadSlot.setPlacementTag(this.placementTag);
            adLoadSlot.setCacheEnabled(this.cacheEnabled);
            return adLoadSlot;
        }

    }
}
