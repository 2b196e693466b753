// Stand-in for the reward/splash ad SDK's splash: its view is blank (white). It closes on a tap
// (closeType 1) or 3 seconds after getSplashView (closeType 3), on the main thread, and reports
// the close once through the listener. Removing the view is the caller's job.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class CSJSplashAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeUp = () -> close(3);
    private final View view;
    private SplashAdListener listener;
    private boolean closed;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    CSJSplashAd(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.WHITE);
        view.setOnClickListener(v -> close(1));
    }

    public View getSplashView() {
        handler.postDelayed(timeUp, 3000);
        return view;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    private void close(int closeType) {
        handler.removeCallbacks(timeUp);
        if (closed) {
            return;
        }
        closed = true;
        if (listener != null) {
            listener.onSplashAdClose(this, closeType);
        }
    }
}
