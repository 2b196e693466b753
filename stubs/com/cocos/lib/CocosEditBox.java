/*
 * Stand-in for the game engine's native edit box (the engine is not rebuilt here): it keeps the
 * text and the maximum height that the script sets.
 */
package com.cocos.lib;

public class CocosEditBox {
    public static String text = "";
    public static int maxHeight;

    public static void setEditText(String editTextStr) {
        text = editTextStr;
    }

    public static void setEditTextMaxHeight(int max) {
        maxHeight = max;
    }
}
