/*
 * Static entry points for the game's script side. The request methods forward to the AdMediator
 * singleton, and the on-event methods turn SDK events into named messages for the game. init must
 * be called first: it stores the activity and layout that showSplashAd and the splash preference
 * methods read, and it configures both SDKs. Each event method posts its message through
 * Cocos2dxHelper.runOnGLThread, so AppActivity.InfoToJs runs on the GL thread rather than on the
 * thread that raised the event.
 */
package org.cocos2dx.javascript.service.admediator;

import android.util.Log;
import android.widget.FrameLayout;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AdMediatorWrapper {
    private static final String TAG = "AdMediatorWrapper";

    public static FrameLayout mFrameLayout;
    public static AppActivity app;

    /**
     * Platform flags expected in priority strings; AdMediator matches them by exact string
     * equality.
     */
    public static final String OPEN_FLAG = "byteDance";
    public static final String GDT_FLAG = "tencent";

    /**
     * IDs passed to the SDKs in configureSdk and initAllAd; they are public and not final, so they
     * can be reassigned before those calls.
     */
    public static String open_AppId = "YOUR_OPEN_APP_ID";
    public static String open_CodeId = "YOUR_OPEN_CODE_ID";
    public static String gdt_AppId = "YOUR_GDT_APP_ID";
    public static String gdt_PosID = "YOUR_GDT_POS_ID";


    // 初始化
    public static void init(AppActivity app, FrameLayout mFrameLayout) {
        // Stored before configureSdk runs, because AdMediator's splash preference methods read app
        // from this class.
        AdMediatorWrapper.mFrameLayout = mFrameLayout;
        AdMediatorWrapper.app = app;
        AdMediator.getInstance().configureSdk(app, mFrameLayout);
    }

    public static void initAllAd(String priorityCNStr) {
        Log.d(TAG, "initAllAd priorityCNStr = " + priorityCNStr);
        // The string is split on ';' by AdMediator; a null or empty value keeps the earlier list.
        AdMediator.getInstance().initAllAd(priorityCNStr);
    }

    public static void showRewardAd() {
        Log.d(TAG, "showRewardAd");
        AdMediator.getInstance().showRewardAd();
    }

    public static boolean hasRewardVideoLoaded() {
        return AdMediator.getInstance().hasRewardVideoLoaded();
    }

    /**
     * Reward-video events: each name is the string the game receives, and the empty second
     * argument carries no data.
     */
    public static void onADLoad() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.InfoToJs("onRewardedVideoLoaded", "");
            }
        });
    }

    public static void onADShow() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.InfoToJs("onRewardedVideoShown", "");
            }
        });
    }

    public static void onADFinished() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.InfoToJs("onRewardedVideoFinished", "");
            }
        });
    }

    public static void onADClosed() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.InfoToJs("onRewardedVideoClosed", "");
            }
        });
    }

    public static void onReward() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.InfoToJs("onRewarded", "");
            }
        });
    }

    /**
     * Reward-video failure; interstitial failures use their own event name below.
     */
    public static void onVideoAdError() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.InfoToJs("onVideoAdError", "");
            }
        });
    }

    public static void onInterstitialAdClosed() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.InfoToJs("onInterstitialAdClosed", "");
            }
        });
    }

    public static void onInterstitialAdError() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.InfoToJs("onInterstitialAdError", "");
            }
        });
    }

    /**
     * Sent under the name splashOnHide, which has no on prefix, unlike the other events.
     */
    public static void onSplashOnHide() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.InfoToJs("splashOnHide", "");
            }
        });
    }

    public static void showBannerAd() {
        AdMediator.getInstance().showBannerAd();
    }

    public static void hideBannerAd() {
        AdMediator.getInstance().hideBannerAd();
    }

    public static void showInterstitialAd() {
        AdMediator.getInstance().showInterstitialAd();
    }

    public static void hideInterstitialAd() {
        AdMediator.getInstance().hideInterstitialAd();
    }

    /**
     * Passes the activity and layout saved by init; both are null if init has not run.
     */
    public static void showSplashAd() {
        AdMediator.getInstance().showSplashAd(mFrameLayout, app);
    }

    public static void saveSplashAdLocal(String priorityStr) {
        AdMediator.getInstance().saveSplashAdLocal(priorityStr);
    }

    public static void removeSplashAdLocal() {
        AdMediator.getInstance().removeSplashAdLocal();
    }
}
