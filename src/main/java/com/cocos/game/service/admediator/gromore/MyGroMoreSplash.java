/*
 * Requests a splash ad sized to the whole display and puts its view over the game's content frame
 * once the ad has rendered. configureAndShowAd moves the work onto the UI thread. loadAd asks the
 * ad SDK for the ad, and showAd adds the view and waits for the close. splashOnHide comes from a
 * load failure, a render failure or a close. A load success on its own only logs, because showing
 * waits for the render.
 */
package com.cocos.game.service.admediator.gromore;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.cocos.game.AppActivity;
import com.cocos.game.LogUtil;
import com.cocos.game.service.admediator.AdMediatorWrapper;
import com.cocos.game.service.admediator.GroMoreSdk;

/**
 * Loads one splash ad and shows it over the game in the activity's content frame. Script gets
 * splashOnHide once when the splash closes or fails to load or render.
 */
public class MyGroMoreSplash {
    private static final String TAG = "MyGroMoreSplash";

    /**
     * Supplies the display size, the UI thread and the content frame, and is kept for the life of
     * this object.
     */
    private AppActivity appActivity;

    public MyGroMoreSplash(AppActivity appActivity) {
        this.appActivity = appActivity;
    }

    /**
     * Runs on the UI thread, since setup calls it from a worker thread.
     */
    public void configureAndShowAd() {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }

    private void loadAd() {
        LogUtil.d(TAG, "loadAd");
        // The slot asks for an image as large as the screen in pixels, e.g. 1080 by 2340 on a
        // display of that size.
        DisplayMetrics dm = appActivity.getResources().getDisplayMetrics();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(GroMoreSdk.mSplashAdUnitId)
                .setImageAcceptedSize(dm.widthPixels, dm.heightPixels)
                .build();

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(appActivity);
        adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            // Loading shows nothing; the ad goes on screen only from onSplashRenderSuccess.
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                LogUtil.d(TAG, "onSplashLoadSuccess");
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                LogUtil.e(TAG, "onSplashLoadFail: " + error.getCode() + ", " + error.getMsg());
                // A failed load still ends the splash phase, so the script does not wait for a
                // close that cannot come.
                AdMediatorWrapper.onSplashOnHide();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                LogUtil.d(TAG, "onSplashRenderSuccess");
                showAd(ad);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                LogUtil.e(TAG, "onSplashRenderFail: " + error.getCode() + ", " + error.getMsg());
                AdMediatorWrapper.onSplashOnHide();
            }
        }, 3500);
    }

    /**
     * The splash view covers the game until the ad closes; then it is removed.
     */
    private void showAd(CSJSplashAd ad) {
        // Both are final so that the close callback below removes exactly the view that this
        // method adds.
        final ViewGroup content = appActivity.findViewById(android.R.id.content);
        final View splashView = ad.getSplashView();
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                LogUtil.d(TAG, "onSplashAdShow");
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                LogUtil.d(TAG, "onSplashAdClick");
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                LogUtil.d(TAG, "onSplashAdClose closeType = " + closeType);
                // The view is removed before the script is told, so the game is uncovered when
                // splashOnHide arrives.
                content.removeView(splashView);
                AdMediatorWrapper.onSplashOnHide();
            }
        });
        // Added last, the view sits above every earlier child of the content frame and fills it in
        // both directions.
        content.addView(splashView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
