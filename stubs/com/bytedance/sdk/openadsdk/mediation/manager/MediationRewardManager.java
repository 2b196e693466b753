// Stand-in for the reward/splash ad SDK's mediation manager of a reward video: destroy does nothing.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationRewardManager {
    public void destroy() {
    }
}
