/*
 * Stand-in for the game engine's script bridge (the engine and the game's script are not here):
 * evalString logs each line of script it is handed, under this class's name, so a run shows what
 * the script side receives.
 */
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String value) {
        Log.i("CocosJavascriptJavaBridge", value);
    }
}
