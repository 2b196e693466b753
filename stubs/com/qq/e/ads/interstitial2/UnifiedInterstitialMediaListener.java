// Stand-in for the banner/interstitial ad SDK's (com.qq.e) interstitial video listener (the
// stand-in's interstitials are not videos, so it is never called).
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady(long videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(AdError e);

    void onVideoPageOpen();

    void onVideoPageClose();
}
