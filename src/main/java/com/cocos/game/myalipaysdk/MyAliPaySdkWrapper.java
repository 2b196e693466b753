/*
 * Static entry points for the game: init passes the activity to the MyAliPaySdk singleton and must
 * come before startPay, which forwards the order string to payV2.
 */
package com.cocos.game.myalipaysdk;

import com.cocos.game.AppActivity;

public class MyAliPaySdkWrapper {
    private static AppActivity app;
    private static String TAG = "MyAliPaySdkWrapper";

    public static void init(AppActivity mainActivity) {
        app = mainActivity;

        MyAliPaySdk.getInstance().configureSdk(mainActivity);
    }

    public static void startPay(final String orderInfo) {
        MyAliPaySdk.getInstance().payV2(orderInfo);
    }
}
