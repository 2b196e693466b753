// Stand-in for the TapTap anti-addiction UI SDK: AntiAddictionUIKit. init keeps the callback;
// startup lets the user in at once and answers it with 500 (login success), logout with 1000.
package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;

import java.util.HashMap;

public class AntiAddictionUIKit {
    private static AntiAddictionUICallback callback;

    public static void init(Activity activity, String clientId, AntiAddictionFunctionConfig config,
                            AntiAddictionUICallback uiCallback) {
        callback = uiCallback;
    }

    public static void startup(Activity activity, boolean useTapLogin, String userIdentifier) {
        AntiAddictionKit.setUserAgeLimit(18);
        if (callback != null) {
            callback.onCallback(500, new HashMap<String, Object>());
        }
    }

    public static void logout() {
        AntiAddictionKit.setUserAgeLimit(-1);
        if (callback != null) {
            callback.onCallback(1000, new HashMap<String, Object>());
        }
    }
}
