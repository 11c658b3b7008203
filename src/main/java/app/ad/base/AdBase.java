package app.ad.base;

/**
 * Base type of the ads kept in the ad cache.
 */
public class AdBase {
}
