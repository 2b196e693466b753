/*
 * Drives TapTap sign-in through TapLoginHelper on the activity's UI thread. init passes the client
 * id to the helper. signIn registers a result callback and then starts the login. On success it
 * stores the profile openid in TaptapLoginSDKWrapper and starts the anti-addiction check through
 * MyTaptapSdk. signOut logs out of the helper the same way.
 */
package com.cocos.game.mytaptapsdk;

import android.app.Activity;
import android.util.Log;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;

public class TaptapLoginSDK {
    private static final String TAG = "TaptapLoginSDK";

    private static TaptapLoginSDK instance;

    public static TaptapLoginSDK getInstance() {
        if  (instance == null) {
            instance = new TaptapLoginSDK();
        }
        return instance;
    }

    /**
     * 初始化
     * @param activity
     */
    public void init(Activity activity){
        Log.d(TAG, "login init. ");
        // Posting to the UI thread lets callers on other threads use this method; the work may run
        // after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TapLoginHelper.init(activity, MyTaptapSdkWrapper.getClientId());
            }
        });
    }

    /**
     * 登录
     * @param activity
     */
    public void signIn(Activity activity){
        Log.d(TAG, "login signIn taptap start. ");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The callback is registered again on every signIn, before startTapLogin, so the
                // result of this attempt reaches the handlers below.
                TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                    @Override
                    public void onLoginCancel() {
                        // User cancels TapTap authorization
                        Log.d(TAG, "TapTap authorization cancelled");
                    }

                    @Override
                    public void onLoginError(AccountGlobalError error) {
                        // Error occurred during TapTap authorization
                        Log.d(TAG, "TapTap authorization failed. cause: " + error.getMessage());
                    }

                    @Override
                    public void onLoginSuccess(AccessToken token) {
                        // TapTap authorization succeeded
                        Log.d(TAG, "TapTap authorization succeed");
                        // The openid is stored before startUp because the anti-addiction callback
                        // reads it back through TaptapLoginSDKWrapper.getUserId when it reports a
                        // pass.
                        String userId = TapLoginHelper.getCurrentProfile().getOpenid();
                        Log.d(TAG, "signIn taptap info userId: " + userId);
                        TaptapLoginSDKWrapper.setUserId(userId);
                        MyTaptapSdk.getInstance().startUp();
                    }

                });

                TapLoginHelper.startTapLogin(activity, "basic_info");
            }
        });
    }

    /**
     * 登出
     * @param activity
     */
    public void signOut(Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TapLoginHelper.logout();
            }
        });
    }
}
