package com.cocos.game;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's application class. agree() records that the user has consented, after which
 * AppActivity.initOtherSdk starts the third-party SDKs.
 */
public class MyApp extends Application {
    private static final String PREFS_NAME = "MyApp";
    private static final String KEY_AGREED = "agreed";
    private static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static void agree() {
        instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply();
    }
}
