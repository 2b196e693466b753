/*
 * Wraps the Tencent QQ SDK as a lazily created singleton that is also its own result listener.
 * configureSdk builds the Tencent client and keeps the activity, and Login and LogOut act through
 * both. The host activity must forward activity results to onActivityResult, which lets the SDK
 * call onComplete, onError or onCancel here. onComplete reads the openid from the JSON response
 * and passes it to MyQQSdkWrapper.toConnectAccount with type "qq".
 */
package com.cocos.game.myqqsdk;

import android.content.Intent;

import com.cocos.game.AppActivity;
import com.cocos.game.LogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class MyQQSdk  implements IUiListener {
    private static String TAG = MyQQSdk.class.getSimpleName();
    private static MyQQSdk instance;

    private AppActivity m_MainActivity;

    private Tencent m_Tencent;
    public static MyQQSdk getInstance() {
        if(instance == null) {
            instance = new MyQQSdk();
        }

        return instance;
    }

    /**
     * QQ登出
     */
    public void LogOut() {
        LogUtil.d(TAG, "QQLogOut");
        m_Tencent.logout(m_MainActivity);
    }

    /**
     * QQ登录
     */
    public void Login() {
        LogUtil.d(TAG, "QQLogin");
        // configureSdk must run first, since m_Tencent and m_MainActivity stay null until then;
        // passing this sends the outcome to the listener methods below.
        m_Tencent.login(m_MainActivity, "all",this);
    }

    /**
     * 配置QQ
     * @param m_MainActivity
     */
    public void configureSdk(AppActivity m_MainActivity) {
        LogUtil.d(TAG, "Init");
        m_Tencent = Tencent.createInstance(MyQQSdkWrapper.APP_ID,m_MainActivity.getApplicationContext(),"get_user_info");
        this.m_MainActivity = m_MainActivity;
    }

    /**
     * QQ登录回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onCancel() {
        LogUtil.d(TAG, "onCancel");
    }

    @Override
    public void onComplete(Object response) {
        // 响应中含有登录凭证，不写入日志
        LogUtil.d(TAG,"onComplete");
        if (null == response) {
            return;
        }
        try {
            // A response that is not a JSONObject, or that lacks openid, throws here; only the
            // error is logged and no account is connected.
            JSONObject jsonResponse = (JSONObject) response;
            String openId = jsonResponse.getString("openid");
            MyQQSdkWrapper.toConnectAccount(openId,"qq");
        } catch (Exception e) {
            LogUtil.e(TAG, "getOpenid err : " + e);
        }
    }

    @Override
    public void onError(UiError uiError) {
        LogUtil.d(TAG,"onError: code:" + uiError.errorCode + ", msg:"
                + uiError.errorMessage + ", detail:" + uiError.errorDetail);
    }

    @Override
    public void onWarning(int i) {
        LogUtil.d(TAG,"onWarning "+i);
    }
}
