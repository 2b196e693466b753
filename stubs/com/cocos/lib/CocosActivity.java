/*
 * Stand-in for the game engine's host activity (the engine is not rebuilt here). It is a plain
 * Activity: no surface, no script runtime. getContext() gives the started activity, as the
 * engine's helper does.
 */
package com.cocos.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class CocosActivity extends Activity {
    private static Context sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
