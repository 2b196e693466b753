// Stand-in for the banner/interstitial ad SDK's (com.qq.e) video options: the builder keeps nothing.
package com.qq.e.ads.cfg;

public class VideoOption {
    public static class Builder {
        public VideoOption build() {
            return new VideoOption();
        }
    }
}
