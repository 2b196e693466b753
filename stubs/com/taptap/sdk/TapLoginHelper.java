// Stand-in for the TapTap login SDK: TapLoginHelper. Login succeeds at once: the registered callback
// gets onLoginSuccess, and the current profile's openid is a local id, kept until logout.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class TapLoginHelper {

    public interface TapLoginResultCallback {
        void onLoginCancel();

        void onLoginError(AccountGlobalError error);

        void onLoginSuccess(AccessToken token);
    }

    private static TapLoginResultCallback callback;
    private static Profile profile;

    public static void init(Context context, String clientId) {
    }

    public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
        callback = loginCallback;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        if (profile == null) {
            profile = new Profile(UUID.randomUUID().toString());
        }
        if (callback != null) {
            callback.onLoginSuccess(new AccessToken());
        }
    }

    public static Profile getCurrentProfile() {
        return profile;
    }

    public static void logout() {
        profile = null;
    }
}
