/*
 * Creates, places and tears down one unified banner view inside a FrameLayout given by the caller,
 * and logs the SDK's banner callbacks. configureAd must be called before showAd, because showAd
 * adds the new view to that layout. Each showAd destroys any earlier banner and builds a fresh
 * one, so bv holds the one banner this object has attached. The class is its own listener, so
 * every load, exposure and click event for the view comes back to the methods below.
 */
package com.cocos.game.service.admediator.gdtsdk;

import android.graphics.Point;
import android.util.Log;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

import com.cocos.game.AppActivity;

public class MyGdtBanner implements UnifiedBannerADListener {
    private static final String TAG = "MyGdtBanner";

    private AppActivity appActivity;
    private FrameLayout mFrameLayout;

    /**
     * The current banner; null before the first showAd and after hideAd.
     */
    private UnifiedBannerView bv;

    private static final String bannerPosId = "YOUR_GDT_BANNER_POS_ID";

    public MyGdtBanner(AppActivity activity) {
        this.appActivity = activity;
    }

    public void configureAd(FrameLayout mFrameLayout) {
        this.mFrameLayout = mFrameLayout;
    }

    public void showAd() {
        bv = getBanner();
        bv.loadAD();
    }

    public void hideAd() {
        mFrameLayout.removeView(bv);
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
    }

    /**
     * The order matters: the old view is detached from the layout before destroy. The new view is
     * then built with this object as listener and added to the layout before showAd calls loadAD
     * on it.
     */
    private UnifiedBannerView getBanner() {
        if (bv != null) {
            this.mFrameLayout.removeView(bv);
            bv.destroy();
        }
        // 1. context, 2. posId, 3. banner 监听
        bv = new UnifiedBannerView(appActivity, bannerPosId, this);
        bv.setRefresh(30);
        FrameLayout.LayoutParams layoutParams = getUnifiedBannerLayoutParams();
        mFrameLayout.addView(bv, layoutParams);
        return bv;
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        appActivity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        // Takes the full display width, with the height at a 6.4 to 1 ratio rounded to the nearest
        // pixel; a 1080-pixel-wide display gives 1080 / 6.4 = 168.75, so 169.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    @Override
    public void onNoAD(AdError e) {
        Log.d(TAG, String.format(Locale.getDefault(), "onNoAD, error code: %d, " +
                        "error msg: %s",
                e.getErrorCode(), e.getErrorMsg()));
    }

    @Override
    public void onADReceive() {
        Log.d(TAG, "onADReceive");
    }

    @Override
    public void onADExposure() {
        Log.d(TAG, "onADExposure");
    }

    @Override
    public void onADClosed() {
        Log.d(TAG, "onADClosed");
    }


    @Override
    public void onADClicked() {
        // getExt may return null, so the click URL falls back to an empty string in the log.
        Log.d(TAG, "onADClicked : " + (bv.getExt() != null ? bv.getExt().get("clickUrl") : ""));
    }

    @Override
    public void onADLeftApplication() {
        Log.d(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.d(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        Log.d(TAG, "onADCloseOverlay");
    }
}
