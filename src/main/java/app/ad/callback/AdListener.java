package app.ad.callback;

/**
 * Listener passed when loading an ad.
 */
public abstract class AdListener {
}
