// Stand-in for Play Games' players client: the signed-in device player's id; fails when not signed in.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    PlayersClient() {
    }

    public Task<String> getCurrentPlayerId() {
        String playerId = PlayGames.playerId();
        return playerId != null ? Tasks.forResult(playerId)
                : Tasks.<String>forException(new IllegalStateException("not signed in"));
    }
}
