// Stand-in for Google Play Games: Player (y0: player id, u: display name).
package com.google.android.gms.games;

public class Player {
    private final String playerId;
    private final String displayName;

    Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String y0() {
        return playerId;
    }

    public String u() {
        return displayName;
    }
}
