package com.cocos.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Portrait on a phone; on a pad the sensor decides.
 */
public class OrientationUtils {
    public static void init(Activity activity) {
        activity.setRequestedOrientation(Utils.isPad() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
