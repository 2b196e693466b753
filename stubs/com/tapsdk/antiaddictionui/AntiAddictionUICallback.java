// Stand-in for the TapTap anti-addiction UI SDK: AntiAddictionUICallback, given to AntiAddictionUIKit.init.
package com.tapsdk.antiaddictionui;

import java.util.Map;

public interface AntiAddictionUICallback {
    void onCallback(int code, Map<String, Object> extras);
}
