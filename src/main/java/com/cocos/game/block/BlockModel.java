package com.cocos.game.block;

import java.util.List;
import java.util.Set;

public class BlockModel {
    public String id;
    public boolean enabled;
    public String name;
    public String icon;
    public List<Integer> day;
    public int type; // 1 for opentimes, 2 for duration, 3 for schedule
    public int strictMode; // 0 for normal, 1 for strict
    public int alert; // 0 for no prompt, 1 for push notification, 2 for show layer
    public int openDuration;
    public String pauseTill;
    public String start;
    public String end;
    public int openLimit;
    public String unlockTill;
    public int durationLimit;
    public BlacklistAndroid blacklistAndroid;

    public static class BlacklistAndroid {
        public List<String> packageNames;
    }

    /**
     * Transient keeps these out of the serialized form. The service reads daySet, packageNames and
     * pauseTillMillis as already set, with no null checks.
     */
    public transient Set<Integer> daySet;
    public transient Set<String> packageNames;
    public transient long pauseTillMillis;
    public transient long unlockTillMillis;
}
