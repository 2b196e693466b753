/*
 * Loads one unified interstitial ad at a time, shows it as soon as the SDK reports it received,
 * and reports a close or failure back to the game through AdMediatorWrapper. showAd replaces any
 * existing ad and applies the video settings before loadAD. onADReceive then calls show. hideAd
 * releases the ad held in iad on close, on a video error or when the video page closes. The class
 * listens to the ad's lifecycle and, for video-pattern ads, to its media events.
 */
package com.cocos.game.service.admediator.gdtsdk;

import android.util.Log;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

import com.cocos.game.AppActivity;
import com.cocos.game.service.admediator.AdMediatorWrapper;

public class MyGdtInterstitial implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {
    private static final String TAG = "MyGdtInterstitial";

    private AppActivity appActivity;

    /**
     * The current ad; null when none has been requested or after hideAd.
     */
    private UnifiedInterstitialAD iad;

    private static final String interstitialPosId = "YOUR_GDT_INTERSTITIAL_POS_ID";

    public MyGdtInterstitial(AppActivity activity) {
        this.appActivity = activity;
    }


    /**
     * Video options are applied to the fresh ad between construction and loadAD, so they are in
     * place before the load starts.
     */
    public void showAd() {
        iad = getIAD();
        setVideoOption();
        iad.loadAD();
    }

    /**
     * The null check makes repeated calls do nothing, which matters because onADClosed,
     * onVideoError and onVideoPageClose all call it.
     */
    public void hideAd() {
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
    }

    private void setVideoOption() {
        VideoOption voption = new VideoOption.Builder().build();
        iad.setVideoOption(voption);
        iad.setMinVideoDuration(15);
        iad.setMaxVideoDuration(30);
        iad.setVideoPlayPolicy(1);
    }

    /**
     * Any previous ad is closed and destroyed before the new one is built, so at most one ad
     * object is alive here.
     */
    private UnifiedInterstitialAD getIAD() {
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        iad = new UnifiedInterstitialAD(appActivity, interstitialPosId, this);
        return iad;
    }

    /**
     * The media listener is attached only here, once the pattern type is known, so non-video ads
     * never send video callbacks to this object. Calling show at once makes loading and displaying
     * a single step for callers.
     */
    @Override
    public void onADReceive() {
        Log.d(TAG, "广告加载成功 ！");
        // 2: video ad pattern
        if (iad.getAdPatternType() == 2) {
            iad.setMediaListener(this);
        }
        Log.d(TAG, "eCPMLevel = " + iad.getECPMLevel());
        iad.show();
    }

    @Override
    public void onVideoCached() {
        Log.d(TAG, "onVideoCached");
    }

    /**
     * A failed load is sent to the game as an interstitial error; iad stays set until the next
     * showAd replaces it.
     */
    @Override
    public void onNoAD(AdError e) {
        Log.d(TAG, String.format(Locale.getDefault(), "onNoAD, error code: %d, "
                        + "error msg: %s",
                e.getErrorCode(), e.getErrorMsg()));
        AdMediatorWrapper.onInterstitialAdError();
    }

    @Override
    public void onADOpened() {
        Log.d(TAG, "onADOpened");
    }

    @Override
    public void onADExposure() {
        Log.d(TAG, "onADExposure");
    }

    @Override
    public void onADClicked() {
        Log.d(TAG, "onADClicked : " + (iad.getExt() != null ? iad.getExt().get("clickUrl") : ""));
    }

    @Override
    public void onADLeftApplication() {
        Log.d(TAG, "onADLeftApplication");
    }

    /**
     * Releases the ad first, then tells the game it closed.
     */
    @Override
    public void onADClosed() {
        Log.d(TAG, "onADClosed");
        hideAd();
        AdMediatorWrapper.onInterstitialAdClosed();
    }

    @Override
    public void onVideoInit() {
        Log.d(TAG, "onVideoInit");
    }

    @Override
    public void onVideoLoading() {
        Log.d(TAG, "onVideoLoading");
    }

    @Override
    public void onVideoReady(long videoDuration) {
        Log.d(TAG, "onVideoReady, duration = " + videoDuration);
    }

    @Override
    public void onVideoStart() {
        Log.d(TAG, "onVideoStart");
    }

    @Override
    public void onVideoPause() {
        Log.d(TAG, "onVideoPause");
    }

    @Override
    public void onVideoComplete() {
        Log.d(TAG, "onVideoComplete");
    }

    /**
     * A playback error releases the ad and is reported with the same event the game gets for a
     * failed load.
     */
    @Override
    public void onVideoError(AdError e) {
        Log.d(TAG, "onVideoError, code = " + e.getErrorCode() + ", msg = " + e.getErrorMsg());
        hideAd();
        AdMediatorWrapper.onInterstitialAdError();
    }

    @Override
    public void onVideoPageOpen() {
        Log.d(TAG, "onVideoPageOpen");
    }

    /**
     * A closed video page is handled like a closed ad: the ad is released and the game is told it
     * closed.
     */
    @Override
    public void onVideoPageClose() {
        Log.d(TAG, "onVideoPageClose");
        hideAd();
        AdMediatorWrapper.onInterstitialAdClosed();

    }
}
