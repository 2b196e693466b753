/*
 * Sets up the TapTap anti-addiction UI kit and reports its outcome to the game script.
 * configureSdk stores the activity and registers a callback through oldConfigure. startUp later
 * launches the check for the device id on that stored activity, so configureSdk must come first.
 * Most callback codes end in passAndCloseBlockBtn, which sends the stored TapTap user id to
 * JavaScript as taptapAntiAddictionPass; two codes restart the check and one is only logged.
 */
package com.cocos.game.mytaptapsdk;

import android.util.Log;

import com.cocos.game.AppActivity;
import com.cocos.game.Utils;
import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;

import java.util.Map;

/**
 * Taptap包装类
 */
public class MyTaptapSdk {

    private static String TAG = MyTaptapSdk.class.getSimpleName();

    private static MyTaptapSdk instance;
    private AppActivity m_MainActivity;


    public static MyTaptapSdk getInstance() {
        if  (instance == null) {
            instance = new MyTaptapSdk();
        }
        return instance;
    }

    /**
     *防沉迷旧配置
     * @param activity
     */
    private void oldConfigure(AppActivity activity){
        AntiAddictionFunctionConfig functionOptions = new AntiAddictionFunctionConfig.Builder()
                .enablePaymentLimit(false)
                .enableOnLineTimeLimit(false)
                .showSwitchAccount(false)
                .build();

        // The client id comes from MyTaptapSdkWrapper, the same value TaptapLoginSDK passes to
        // TapLoginHelper.init.
        AntiAddictionUIKit.init(activity, MyTaptapSdkWrapper.getClientId() , functionOptions, new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> extras) {
                // 防沉迷回调状态码
                if (code == 500) {
                    Log.d(TAG , "LOGIN_SUCCESS");
                    passAndCloseBlockBtn();
                } else if (code == 1030) {
                    //夜间宵禁处理
                    Log.d(TAG , "NIGHT_STRICT");
                    passAndCloseBlockBtn();
                } else if (code == 1095) {
                    Log.d(TAG , "OPEN_ALERT_TIP");
                    //开启弹框提示
                    passAndCloseBlockBtn();
                } else if (code == 1000) {
                    //登出，可以忽略
                    Log.d(TAG , "LOGOUT");
                } else if (code == 9002) {
                    //防沉迷中部分
                    Log.d(TAG , "REAL_NAME_STOP");
                    startUp();
                } else if (code == 1001) {
                    Log.d(TAG , "SWITCH_ACCOUNT");
                    startUp();
                } else {
                    // Every code not matched above also reports a pass to the game.
                    passAndCloseBlockBtn();
                }
            }
        });
    }

    /**
     *通知游戏防沉迷已通过
     */
    private void passAndCloseBlockBtn(){
        // Sends whatever id TaptapLoginSDKWrapper holds when the callback fires; TaptapLoginSDK
        // sets that id only after a successful TapTap sign-in.
        String info = TaptapLoginSDKWrapper.getUserId();
        Utils.InfoToJs("taptapAntiAddictionPass", info);
    }

    public void configureSdk(AppActivity m_MainActivity) {
        Log.d(TAG, "Init");
        this.m_MainActivity = m_MainActivity;
        oldConfigure(m_MainActivity);
    }

    public int getUserAge(){
        // Passes through the kit's age limit for the current user; AntiAddictionKit defines what
        // the returned number means.
        return AntiAddictionKit.currentUserAgeLimit();
    }

    /**
     * 防沉迷退出账号
     */
    public void logout(){
        AntiAddictionUIKit.logout();
    }


    /**
     *开启防沉迷
     */
    public void startUp(){
        Log.d(TAG, "startUp");
        String deviceId = AppActivity.getMyDeviceId();
        // A failure in startup is logged and swallowed, so callers such as the login success
        // handler carry on normally.
        try {
            AntiAddictionUIKit.startup(m_MainActivity, false, deviceId);
        } catch (Exception e){
            Log.e(TAG, "startup err: " + e);
        }
    }
}
