/*
 * Static entry points that forward to the MyTaptapSdk singleton and hold the TapTap client id used
 * by both the anti-addiction kit and the login helper.
 */
package com.cocos.game.mytaptapsdk;

import com.cocos.game.AppActivity;

public class MyTaptapSdkWrapper {
    private static String TAG = MyTaptapSdkWrapper.class.getSimpleName();
    private static String gameIdentifier = "YOUR_TAPTAP_CLIENT_ID";

    public static void init(AppActivity activity){
        MyTaptapSdk.getInstance().configureSdk(activity);
    }

    /**
     *防沉迷退出账号
     */
    public static void logout (){
        MyTaptapSdk.getInstance().logout();
    }


    /**
     *开启防沉迷
     */
    public static void startUp (){
        MyTaptapSdk.getInstance().startUp();
    }

    public static String getClientId(){
        return gameIdentifier;
    }

    /**
     * This is an instance method, unlike the other members, so callers need a MyTaptapSdkWrapper
     * object.
     */
    public int getUserAge(){
        return MyTaptapSdk.getInstance().getUserAge();
    }
}
