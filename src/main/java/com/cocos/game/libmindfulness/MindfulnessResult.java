package com.cocos.game.libmindfulness;

/**
 * Result of a mindfulness query, sent to the script as "queryMindfulnessDataFinish": minutes is the
 * total minutes, startTime and endTime the start and end of the range in seconds.
 */
public class MindfulnessResult {
    public String minutes;
    public String startTime;
    public String endTime;

    /**
     * JSON object with the values as strings, e.g. {"Minutes":"30","StartTime":"1700000000","EndTime":"1700003600"}.
     */
    @Override
    public String toString() {
        return String.format("{\"Minutes\":\"%s\",\"StartTime\":\"%s\",\"EndTime\":\"%s\"}", minutes, startTime, endTime);
    }
}
