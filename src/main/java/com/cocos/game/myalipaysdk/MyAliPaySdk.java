/*
 * Starts an Alipay payment for a prepared order string and reports the outcome to the game through
 * Utils.InfoToJs. configureSdk must store the activity first, because each PayTask is built from
 * it. payV2 runs the payment on a new thread so the caller's thread is not held, and the result
 * map is read through MyAliPayResult.
 */
package com.cocos.game.myalipaysdk;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.cocos.game.AppActivity;
import com.cocos.game.LogUtil;
import com.cocos.game.Utils;

import java.util.Map;

public class MyAliPaySdk {
    private static MyAliPaySdk instance = null;
    private static String TAG = "MyAliPaySdk";

    //单例对象，在这里实现
    public static MyAliPaySdk getInstance(){
        if (instance == null){
            instance = new MyAliPaySdk();
        }
        return instance;
    }

    /**
     * Stays null until configureSdk runs.
     */
    private AppActivity m_MainActivity = null;

    public void configureSdk(AppActivity activity){
        LogUtil.d(TAG, "Init");
        m_MainActivity = activity;
    }

    /**
     * Each call starts its own thread. Both outcomes, success and cancel, are sent from that
     * thread.
     */
    public void payV2(final String orderInfo) {
        LogUtil.d(TAG, "payV2");

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(m_MainActivity);
                Map<String, String> result = alipay.payV2(orderInfo,true);
                LogUtil.d(TAG, "payV2 result : " + result.toString());

                MyAliPayResult payResult = new MyAliPayResult(result);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResult();//同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Utils.InfoToJs("onPurchasesSuccess", resultInfo);
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                } else {
                    Utils.InfoToJs("onPurchasesCancel", "");
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
