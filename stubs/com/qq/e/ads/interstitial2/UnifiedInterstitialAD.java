// Stand-in for the banner/interstitial ad SDK's (com.qq.e) interstitial. All of it runs on the
// main thread. loadAD reports received, or, while the device has no connected network, no fill
// (onNoAD, code 1) - the trigger a test can set. show puts a blank (white) view over the
// activity's content; a tap on it removes it and reports closed. close() removes the view and
// reports nothing; destroy does nothing. The ad is an image ad (pattern type 1), never a video.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final UnifiedInterstitialADListener listener;
    private final View view;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.listener = listener;
        view = new View(activity);
        view.setBackgroundColor(Color.WHITE);
        view.setOnClickListener(v -> {
            content().removeView(view);
            listener.onADClosed();
        });
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    public int getAdPatternType() {
        return 1;
    }

    public String getECPMLevel() {
        return "";
    }

    public Map<String, Object> getExt() {
        return null;
    }

    public void loadAD() {
        activity.runOnUiThread(() -> {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                listener.onNoAD(new AdError(1, "no fill: no network"));
            } else {
                listener.onADReceive();
            }
        });
    }

    public void show() {
        activity.runOnUiThread(() -> content().addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void close() {
        activity.runOnUiThread(() -> content().removeView(view));
    }

    public void destroy() {
    }
}
