// Stand-in for the QQ SDK: Tencent. Login succeeds at once on the activity's UI thread: the listener
// gets a JSON object whose "openid" is a local id, kept until logout. No login screen is started, so
// onActivityResultData has no answer to hand on.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private String openId;

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        }
        final JSONObject response = new JSONObject();
        try {
            response.put("openid", openId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    public void logout(Context context) {
        openId = null;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
