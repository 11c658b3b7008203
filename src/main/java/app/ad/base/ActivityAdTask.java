/*
 * Base for ads shown on a given Activity; subclasses implement showAd.
 */
package app.ad.base;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

/**
 * Activity ad type
 */
public abstract class ActivityAdTask extends AdBase {
    public abstract void showAd(final @NotNull Activity activity);
}
