/*
 * Wraps the TTAdSdk ad SDK for reward videos and hands splash ads to MyGroMoreSplash. configureSdk
 * initialises and starts the SDK once per process, guarded by the static sInit flag, and it must
 * run before showSplash. initAllAd must run before any reward call, because it creates the
 * TTAdNative loader. One reward ad is held at a time in mttRewardVideoAd, and isAdLoad records
 * whether it is ready. A load stores the ad and wires its listeners, a show consumes it, and a
 * close or a playback error requests the next one. Events reach the game through AdMediatorWrapper
 * callbacks.
 */
package com.cocos.game.service.admediator;

import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cocos.game.AppActivity;
import com.cocos.game.LogUtil;
import com.cocos.game.service.admediator.gromore.MyGroMoreSplash;

public class GroMoreSdk {
    private static final String TAG = "GroMoreSdk";

    /**
     * Static, so the SDK setup runs at most once even if configureSdk is called again on a new
     * GroMoreSdk.
     */
    private static boolean sInit;

    private AppActivity appActivity;

    /**
     * The one cached reward ad. It is null before the first load and again right after it is
     * shown.
     */
    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * Set by the first download-progress callback and cleared by onIdle.
     */
    private boolean mHasShowDownloadActive = false;
    /**
     * The code id placed in every reward AdSlot.
     */
    public static final String mRewardAdUnitId = "YOUR_REWARD_AD_UNIT_ID";

    public static final String mSplashAdUnitId  = "YOUR_SPLASH_AD_UNIT_ID";

    private TTAdNative mTTAdNative;

    /**
     * Round number for the play-again round that is playing now. It is copied from
     * mNextPlayAgainCount when that round's onAdShow fires.
     */
    private int mNowPlayAgainCount = 0;

    /**
     * Count that the SDK reports through getPlayAgainCondition for the coming play-again round.
     */
    private int mNextPlayAgainCount = 0;

    private MyGroMoreSplash myGroMoreSplash;

    /**
     * Read by hasRewardVideoLoaded. It becomes true after a load succeeds and false after a load
     * error, a close or a playback error. Showing does not clear it, but showRewardAd nulls the
     * ad, and hasRewardVideoLoaded checks the ad first.
     */
    private boolean isAdLoad = false;

    public GroMoreSdk(AppActivity appActivity) {
        this.appActivity = appActivity;
    }

