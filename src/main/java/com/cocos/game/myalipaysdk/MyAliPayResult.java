/*
 * Copies the three values out of a payment answer map once, when the object is built, and the
 * getters return them. A null map leaves all three null, and so does any key the map lacks.
 */
package com.cocos.game.myalipaysdk;

import java.util.Map;

/**
 * The map that PayTask.payV2 returns, read by its keys resultStatus, result and memo.
 */
public class MyAliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public MyAliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
