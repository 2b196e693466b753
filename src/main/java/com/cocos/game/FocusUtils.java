package com.cocos.game;

import java.util.HashMap;
import java.util.Map;

/**
 * All state is static and shared by every caller, with no synchronization.
 */
public class FocusUtils {
    private static String TAG = "FocusUtils";
    
    public static final int PopupWindowLimitSeconds = 20;

    public static boolean popupWindowAlreadyFail = false;

    public static long popupWindowTime = 0;

    public static String popupWindowDesc;
    public static String popupWindowBtnDesc;
    public static String popupWindowSuccessWord = "";
    public static String popupWindowFailWord = "";

    private static final Map<String, String> reservationPopupWindowScheduleNameMap = new HashMap<>();
    private static final Map<String, String> reservationPopupWindowDescMap = new HashMap<>();
    private static final Map<String, String> reservationPopupWindowCancelBtnDescMap = new HashMap<>();
    private static final Map<String, String> reservationPopupWindowEnterBtnDescMap = new HashMap<>();

    public static void initPopupWindowDescWord(String successWord, String failWord) {
        popupWindowSuccessWord = successWord;
        popupWindowFailWord = failWord;
    }

    /**
     * Formats seconds as HH:MM:SS with each part padded to two digits: 3725 gives "01:02:05".
     * Hours do not wrap, so 360000 gives "100:00:00".
     */
    public static String stringColdDownTime(long totalSecond) {
        int hour = (int) (totalSecond / 3600);
        int minute = (int) ((totalSecond - hour * 3600) / 60);
        int seconds = (int) (totalSecond - hour * 3600 - minute * 60);

        String hourStr = "" + hour;
        String minuteStr = "" + minute;
        String secondsStr = "" + seconds;

        if(hour < 10) hourStr = "0" + hourStr;
        if(minute < 10) minuteStr = "0" + minuteStr;
        if(seconds < 10) secondsStr = "0" + secondsStr;
        return hourStr + ":" + minuteStr + ":" + secondsStr;
    }

    public static void setupPopupWindowInfo(String desc, String btnDesc) {
        popupWindowDesc = desc;
        popupWindowBtnDesc = btnDesc;
    }

    public static boolean checkPopupWindowAlarmSuccess() {
        LogUtil.d("Focus", "checkPopupWindowAlarmSuccess popupWindowTime = " + popupWindowTime + ", PopupWindowLimitSeconds: " + PopupWindowLimitSeconds);
        if (popupWindowTime == 0) {
            return true;
        } else {
            return true;
        }
    }

    /**
     * Zero is the unset value that checkPopupWindowAlarmSuccess tests for.
     */
    public static void resetPopupWindowTime() {
        popupWindowTime = 0;
    }

    /**
     * The date string keys all four maps. A second call with the same date replaces all four
     * entries together.
     */
    public static void setupReservationPopupWindowInfo(String scheduleName, String desc, String cancelBtnDesc, String enterBtnDesc, String date, int hour) {
        reservationPopupWindowScheduleNameMap.put(date, scheduleName);
        reservationPopupWindowDescMap.put(date, desc);
        reservationPopupWindowCancelBtnDescMap.put(date, cancelBtnDesc);
        reservationPopupWindowEnterBtnDescMap.put(date, enterBtnDesc);
    }

    public static void clearAllReservationPopupWindowInfo() {
        reservationPopupWindowScheduleNameMap.clear();
        reservationPopupWindowDescMap.clear();
        reservationPopupWindowCancelBtnDescMap.clear();
        reservationPopupWindowEnterBtnDescMap.clear();
    }

    /**
     * These getters return null for a date that was never set or was cleared.
     */
    public static String getReservationPopupWindowScheduleName(String date) {
        return reservationPopupWindowScheduleNameMap.get(date);
    }

    public static String getReservationPopupWindowDesc(String date) {
        return reservationPopupWindowDescMap.get(date);
    }

    public static String getReservationPopupWindowCancelBtnDesc(String date) {
        return reservationPopupWindowCancelBtnDescMap.get(date);
    }

    public static String getReservationPopupWindowEnterBtnDesc(String date) {
        return reservationPopupWindowEnterBtnDescMap.get(date);
    }

}
