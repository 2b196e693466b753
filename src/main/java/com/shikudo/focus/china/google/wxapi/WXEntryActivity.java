package com.shikudo.focus.china.google.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.cocos.game.AccountHelper;
import com.cocos.game.AppActivity;
import com.cocos.game.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts <package>.wxapi.WXEntryActivity with its answer. The sign-in code goes to the
 * script side through AccountHelper.toConnectAccount; then the activity finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an account helper (initOtherSdk has not run) there is nobody to hand the answer to.
        AccountHelper accountHelper = AppActivity.accountHelper;
        if (accountHelper == null) {
            LogUtil.w(TAG, "no account helper, answer dropped");
            finish();
            return;
        }
        accountHelper.initWeChatApi();
        if (!accountHelper.api.handleIntent(getIntent(), this)) {
            LogUtil.w(TAG, "not a WeChat answer");
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.d(TAG, "onResp errCode: " + resp.errCode);
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            AppActivity.accountHelper.toConnectAccount(((SendAuth.Resp) resp).code, AccountHelper.Account_WeChat);
        } else {
            AppActivity.accountHelper.toConnectAccount("", "");
        }
        finish();
    }
}
