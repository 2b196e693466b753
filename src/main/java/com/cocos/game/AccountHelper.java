package com.cocos.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Handles Google sign-in and WeChat calls; every sign-in outcome goes to the script side through
 * toConnectAccount.
 */
public class AccountHelper {

    public static final String Account_WeChat = "weChat";
    public static final String Account_QQ = "qq";
    public static final String Account_Facebook = "facebook";
    public static final String Account_GooglePlay = "googlePlay";
    public static final String WeChat_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Activity results with this code belong to dealActivityResultByGooglePlay. LocationUtils uses
     * the same value, but permission results come through a separate callback.
     */
    public static final int RequestCode = 2000;//登陆google play时的请求码

    private static final String TAG = "AccountHelper";

    private Context context;
    private Activity activity;

    //微信的api实例
    public IWXAPI api = null;
    private GoogleSignInOptions gso;
    private GoogleSignInAccount signInAccount = null;
    private Player player = null;

    public AccountHelper(Context ctx, Activity act) {
        context = ctx;
        activity = act;
        gso = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
    }

    /**
     * Creates the API only once; later calls keep it. regToWx instead always replaces it.
     */
    public void initWeChatApi() {
        if (api == null) {
            // 通过WXAPIFactory工厂获取IWXApI的示例
            api = WXAPIFactory.createWXAPI(Utils.appActivity, WeChat_APP_ID, true);
        }
    }

    /**
     * 登陆成功后获取玩家信息
     *
     * @param isNotFirstLogin 是否不是初次登陆
     */
    private void onSignInSuccessByGooglePlay(final boolean isNotFirstLogin) {
        // isNotFirstLogin means the account came from stored sign-in data. If the player fetch
        // fails then, the stored sign-in is cleared. A fresh sign-in that fails reports ("", "").
        Games.getGamesClient(context, signInAccount).setViewForPopups(activity.getWindow().getDecorView());

        // 获取用户信息
        Games.getPlayersClient(activity, signInAccount).getCurrentPlayer().addOnCompleteListener(activity, new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                if (task.isSuccessful()) {
                    LogUtil.d(TAG, "player client get success");

                    player = task.getResult();
                    LogUtil.d(TAG, "player info: " + player.getPlayerId() + " " + player.getDisplayName());
                    // On success the player id is sent with the googlePlay account type.
                    toConnectAccount(player.getPlayerId(),Account_GooglePlay);
                } else {
                    LogUtil.d(TAG, "player client get failed");
                    if (isNotFirstLogin) { // 本地存有之前的账号验证信息，但验证未通过，直接把本地记录清除
                        signOutByGooglePlay();
                    } else {
                        toConnectAccount("","");
                    }
                }
            }
        });
    }

    /**
     * 处理登陆的返回结果
     */
    public void dealActivityResultByGooglePlay(Intent data) {
        // A null result is handled like a failed sign-in.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result == null) {
            LogUtil.d(TAG, "player sign in error，no result ");
            toConnectAccount("","");
            return;
        }
        if (result.isSuccess()) {
            LogUtil.d(TAG, "player signed in succeed");
            signInAccount = result.getSignInAccount();
            onSignInSuccessByGooglePlay(false);
        } else {
            LogUtil.d(TAG, "player sign in error msg: " + result.getStatus().getStatusMessage() + "  statusId: " + result.getStatus().getStatusCode());
            toConnectAccount("","");
        }
    }

    /**
     * 静默登陆，用于在本地有已保存的登陆信息的情况下，无需手动输入密码就登陆
     */
    public void signInSilentlyByGooglePlay() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        // A stored account that already holds the scopes of gso skips the silent sign-in request.
        if (GoogleSignIn.hasPermissions(account, gso.getScopeArray())) {
            LogUtil.d(TAG, "already signed in");
            signInAccount = account;
            onSignInSuccessByGooglePlay(true);
        } else {
            LogUtil.d(TAG, "have not signed in before");
            // An exception here is only logged, so no result reaches the script side on this path.
            try {
                GoogleSignIn.getClient(context, gso).silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() { // 静默登陆
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            LogUtil.d(TAG, "player has silent signed in");
                            signInAccount = task.getResult();
                            onSignInSuccessByGooglePlay(false);
                        } else {
                            LogUtil.d(TAG, "player need manuel to sign in " + ((ApiException) task.getException()).getStatusCode());
                            toConnectAccount("","");
                        }
                    }
                });
            } catch (Exception e) {
                LogUtil.e(TAG, "silentSignIn err: " + e);
            }
        }
    }

    public void openWeChat() {
        // Runs on the UI thread and calls initWeChatApi first, so api is non-null before use.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initWeChatApi();
                api.openWXApp();
            }
        });
    }

    public void regToWx() {
        // 通过WXAPIFactory工厂获取IWXApI的示例
        api = WXAPIFactory.createWXAPI(Utils.appActivity, WeChat_APP_ID, true);
        LogUtil.d(TAG, "regToWx api = " + api);
        api.registerApp(WeChat_APP_ID);
        // On each refresh broadcast the app is registered again with the current api. Every call
        // to regToWx registers one more receiver.
        Utils.appActivity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(WeChat_APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public void signInIntentByGooglePlay() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent signInIntent = GoogleSignIn.getClient(activity, gso).getSignInIntent();
                    // The result comes back through the activity's onActivityResult with
                    // RequestCode.
                    activity.startActivityForResult(signInIntent, RequestCode);
                } catch (Exception e) {
                    LogUtil.e(TAG, "signInIntentByGooglePlay err: " + e);
                    toConnectAccount("","");
                }
            }
        });
    }

    public void signInWeChat() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initWeChatApi();

                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                api.sendReq(req);
                LogUtil.d(TAG, "signInWeChat req = " + req);
            }
        });
    }

    public void signOutByGooglePlay() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    GoogleSignIn.getClient(activity, gso).signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                LogUtil.d(TAG, "google play sign out succeed");
                                // ("", googlePlay) marks a completed sign-out; ("", "") marks a
                                // failure.
                                toConnectAccount("",Account_GooglePlay);
                            } else {
                                LogUtil.d(TAG, "google play sign out failed");
                                toConnectAccount("","");
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtil.e(TAG, "signOutByGooglePlay err: " + e);
                }
            }
        });
    }

    public void signOutWeChat() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initWeChatApi();
            }
        });
    }

    private void toDisconnectAccount(String nickName) {
    }

    /**
     * Sends "openId;accountId", e.g. ("abc", "googlePlay") becomes "abc;googlePlay". A ';' inside
     * either part makes the split ambiguous, and both parts empty means failure.
     */
    public void toConnectAccount(String openId, String accountId) {
        LogUtil.d(TAG, "to connect account");
        Utils.InfoToJs("onThirdAccountLogin", openId + ";" + accountId);
    }


}
