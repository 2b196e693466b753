package com.cocos.game;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PaidCashier;
import com.cocos.game.myalipaysdk.MyAliPaySdkWrapper;

import org.junit.After;
import org.junit.Test;

import java.util.List;

/** The script's startPay, answered by the Alipay stand-in on the pay thread. */
public class AliPayTest extends AppTestBase {

    @After
    public void restoreCashier() {
        PaidCashier.restore();
    }

    /** The payment answers on its own thread; waits until the script got a purchase result. */
    private static List<String> purchaseResult() {
        long deadline = System.currentTimeMillis() + 5000;
        List<String> calls;
        do {
            calls = sent();
            calls.removeIf(c -> !c.startsWith("onPurchases"));
        } while (calls.isEmpty() && System.currentTimeMillis() < deadline);
        return calls;
    }

    @Test
    public void unpaidPaymentSendsCancel() {
        AppActivity.initOtherSdk();
        MyAliPaySdkWrapper.startPay("app_id=1&biz_content=order");
        assertEquals(List.of("onPurchasesCancel="), purchaseResult());
    }

    @Test
    public void paidPaymentSendsSuccessWithResult() {
        AppActivity.initOtherSdk();
        PaidCashier.install("{\"trade_no\":\"2024\"}");
        MyAliPaySdkWrapper.startPay("app_id=1&biz_content=order");
        assertEquals(List.of("onPurchasesSuccess={\"trade_no\":\"2024\"}"), purchaseResult());
    }
}
