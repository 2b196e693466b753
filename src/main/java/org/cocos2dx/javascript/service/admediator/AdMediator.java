/*
 * Routes ad requests between two ad SDK wrappers by a priority list of platform flags. A lazily
 * created singleton keeps that list and remembers which platform is showing each kind of ad.
 * configureSdk must run first: it builds both wrappers, configures them with the same FrameLayout
 * and tries a splash ad from a priority string saved in SharedPreferences. initAllAd parses the
 * live list and preloads each listed platform. The banner, interstitial and native show calls pick
 * the first known flag in that list and remember it, so the matching hide call reaches the same
 * SDK.
 */
package org.cocos2dx.javascript.service.admediator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.FrameLayout;

import org.cocos2dx.javascript.AppActivity;

public class AdMediator {
    private static final String TAG = "AdMediator";

    /**
     * Platform flags split from a semicolon-separated string, in priority order; null until
     * initAllAd receives a non-empty string.
     */
    private String[] priorityCNList;

    private static final String PREFERENCE_FILE_KEY = "com.shikudo.focusplant.shared_preferences";

    private static AdMediator instance = null;

    public static AdMediator getInstance() {
        if (instance == null) {
            instance = new AdMediator();
        }
        return instance;
    }

    /**
     * Static, so they are shared by whatever instance exists; each configureSdk call replaces
     * them.
     */
    private static OPENSDK opensdk;
    private static GDTSDK gdtSdk;
    /**
     * The flag of the SDK last asked to show each kind of ad; the hide methods compare against
     * these.
     */
    private String currentBannerType;
    private String currentInterstitialType;
    private String currentNativeType;

    private SharedPreferences mSharedPreferences;

    public void configureSdk(AppActivity app, FrameLayout mFrameLayout) {
        gdtSdk = new GDTSDK(app);
        opensdk = new OPENSDK(app);

        opensdk.configureSdk(AdMediatorWrapper.open_AppId, mFrameLayout);
        gdtSdk.configureSdk(AdMediatorWrapper.gdt_AppId, mFrameLayout);

        showSplashAd(mFrameLayout, app);
    }

    public void initAllAd(String priorityCNStr) {
        Log.d(TAG, "initAllAd priorityCNStr = " + priorityCNStr);
        // A null or empty string keeps any earlier list. A string of GDT_FLAG and OPEN_FLAG joined
        // by ';' preloads both SDKs in that order, and unrecognised entries are skipped.
        if (priorityCNStr != null && priorityCNStr.length() > 0) {
            priorityCNList = priorityCNStr.split(";");
        }
        if (priorityCNList == null) return;

        for (int i = 0; i < priorityCNList.length; i++) {
            String platform = priorityCNList[i];
            if (platform.equals(AdMediatorWrapper.OPEN_FLAG)) {
                opensdk.initAllAd(AdMediatorWrapper.open_CodeId);
            } else if (platform.equals(AdMediatorWrapper.GDT_FLAG)) {
                gdtSdk.initAllAd(AdMediatorWrapper.gdt_PosID);
            }
        }
    }

    /**
     * Only the first priority entry counts. If its SDK has a video loaded, that SDK shows it;
     * otherwise the other SDK is asked, whatever its loaded state. With no list the OPEN_FLAG SDK
     * is preferred, and a first entry matching neither flag shows nothing.
     */
    public void showRewardAd() {
        Log.d(TAG, "showRewardAd");
        boolean gdtLoadFinish = gdtSdk.hasRewardVideoLoaded();
        boolean openLoadFinish = opensdk.hasRewardVideoLoaded();
        if (priorityCNList != null && priorityCNList.length > 0) {
            String platform = priorityCNList[0];
            switch (platform) {
                case AdMediatorWrapper.OPEN_FLAG:
                    if (openLoadFinish) {
                        opensdk.showRewardVideoAd();
                    } else {
                        gdtSdk.showAd(); // 展示广点通
                    }
                    break;
                case AdMediatorWrapper.GDT_FLAG:
                    if (gdtLoadFinish) {
                        gdtSdk.showAd();
                    } else {
                        opensdk.showRewardVideoAd(); // 展示字节
                    }
                    break;
            }
        } else {
            if (openLoadFinish) {
                opensdk.showRewardVideoAd();
            } else {
                gdtSdk.showAd(); // 展示广点通
            }
        }
    }

    public boolean hasRewardVideoLoaded() {
        return gdtSdk.hasRewardVideoLoaded() || opensdk.hasRewardVideoLoaded();
    }