    /**
     * Turns mediation on and debug output off.
     */
    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .appName("时间花园")
                .debug(false)
                .useMediation(true)
                .build();
    }


    public void configureSdk() {
        LogUtil.d(TAG, "configureSdk");
        // sInit is set right after start is called, not inside success. A failed start is
        // therefore not repeated by later calls.
        if (!sInit) {
            TTAdSdk.init(appActivity, buildConfig());

            // start reports its result asynchronously. Both outcomes are only logged, and nothing
            // else waits on them.
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    LogUtil.i(TAG, "success: " + TTAdSdk.isInitSuccess());
                }

                @Override
                public void fail(int code, String msg) {
                    LogUtil.i(TAG, "fail:  code = " + code + " msg = " + msg);
                }
            });

            sInit = true;
        }

        // Built on every call, outside the guard, so each GroMoreSdk gets its own splash object
        // bound to its activity.
        myGroMoreSplash = new MyGroMoreSplash(appActivity);
    }



    /**
     * Returns false when no ad is held, which includes the moment right after showRewardAd.
     * Otherwise it returns isAdLoad.
     */
    public boolean hasRewardVideoLoaded() {
        if(mttRewardVideoAd == null){
            return false;
        }else{
            LogUtil.d(TAG, "hasRewardVideoLoaded: " + isAdLoad);

            return isAdLoad;
        }
    }


    public void handleOnDestroy() {
        // Skipped when no ad is held, for example before the first load or right after a show.
        if (mttRewardVideoAd != null && mttRewardVideoAd.getMediationManager() != null) {
            mttRewardVideoAd.getMediationManager().destroy();
        }
    }

    public void hideBannerAd() {

    }

    public void hideInterstitialAd() {

    }

    public void hideNativeAd() {

    }

    public void initAllAd(){
        LogUtil.d(TAG, "initAd");
        // loadRewardAd uses this loader, so calling reloadRewardAds before initAllAd throws
        // NullPointerException.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(appActivity);

        loadRewardAd();

    }

    /**
     * Requests a new ad even when one is already held. A successful load replaces
     * mttRewardVideoAd.
     */
    public void reloadRewardAds() {
        LogUtil.d(TAG, "reloadRewardAds");
        loadRewardAd();
    }

    public void runTestAd() {

    }

    public void showBannerAd() {

    }

    public void showInterstitialAd() {

    }

    public void showNativeAd() {

    }

    public void showRewardAd() {
        LogUtil.d(TAG, "showAd");

        // The field is cleared right after the show, so the same ad is never shown twice and
        // hasRewardVideoLoaded reports false. The next load starts from onAdClose or onVideoError,
        // not from here.
        if (mttRewardVideoAd!=null) {
            mttRewardVideoAd.showRewardVideoAd(appActivity);
            mttRewardVideoAd = null;
        }else {
            LogUtil.e(TAG, "mttRewardAd null");
            // With no ad to show, the failure goes out as the same event that a playback error
            // sends.
            AdMediatorWrapper.onVideoAdError();
        }
    }

    /**
     * Requires configureSdk to have run, because myGroMoreSplash is created there.
     */
    public void showSplash(){
        myGroMoreSplash.configureAndShowAd();
    }

    /**
     * Asks for one reward ad with the fixed unit id. Results arrive through the listener, which
     * updates isAdLoad and mttRewardVideoAd. Overlapping calls are not coordinated, so the ad that
     * loads last ends up in the field.
     */
    private void loadRewardAd(){
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mRewardAdUnitId)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.e(TAG,"Callback --> onError: " + code + ", " + message);

                // A failed load leaves mttRewardVideoAd as it was and does not retry. The next
                // attempt needs reloadRewardAds, or a close or playback error on an ad already
                // held.
                isAdLoad = false;
            }

            // Both cache callbacks only log. Readiness is flagged in onRewardVideoAdLoad instead.
            @Override
            public void onRewardVideoCached() {
                LogUtil.e(TAG,"Callback --> onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                LogUtil.e(TAG,"Callback --> onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad){
                LogUtil.e(TAG,"Callback --> onRewardVideoAdLoad");

                // Ready is flagged as soon as the ad object arrives.
                isAdLoad = true;

                mttRewardVideoAd = ad;
                // Listeners are attached to each newly loaded ad and write to this GroMoreSdk's
                // fields.
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        LogUtil.d(TAG,"Callback --> rewardVideoAd show");
                        AdMediatorWrapper.onADShow();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtil.d(TAG,"Callback --> rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        LogUtil.d(TAG,"Callback --> rewardVideoAd close");

                        // Readiness is cleared before the event goes out, and the next load is
                        // requested after it. A check made when the closed event arrives therefore
                        // sees false until a new ad loads.
                        isAdLoad = false;

                        AdMediatorWrapper.onADClosed();
                        
                        loadRewardAd();
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtil.d(TAG,"Callback --> rewardVideoAd complete");
                        AdMediatorWrapper.onADFinished();
                    }

                    @Override
                    public void onVideoError() {
                        LogUtil.e(TAG,"Callback --> rewardVideoAd error");

                        // Same order as onAdClose, but sending onVideoAdError, so a failed video
                        // still leads to a fresh load.
                        isAdLoad = false;

                        AdMediatorWrapper.onVideoAdError();
                        
                        loadRewardAd();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // Verification details are only logged. Whether the reward reaches the
                        // game is decided in onRewardArrived.
                        String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                        LogUtil.e(TAG,"Callback --> " + logString);
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        LogUtil.e(TAG,"Callback --> rewardVideoAd has onRewardArrived " +
                                "\n奖励是否有效：" + isRewardValid + "\n奖励类型：" + rewardType + "\nextraInfo：" + extraInfo);
                        
                        // Only a reward the SDK marks valid reaches the script.
                        if (isRewardValid) {
                            AdMediatorWrapper.onReward();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtil.e(TAG,"Callback --> rewardVideoAd has onSkippedVideo");
                    }

                });

                //设置再看赠送功能的监听
                mttRewardVideoAd.setRewardPlayAgainInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    // Every method of the play-again listener only logs with the current round
                    // number and sends nothing to AdMediatorWrapper. A reward from a play-again
                    // round therefore never reaches onReward.
                    @Override
                    public void onAdShow() {
                        //每开始一次再看逻辑,就会回调一次onAdShow
                        mNowPlayAgainCount = mNextPlayAgainCount;
                        LogUtil.d(TAG,"Callback --> 第 " + mNowPlayAgainCount + " 次再看 rewardPlayAgain show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtil.d(TAG,"Callback --> 第 " + mNowPlayAgainCount + " 次再看 rewardPlayAgain bar click");
                    }

                    // Empty, so a close here neither clears isAdLoad nor starts a load.
                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtil.d(TAG,"Callback --> 第 " + mNowPlayAgainCount + " 次再看 rewardPlayAgain complete");
                    }

                    @Override
                    public void onVideoError() {
                        LogUtil.e(TAG,"Callback --> 第 " + mNowPlayAgainCount + " 次再看 rewardPlayAgain error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // 校验奖励结果回调
                        String logString = "rewardPlayAgain verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                        LogUtil.e(TAG,"Callback --> 第 " + mNowPlayAgainCount + " 次再看 " + logString);
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        LogUtil.e(TAG,"Callback --> 第 " + mNowPlayAgainCount + " 次再看 rewardPlayAgain has onRewardArrived " +
                                "\n奖励是否有效：" + isRewardValid + "\n奖励类型：" + rewardType + "\nextraInfo：" + extraInfo);
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtil.e(TAG,"Callback --> 第 " + mNowPlayAgainCount + " 次再看 rewardPlayAgain has onSkippedVideo");
                    }
                });

                //设置再看赠送功能设置结果回调
                mttRewardVideoAd.setRewardPlayAgainController(new TTRewardVideoAd.RewardAdPlayAgainController() {
                    // Stores the count so that the next play-again onAdShow can copy it. For
                    // example, if the SDK passes 2 here, that onAdShow sets mNowPlayAgainCount to
                    // 2 and the round's logs read round 2.
                    @Override
                    public void getPlayAgainCondition(int nextPlayAgainCount, Callback callback) {
                        //记录下一次再看的次数
                        mNextPlayAgainCount = nextPlayAgainCount;
                        LogUtil.d(TAG,"getPlayAgainCondition nextPlayAgainCount: " + nextPlayAgainCount);
                    }
                });

                // Download events are only logged under the tag "DML". The one exception is the
                // mHasShowDownloadActive flag.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtil.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        // The flag is set once per active stretch, and onIdle resets it.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtil.d("DML", "onDownloadPaused===totalBytes="+totalBytes+",currBytes="+currBytes+",fileName="+fileName+",appName="+appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtil.d("DML", "onDownloadFailed==totalBytes="+totalBytes+",currBytes="+currBytes+",fileName="+fileName+",appName="+appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        LogUtil.d("DML", "onDownloadFinished==totalBytes="+totalBytes+",fileName="+fileName+",appName="+appName);

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        LogUtil.d("DML", "onInstalled==,fileName="+fileName+",appName="+appName);

                    }

                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;

                    }
                });

                // Sent only after mttRewardVideoAd holds the new ad and every listener has been
                // set on it.
                AdMediatorWrapper.onADLoad();
            }
        });
    }


}
