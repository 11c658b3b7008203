/*
 * Base for ads started against a given Activity; subclasses implement startAd.
 */
package app.ad.base;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

/**
 * Activity ad type
 */
public abstract class ActivityAdStarter extends AdBase {
    public abstract void startAd(final @NotNull Activity activity);
}
