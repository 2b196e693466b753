/*
 * Stand-in for the game engine's helper (the engine is not rebuilt here): runOnGameThread runs
 * each task, in order, on one game thread; getWritablePath is the app's files dir.
 */
package com.cocos.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CocosHelper {
    private static final ExecutorService gameThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GameThread");
        t.setDaemon(true);
        return t;
    });

    public static void runOnGameThread(Runnable runnable) {
        gameThread.execute(runnable);
    }

    public static String getWritablePath() {
        return CocosActivity.getContext().getFilesDir().getAbsolutePath();
    }
}
