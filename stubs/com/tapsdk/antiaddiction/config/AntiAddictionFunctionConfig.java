// Stand-in for the TapTap anti-addiction SDK: AntiAddictionFunctionConfig and its Builder. The
// stand-in enforces no payment or online-time limits, so the options are not kept.
package com.tapsdk.antiaddiction.config;

public class AntiAddictionFunctionConfig {

    public static class Builder {
        public Builder enablePaymentLimit(boolean enable) {
            return this;
        }

        public Builder enableOnLineTimeLimit(boolean enable) {
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            return this;
        }

        public AntiAddictionFunctionConfig build() {
            return new AntiAddictionFunctionConfig();
        }
    }
}
