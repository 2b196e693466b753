/*
 * Checks the rewarded video, splash, banner and interstitial ads through the mediator's static
 * entry points, and that destroying the activity releases them. Each test clears
 * AdMediatorWrapper.app and calls startAds, which runs initOtherSdk and then runs, by hand, the
 * AppInitService it queued, where the ads are set up. Results are read from the script calls
 * through sent, and from the views that onScreen finds in the activity's content frame.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.cocos.game.service.admediator.AdMediatorWrapper;
import com.qq.e.ads.banner2.UnifiedBannerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Ads, set up by the AppInitService that initOtherSdk starts. */
public class AdsTest extends AppTestBase {

    @Before
    public void resetAds() {
        // Cleared so that each test's startAds sets the ads up again and does not find an earlier
        // test's setup.
        AdMediatorWrapper.app = null;
    }

    /** The script agrees; the service that initOtherSdk started sets up the ads. */
    private static void startAds() {
        AppActivity.initOtherSdk();
        // The service is taken from the application, not from the activity, and must be
        // AppInitService, so any other first service fails here.
        Intent intent = shadowOf(Utils.appActivity.getApplication()).getNextStartedService();
        assertEquals(AppActivity.AppInitService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent runs on this thread, and settle then runs the UI and game-thread work it
        // posted.
        Robolectric.buildService(AppActivity.AppInitService.class, intent).create().get().onHandleIntent(intent);
        settle();
    }

    /** Children of the content frame of this class exactly (the splash and interstitial are plain views). */
    private static List<View> onScreen(AppActivity a, Class<?> type) {
        ViewGroup content = a.findViewById(android.R.id.content);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            // Because the class must match exactly, a FrameLayout child or a banner does not count
            // when View.class is asked for, so a banner is never taken for a splash.
            if (content.getChildAt(i).getClass() == type) {
                views.add(content.getChildAt(i));
            }
        }
        return views;
    }

    @Test
    public void rewardVideoLoadsShowsRewardsClosesAndReloads() {
        startAds();
        AdMediatorWrapper.initAllAd("byteDance");
        // initAllAd loads one rewarded video straight away and reports it with an empty value.
        assertEquals(List.of(""), sent("onRewardedVideoLoaded"));
        assertTrue(AdMediatorWrapper.hasRewardVideoLoaded());

        AdMediatorWrapper.showRewardAd();
        // Showing uses up the loaded video, so the check is false until the reload.
        assertFalse(AdMediatorWrapper.hasRewardVideoLoaded());
        // The calls are cut from the first load onward, so whatever the setup sent earlier does
        // not matter. After the close a new load follows, which makes six calls in order.
        List<String> calls = sent();
        assertEquals(List.of("onRewardedVideoLoaded=", "onRewardedVideoShown=",
                "onRewardedVideoFinished=", "onRewarded=", "onRewardedVideoClosed=",
                "onRewardedVideoLoaded="), calls.subList(calls.indexOf("onRewardedVideoLoaded="), calls.size()));
        assertTrue(AdMediatorWrapper.hasRewardVideoLoaded());
    }

    @Test
    public void showRewardAdWithNoneLoadedSendsError() {
        startAds();
        assertFalse(AdMediatorWrapper.hasRewardVideoLoaded());
        AdMediatorWrapper.showRewardAd();
        // With nothing loaded, showing sends onVideoAdError and no rewarded-video calls.
        assertEquals(List.of(""), sent("onVideoAdError"));
    }

    @Test
    public void reloadRewardAdsLoadsAnother() {
        startAds();
        AdMediatorWrapper.initAllAd("byteDance");
        AdMediatorWrapper.reloadRewardAds();
        // One load from initAllAd and one from the reload make two.
        assertEquals(2, sent("onRewardedVideoLoaded").size());
        assertTrue(AdMediatorWrapper.hasRewardVideoLoaded());
    }