    /**
     * Stops at the first recognised flag, so only one SDK is asked per call. currentBannerType is
     * recorded so that hideBannerAd reaches the same SDK.
     */
    public void showBannerAd() {
        for (int i = 0; i < priorityCNList.length; i++) {
            String platform = priorityCNList[i];
            if (platform.equals(AdMediatorWrapper.OPEN_FLAG)) {
                currentBannerType = AdMediatorWrapper.OPEN_FLAG;
                opensdk.showBannerAd();
                break;
            } else if (platform.equals(AdMediatorWrapper.GDT_FLAG)) {
                currentBannerType = AdMediatorWrapper.GDT_FLAG;
                gdtSdk.showBannerAd();
                break;
            }
        }
    }

    /**
     * Does nothing when the stored flag matches neither constant.
     */
    public void hideBannerAd() {
        if (currentBannerType.equals(AdMediatorWrapper.OPEN_FLAG)) {
            opensdk.hideBannerAd();
        } else if (currentBannerType.equals(AdMediatorWrapper.GDT_FLAG)) {
            gdtSdk.hideBannerAd();
        }
    }

    public void showInterstitialAd() {
        for (int i = 0; i < priorityCNList.length; i++) {
            String platform = priorityCNList[i];
            if (platform.equals(AdMediatorWrapper.OPEN_FLAG)) {
                currentInterstitialType = AdMediatorWrapper.OPEN_FLAG;
                opensdk.showInterstitialAd();
                break;
            } else if (platform.equals(AdMediatorWrapper.GDT_FLAG)) {
                currentInterstitialType = AdMediatorWrapper.GDT_FLAG;
                gdtSdk.showInterstitialAd();
                break;
            }
        }
    }

    public void hideInterstitialAd() {
        if (currentInterstitialType.equals(AdMediatorWrapper.OPEN_FLAG)) {
            opensdk.hideInterstitialAd();
        } else if (currentInterstitialType.equals(AdMediatorWrapper.GDT_FLAG)) {
            gdtSdk.hideInterstitialAd();
        }
    }

    /**
     * Reads the string stored by saveSplashAdLocal; the default "no" means nothing was saved. The
     * splash uses the first recognised flag in that saved string rather than priorityCNList, so it
     * works from configureSdk without initAllAd.
     */
    public void showSplashAd(FrameLayout mFrameLayout, Activity app) {
        mSharedPreferences = app.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        String priorityStr = mSharedPreferences.getString("priorityStr", "no");
        Log.d(TAG, "showSplashAd priorityStr = " + priorityStr);
        if (priorityStr.equals("no")) return;
        String[] tmpList = priorityStr.split(";");
        for (int i = 0; i < tmpList.length; i++) {
            String platform = tmpList[i];
            if (platform.equals(AdMediatorWrapper.OPEN_FLAG)) {
                opensdk.showSplash(mFrameLayout);
                break;
            } else if (platform.equals(AdMediatorWrapper.GDT_FLAG)) {
                gdtSdk.showSplash(mFrameLayout);
                break;
            }
        }
    }

    /**
     * Uses AdMediatorWrapper.app, so AdMediatorWrapper.init must have run; commit writes the value
     * synchronously.
     */
    public void saveSplashAdLocal(String priorityStr) {
        mSharedPreferences = AdMediatorWrapper.app.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // 将获取过来的值放入文件
        editor.putString("priorityStr", priorityStr);
        editor.commit();
    }

    /**
     * Once the key is removed, showSplashAd reads the "no" default and shows no splash.
     */
    public void removeSplashAdLocal() {
        mSharedPreferences = AdMediatorWrapper.app.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove("priorityStr");
        editor.commit();
    }

    /**
     * Uses the same first-match rule as showBannerAd and records currentNativeType for
     * hideNativeAd.
     */
    public void showNativeAd() {
        for (int i = 0; i < priorityCNList.length; i++) {
            String platform = priorityCNList[i];
            if (platform.equals(AdMediatorWrapper.OPEN_FLAG)) {
                currentNativeType = AdMediatorWrapper.OPEN_FLAG;
                opensdk.showNativeAd();
                break;
            } else if (platform.equals(AdMediatorWrapper.GDT_FLAG)) {
                currentNativeType = AdMediatorWrapper.GDT_FLAG;
                gdtSdk.showNativeAd();
                break;
            }
        }
    }

    public void hideNativeAd() {
        if (currentNativeType.equals(AdMediatorWrapper.OPEN_FLAG)) {
            opensdk.hideNativeAd();
        } else if (currentNativeType.equals(AdMediatorWrapper.GDT_FLAG)) {
            gdtSdk.hideNativeAd();
        }
    }
}
