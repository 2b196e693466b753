/*
 * Routes the game's ad calls to three ad objects: GroMoreSdk for reward videos and the splash, a
 * banner, and an interstitial. configureSdk must run first, because it creates the three static
 * objects that the other methods call into. It then tries the splash at once. A splash is shown
 * only when a string is stored under the key "priorityStr" in private shared preferences and that
 * string is not "no". saveSplashAdLocal writes the string and removeSplashAdLocal deletes it.
 * Banner calls are posted to the UI thread through the activity held by AdMediatorWrapper.
 */
package com.cocos.game.service.admediator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cocos.game.AppActivity;
import com.cocos.game.LogUtil;
import com.cocos.game.service.admediator.gdtsdk.MyGdtBanner;
import com.cocos.game.service.admediator.gdtsdk.MyGdtInterstitial;

public class AdMediator {

    private static final String PREFERENCE_FILE_KEY = "com.shikudo.focusplant.shared_preferences";

    private static final String TAG = "AdMediator";

    /**
     * These are static, so every instance shares them. They stay null until configureSdk runs, and
     * a call that reaches one before then throws NullPointerException.
     */
    private static GroMoreSdk groMoreSdk;
    private static MyGdtBanner myGdtBanner;
    private static MyGdtInterstitial myGdtInterstitial;

    private static AdMediator instance;
    private SharedPreferences mSharedPreferences;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static AdMediator getInstance() {
        if (instance == null)
            instance = new AdMediator();
        return instance;
    }

    public void configureSdk(AppActivity activity) {
        groMoreSdk = new GroMoreSdk(activity);
        groMoreSdk.configureSdk();
        myGdtBanner = new MyGdtBanner(activity);
        // The banner gets the activity's root content view to attach itself to.
        myGdtBanner.configureAd(activity.findViewById(android.R.id.content));
        myGdtInterstitial = new MyGdtInterstitial(activity);

        // This must come after groMoreSdk is built, because showSplashAd calls
        // groMoreSdk.showSplash.
        showSplashAd(activity);
    }

    public void handleOnDestroy() {
        groMoreSdk.handleOnDestroy();
    }

    public boolean hasRewardVideoLoaded() {
        return groMoreSdk.hasRewardVideoLoaded();
    }

    public void hideBannerAd() {
        // This needs AdMediatorWrapper.app, which init sets before configureSdk. myGdtBanner is
        // read inside the lambda, so its value is the one current when the UI thread runs it.
        AdMediatorWrapper.app.runOnUiThread(() -> myGdtBanner.hideAd());
    }

    public void hideInterstitialAd() {
        myGdtInterstitial.hideAd();
    }

    public void hideNativeAd() {

    }

    /**
     * priorityCNStr is only logged here; the load does not use it.
     */
    public void initAllAd(String priorityCNStr){
        LogUtil.d(TAG, "initAllAd priorityCNStr = " + priorityCNStr);

        groMoreSdk.initAllAd();
    }

    public void reloadRewardAds() {
        groMoreSdk.reloadRewardAds();
    }

    public void removeSplashAdLocal() {
        mSharedPreferences = AdMediatorWrapper.app.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove("priorityStr");
        // commit blocks until the removal is written, and it does so before the method returns.
        editor.commit();
    }

    public void runTestAd() {
        groMoreSdk.runTestAd();
    }

    public void saveSplashAdLocal(String priorityStr) {
        mSharedPreferences = AdMediatorWrapper.app.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("priorityStr", priorityStr);
        editor.commit();
    }

    public void showBannerAd() {
        AdMediatorWrapper.app.runOnUiThread(() -> myGdtBanner.showAd());
    }

    public void showInterstitialAd() {
        myGdtInterstitial.showAd();
    }

    public void showNativeAd() {
    }

    public void showRewardAd() {
        LogUtil.d(TAG, "showRewardAd");
        groMoreSdk.showRewardAd();
    }

    public void showSplashAd(Activity activity) {
        mSharedPreferences = activity.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        // "no" is the default when nothing is saved, so a missing key and a stored "no" both skip
        // the splash. Any other stored value shows it.
        String priorityStr = mSharedPreferences.getString("priorityStr", "no");
        LogUtil.d(TAG, "showSplashAd priorityStr = " + priorityStr);
        if (priorityStr.equals("no")) {
            return;
        }

        groMoreSdk.showSplash();
    }
}
