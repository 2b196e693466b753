/*
 * Replaces the static PayTask.cashier with a lambda that returns a fixed success map, and
 * remembers the previous cashier. restore puts the remembered cashier back only when it is
 * non-null, then forgets it.
 */
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

/** Test only: makes the PayTask stand-in answer paid (resultStatus 9000) until restore(). */
public final class PaidCashier {
    private static PayTask.Cashier saved;

    public static void install(String result) {
        saved = PayTask.cashier;
        PayTask.cashier = orderInfo -> {
            Map<String, String> answer = new HashMap<>();
            answer.put("resultStatus", "9000");
            answer.put("result", result);
            answer.put("memo", "");
            return answer;
        };
    }

    public static void restore() {
        if (saved != null) {
            PayTask.cashier = saved;
            saved = null;
        }
    }
}
