package com.cocos.game.libmindfulness;

/**
 * Result of a mindfulness query, sent to the script as "queryMindfulnessDataFinish": a is the
 * total minutes, b and c the start and end of the range in seconds.
 */
public class c {
    public String a;
    public String b;
    public String c;

    /**
     * JSON object with the values as strings, e.g. {"Minutes":"30","StartTime":"1700000000","EndTime":"1700003600"}.
     */
    @Override
    public String toString() {
        return String.format("{\"Minutes\":\"%s\",\"StartTime\":\"%s\",\"EndTime\":\"%s\"}", a, b, c);
    }
}
