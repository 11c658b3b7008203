package app.ad.callback;

import java.util.ArrayList;

import app.ad.base.AdBase;

/**
 * Listener passed when loading an ad. Every callback is optional, so each user overrides only the
 * ones it needs; the ad SDK is not part of this app, so none is called here.
 */
public interface AdListener {
    default void onAdLoaded(ArrayList<AdBase> ads) {}

    default void onAdLoadError(String reason, int errorCode) {}

    default void onAdSuccess(AdBase ad, String requestId) {}

    default void onAdError(int code, String msg, String requestId) {}

    default void onLoadSuccess(AdBase ad) {}

    default void onLoadFailure(int code, String message) {}

    default void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {}

    default void onShow() {}

    default void onExposure() {}

    default void onClick() {}

    default void onDismiss(String reason) {}

    default void unRegisterAdCallback(AdBase ad) {}
}
