// Stand-in for Alipay's PayTask (billing): no payment can be made here, so every payment
// answers unpaid, as the user cancelling would, in the map shape the real one returns
// (resultStatus, result, memo).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Gives the answer to one payment. */
    interface Cashier {
        Map<String, String> pay(String orderInfo);
    }

    /** The user cancels. Package-private: only a class in this package can put another here. */
    static Cashier cashier = new Cashier() {
        @Override
        public Map<String, String> pay(String orderInfo) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "cancelled by the user");
            return result;
        }
    };

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return cashier.pay(orderInfo);
    }
}