    @Test
    public void savedSplashShowsOverTheGameNowAndAtTheNextStartUntilRemoved() {
        startAds();
        // The frame starts with no plain child view, so any plain view found later is the splash.
        assertTrue(onScreen(activity, View.class).isEmpty());

        AdMediatorWrapper.saveSplashAdLocal("byteDance");
        AdMediatorWrapper.showSplashAd();
        settle();
        List<View> splash = onScreen(activity, View.class);
        assertEquals(1, splash.size());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The splash must be the last child, so it is drawn above the game.
        assertEquals(content.getChildCount() - 1, content.indexOfChild(splash.get(0)));
        // No hide is sent until the splash is tapped; the tap closes it and sends exactly one
        // splashOnHide.
        assertTrue(sent("splashOnHide").isEmpty());
        splash.get(0).performClick();
        assertTrue(onScreen(activity, View.class).isEmpty());
        assertEquals(List.of(""), sent("splashOnHide"));

        // The next start: a new process's activity shows the saved splash as the ads are set up.
        controller.pause().stop().destroy();
        // Cleared as in startApp, so that nothing from the destroyed activity is reused.
        Utils.appActivity = null;
        AppActivity next = Robolectric.buildActivity(AppActivity.class).setup().get();
        startAds();
        // The saved splash shows on the new activity without any call to showSplashAd.
        assertEquals(1, onScreen(next, View.class).size());

        // After removal, closing the current splash and calling showSplashAd show nothing new, and
        // the hides add up to two.
        AdMediatorWrapper.removeSplashAdLocal();
        onScreen(next, View.class).get(0).performClick();
        AdMediatorWrapper.showSplashAd();
        settle();
        assertTrue(onScreen(next, View.class).isEmpty());
        assertEquals(2, sent("splashOnHide").size());
    }

    @Test
    public void bannerShowsInTheContentFrameOnceAndHides() {
        startAds();
        AdMediatorWrapper.showBannerAd();
        // The second show call adds no second banner.
        AdMediatorWrapper.showBannerAd();
        settle();
        List<View> banners = onScreen(activity, UnifiedBannerView.class);
        assertEquals(1, banners.size());
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        assertEquals(size.x, banners.get(0).getLayoutParams().width);
        // The banner is as wide as the display and width/6.4 high, e.g. 1080 px wide gives 168.75,
        // rounded to 169 px.
        assertEquals(Math.round(size.x / 6.4f), banners.get(0).getLayoutParams().height);

        AdMediatorWrapper.hideBannerAd();
        settle();
        assertTrue(onScreen(activity, UnifiedBannerView.class).isEmpty());
    }

    @Test
    public void interstitialShowsClosesOnTapAndReportsNoFill() {
        startAds();
        AdMediatorWrapper.showInterstitialAd();
        settle();
        List<View> shown = onScreen(activity, View.class);
        assertEquals(1, shown.size());
        // A tap closes the interstitial and sends onInterstitialAdClosed once.
        shown.get(0).performClick();
        settle();
        assertTrue(onScreen(activity, View.class).isEmpty());
        assertEquals(List.of(""), sent("onInterstitialAdClosed"));

        // hideInterstitialAd takes a shown one away without a close event.
        AdMediatorWrapper.showInterstitialAd();
        settle();
        AdMediatorWrapper.hideInterstitialAd();
        settle();
        assertTrue(onScreen(activity, View.class).isEmpty());
        // Still one close: hiding took the interstitial away without sending a close.
        assertEquals(1, sent("onInterstitialAdClosed").size());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, showing adds no view and sends onInterstitialAdError.
        shadowOf(cm).setActiveNetworkInfo(null);
        AdMediatorWrapper.showInterstitialAd();
        settle();
        assertTrue(onScreen(activity, View.class).isEmpty());
        assertEquals(List.of(""), sent("onInterstitialAdError"));
    }

    @Test
    public void destroyReleasesTheAdsWithoutError() {
        startAds();
        AdMediatorWrapper.initAllAd("byteDance");
        controller.pause().stop().destroy();
        // Passes when destroy logs no message starting with "unregisterReceiver error" under the
        // AppActivity tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
            assertFalse(item.msg, item.msg.startsWith("unregisterReceiver error"));
        }
    }
}
