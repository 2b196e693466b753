/*
 * Stand-in for the game engine's SDK hub (the engine is not rebuilt here): the engine hands the
 * activity's lifecycle to the SDKs it bundles; this project bundles none that way, so each call
 * does nothing.
 */
package com.cocos.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class SDKWrapper {
    private static final SDKWrapper instance = new SDKWrapper();

    public static SDKWrapper shared() {
        return instance;
    }

    public void init(Context context) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onPause() {}
    public void onResume() {}
    public void onRestart() {}
    public void onNewIntent(Intent intent) {}
    public void onStart() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onBackPressed() {}
    public void onConfigurationChanged(Configuration newConfig) {}
    public void onRestoreInstanceState(Bundle savedInstanceState) {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onLowMemory() {}
}
