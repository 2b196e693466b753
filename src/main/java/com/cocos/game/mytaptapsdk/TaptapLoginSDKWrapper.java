/*
 * Static bridge for the game script. It keeps the activity given to init for later sign-in and
 * sign-out, holds the TapTap openid stored after login, and forwards third-party account results
 * to JavaScript.
 */
package com.cocos.game.mytaptapsdk;

import android.util.Log;

import com.cocos.game.AppActivity;
import com.cocos.game.Utils;

public class TaptapLoginSDKWrapper {
    public static final String Account_Taptap = "tapTap" ;

    private static String TAG = TaptapLoginSDKWrapper.class.getSimpleName();

    /**
     * Null until init runs; bindAccount and unbindAccount pass it straight to TaptapLoginSDK.
     */
    private static AppActivity app;

    private static String userId = "";
    public static void init(AppActivity activity){
        app = activity;
        TaptapLoginSDK.getInstance().init(app);
    }

    /**
     * 绑定Tap账号
     * @param param
     */
    public static void bindAccount(String param){
        Log.d(TAG,"bindAccount service: "+param);
        TaptapLoginSDK.getInstance().signIn(app);
    }

    /**
     * 解除绑定Tap账号
     * @param param
     */
    public static void unbindAccount(String param){
        Log.d(TAG,"unbindAccount service: "+param);
        TaptapLoginSDK.getInstance().signOut(app);
    }

    public static void setUserId(String id){
        userId = id;
    }

    public static String getUserId(){
        return  userId;
    }

    /**
     * 连接其他账号
     * @param openid
     * @param type
     */
    public static void toConnectAccount(String openid, String type) {
        Log.d(TAG, "to connect account");
        // For example, openid abc with type qq becomes abc;qq, the form in which the QQ login path
        // reports its account.
        String params = openid + ";" + type;
        Utils.InfoToJs("onThirdAccountLogin", params);
    }
}
