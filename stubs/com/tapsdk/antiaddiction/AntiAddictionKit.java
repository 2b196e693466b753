// Stand-in for the TapTap anti-addiction SDK: AntiAddictionKit. The user that
// AntiAddictionUIKit.startup lets in counts as an adult (18); with nobody started up the limit is -1.
package com.tapsdk.antiaddiction;

public class AntiAddictionKit {
    private static int userAgeLimit = -1;

    public static int currentUserAgeLimit() {
        return userAgeLimit;
    }

    /** Stand-in only: set by AntiAddictionUIKit.startup and logout. */
    public static void setUserAgeLimit(int ageLimit) {
        userAgeLimit = ageLimit;
    }
}
