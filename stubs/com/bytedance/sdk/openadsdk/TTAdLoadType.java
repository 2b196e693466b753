// Stand-in for the reward/splash ad SDK's load type.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
