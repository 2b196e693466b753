/*
 * Forwards design events to the GameAnalytics SDK through static calls. trackingInit turns on info
 * logging in debug mode and auto-detects the app version before initializing with
 * Utils.appActivity, and only logs an error when that activity is null.
 */
package com.cocos.game;

import com.alibaba.fastjson2.JSON;
import com.gameanalytics.sdk.GameAnalytics;

/**
 * 埋点
 */
public class TrackingSdk {
    private static String TAG = "TrackingSdk";

    /**
     * 记录事件
     *
     * @param eventName 名字（格式：种类:id:样式）
     */
    public static void logEvent(final String eventName) {
        // eventName is passed through unchanged; its colon-separated parts follow the format given
        // above.
        GameAnalytics.addDesignEvent(eventName);
    }

    /**
     * 记录事件
     *
     * @param eventName 名字（格式：名字:id:样式）
     * @param params json格式的参数
     */
    public static void logEventWithParam(final String eventName, final String params) {
        // params is parsed by fastjson2 as a JSON object and sent as the event's custom fields.
        GameAnalytics.addDesignEvent(eventName, JSON.parseObject(params));
    }

    /**
     * 初始化
     *
     * @param gameKey 项目key
     * @param secretKey 分析key
     */
    public static void trackingInit(final String gameKey, final String secretKey, final boolean isDebug) {
        if (Utils.appActivity == null) {
            LogUtil.e(TAG, "trackingInit no activity");
        } else {
            GameAnalytics.setEnabledInfoLog(isDebug);
            GameAnalytics.configureAutoDetectAppVersion(true);
            GameAnalytics.initialize(Utils.appActivity, gameKey, secretKey);
        }
    }
}
