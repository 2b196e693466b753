// Stand-in for the banner/interstitial ad SDK's (com.qq.e) banner: a blank (white) view that the
// caller places; loadAD reports received at once. Refresh and destroy do nothing, no extras.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.Map;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
        setBackgroundColor(Color.WHITE);
    }

    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        listener.onADReceive();
    }

    public void destroy() {
    }

    public Map<String, Object> getExt() {
        return null;
    }
}
