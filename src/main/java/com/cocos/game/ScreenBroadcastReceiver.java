/*
 * Handles screen-on, screen-off and user-present broadcasts. When AppActivity holds a timer
 * service, the action is posted as a message to that service's handler and nothing else runs here.
 * Otherwise the work moves to the game thread, where events are dropped unless the app is in the
 * foreground or has usage-stats permission. Screen-off marks the screen locked, tells the JS side
 * and stamps the time. Screen-on and user-present turn the time since the last stamp into whole
 * seconds for the service's train timer. Only that game-thread code reads or writes lockTimeStamp.
 */
package com.cocos.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import android.os.Message;

import com.cocos.game.service.TrainTimerService;
import com.cocos.lib.CocosHelper;

public class ScreenBroadcastReceiver extends BroadcastReceiver {

    /**
     * Wall-clock milliseconds of the last screen-off, screen-on or user-present handled on the
     * game thread; zero until one is handled.
     */
    private long lockTimeStamp;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A bound timer service holds the fuller handling of screen events.
        if (AppActivity.myService != null) {
            Message.obtain(AppActivity.myService.screenBroadcastHandler, TrainTimerService.SCREEN_BROADCAST_ON_RECEIVE, action).sendToTarget();
            return;
        }
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                boolean isFore = AppActivity.checkIsInForeGround();
                boolean authority = AppActivity.cheackUsageStatsPermission();
                // A dropped event leaves lockTimeStamp unchanged, so the next handled event
                // measures from the older stamp.
                if(!isFore && !authority) return;
                if(action.equals(Intent.ACTION_SCREEN_ON)) {
                    Log.d("Focus", "actionScreenOn" );
                    // Only the JS notice needs the foreground; with permission alone the timer
                    // step below still runs.
                    if(isFore) {
                        AppActivity.InfoToJs("actionScreenOn", "");
                    }
                    try {
                        long curTimeStamp = System.currentTimeMillis();
                        // Elapsed whole seconds since the last screen-off or wake event,
                        // truncated. For example, lock at 10,000 ms and wake at 75,500 ms gives
                        // 65. With no screen-off seen, a timer reached here started after this
                        // event (none was bound when it came), so no time has passed on it.
                        if (lockTimeStamp == 0) lockTimeStamp = curTimeStamp;
                        long diffSec = (curTimeStamp - lockTimeStamp) / 1000;
                        lockTimeStamp = curTimeStamp;
                        // Clamps before the int cast so a huge gap cannot wrap to a negative
                        // count.
                        if(diffSec > Integer.MAX_VALUE) diffSec = Integer.MAX_VALUE;
                        if(AppActivity.myService != null)
                            AppActivity.myService.continueToStartTrainTimer((int)diffSec);
                    }catch (Exception e) {
                        Log.d("Focus", "actionScreenOn continueToStartTrainTimer err = " , e);
                    }

                }else if(action.equals(Intent.ACTION_SCREEN_OFF)){
                    Log.d("Focus", "actionScreenOff" );
                    // Set here and cleared only at user-present, so screen-on alone leaves the
                    // flag true.
                    AppActivity.isScreenLock = true;
                    AppActivity.InfoToJs("actionScreenOff", "");
                    lockTimeStamp = System.currentTimeMillis();
                }else if(action.equals(Intent.ACTION_USER_PRESENT)){
                    Log.d("Focus", "actionScreenPresent");
                    AppActivity.isScreenLock = false;
                    AppActivity.InfoToJs("actionScreenPresent", "");
                    try {
                        // Each handled event resets the stamp, so screen-on followed by
                        // user-present passes each interval to the timer once.
                        if(authority && AppActivity.myService != null)
                            AppActivity.myService.continueToQueryUsageStatsTimer(1000);
                        long curTimeStamp = System.currentTimeMillis();
                        if (lockTimeStamp == 0) lockTimeStamp = curTimeStamp;
                        long diffSec = (curTimeStamp - lockTimeStamp) / 1000;
                        lockTimeStamp = curTimeStamp;
                        if(diffSec > Integer.MAX_VALUE) diffSec = Integer.MAX_VALUE;
                        if(AppActivity.myService != null)
                            AppActivity.myService.continueToStartTrainTimer((int)diffSec);
                    }catch (Exception e) {
                        Log.d("Focus", "after actionScreenPresent error : " + e);
                    }
                }
            }
        });
    }

}
