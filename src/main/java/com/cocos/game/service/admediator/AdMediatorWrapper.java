/*
 * Gives static entry points in both directions between the game and the ad code. Calls coming in
 * fetch the AdMediator singleton and forward to it. The on... methods go the other way and pass
 * each ad event to Utils.InfoToJs as an event name with an empty second argument. init must be
 * called before anything else: it stores the activity in app, which AdMediator reads for UI-thread
 * posts and preferences, and it configures every ad object.
 */
package com.cocos.game.service.admediator;

import com.cocos.game.AppActivity;
import com.cocos.game.LogUtil;
import com.cocos.game.Utils;

public class AdMediatorWrapper {
    private static final String TAG = "AdMediatorWrapper";

    /**
     * This is public and static so that AdMediator can reach the activity. It is null until init
     * runs.
     */
    public static AppActivity app;

    public static void handleOnDestroy() {
        AdMediator.getInstance().handleOnDestroy();
    }

    public static boolean hasRewardVideoLoaded() {
        return AdMediator.getInstance().hasRewardVideoLoaded();
    }

    public static void hideBannerAd() {
        AdMediator.getInstance().hideBannerAd();
    }

    public static void hideInterstitialAd() {
        AdMediator.getInstance().hideInterstitialAd();
    }

    /**
     * app is assigned before configureSdk so that every later banner, preference and splash call
     * that reads app finds it set.
     */
    public static void init(AppActivity app) {
        AdMediatorWrapper.app = app;

        AdMediator.getInstance().configureSdk(app);
    }

    public static void initAllAd(String priorityCNStr) {
        LogUtil.d(TAG, "initAllAd priorityCNStr = " + priorityCNStr);

        AdMediator.getInstance().initAllAd(priorityCNStr);
    }

    /**
     * Event names differ from the method names; for example, onADClosed sends
     * "onRewardedVideoClosed". Listeners must match these strings exactly.
     */
    public static void onADClosed() {
        Utils.InfoToJs("onRewardedVideoClosed","");
    }

    public static void onADFinished() {
        Utils.InfoToJs("onRewardedVideoFinished","");
    }

    public static void onADLoad() {
        Utils.InfoToJs("onRewardedVideoLoaded","");
    }

    public static void onADShow() {
        Utils.InfoToJs("onRewardedVideoShown","");
    }

    public static void onInterstitialAdClosed() {
        Utils.InfoToJs("onInterstitialAdClosed","");
    }

    public static void onInterstitialAdError() {
        Utils.InfoToJs("onInterstitialAdError","");
    }

    /**
     * GroMoreSdk calls this only for a reward that the SDK marks valid.
     */
    public static void onReward() {
        Utils.InfoToJs("onRewarded","");
    }

    public static void onSplashOnHide() {
        Utils.InfoToJs("splashOnHide","");
    }

    /**
     * Sent both when playback fails and when showRewardAd finds no loaded ad, so the receiver
     * cannot tell these two cases apart.
     */
    public static void onVideoAdError() {
        Utils.InfoToJs("onVideoAdError","");
    }

    public static void reloadRewardAds() {
        AdMediator.getInstance().reloadRewardAds();
    }

    public static void removeSplashAdLocal() {
        AdMediator.getInstance().removeSplashAdLocal();
    }

    public static void runTestAd() {
        AdMediator.getInstance().runTestAd();
    }

    public static void saveSplashAdLocal(String priorityStr) {
        AdMediator.getInstance().saveSplashAdLocal(priorityStr);
    }

    public static void showBannerAd() {
        AdMediator.getInstance().showBannerAd();
    }

    public static void showInterstitialAd() {
        AdMediator.getInstance().showInterstitialAd();
    }

    public static void showRewardAd() {
        LogUtil.d(TAG, "showRewardAd");

        AdMediator.getInstance().showRewardAd();
    }

    /**
     * This passes the stored activity, so it works only after init.
     */
    public static void showSplashAd() {
        AdMediator.getInstance().showSplashAd(app);
    }
}
