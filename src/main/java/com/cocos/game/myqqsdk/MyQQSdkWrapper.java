package com.cocos.game.myqqsdk;

import android.content.Intent;

import com.cocos.game.AppActivity;

/**
 * 安卓封装的QQ类
 * 激活第三方QQ登录接口
 * 选择QQ登录 或QQ登出
 * 接收QQ登录来自Cocos的事件
 */
public class MyQQSdkWrapper {
    private static String TAG = MyQQSdkWrapper.class.getSimpleName();
    private static AppActivity app;
    public static String APP_ID = "YOUR_QQ_APP_ID";
    /*
     *配置QQ
     */
    public static void init(AppActivity activity){
        // Kept for later calls. init must run before bindQQAccount or unbindQQAccount, since both
        // rely on the configured singleton.
        app = activity;
        MyQQSdk.getInstance().configureSdk(app);
    }

    /**
     * QQ登录
     * @param param
     */
    public static void bindQQAccount(String param){
        MyQQSdk.getInstance().Login();
    }


    /**
     * 连接QQ账号
     * @param openid
     * @param type
     */
    public static void toConnectAccount(String openid, String type) {
        // Passes the openid and the account type string on to the shared account helper.
        AppActivity.accountHelper.toConnectAccount(openid,type);
    }

    /**
     * QQ登出
     * @param param
     */
    public static void unbindQQAccount(String param){
        MyQQSdk.getInstance().LogOut();
    }


    /**
     * 转发QQ登录结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        // Activity results are routed here so the QQ login listener gets its outcome.
        MyQQSdk.getInstance().onActivityResult(requestCode,resultCode,data);
    }
}
