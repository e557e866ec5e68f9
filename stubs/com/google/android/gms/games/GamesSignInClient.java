// Stand-in for Play Games' sign-in client over PlayGames' device state: signIn succeeds when the device
// has an account; the server auth code is computed from the client id and the player id.
package com.google.android.gms.games;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        synchronized (PlayGames.class) {
            return result(PlayGames.sSignedIn);
        }
    }

    public Task<AuthenticationResult> signIn() {
        synchronized (PlayGames.class) {
            PlayGames.sSignedIn = PlayGames.sInitialized && PlayGames.sAccount != null;
            return result(PlayGames.sSignedIn);
        }
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        String playerId = PlayGames.playerId();
        if (TextUtils.isEmpty(serverClientId) || playerId == null) {
            return Tasks.forException(new IllegalStateException(playerId == null ? "not signed in" : "no client id"));
        }
        return Tasks.forResult("4/" + UUID.nameUUIDFromBytes((serverClientId + "|" + playerId).getBytes())
                .toString().replace("-", ""));
    }

    private static Task<AuthenticationResult> result(boolean authenticated) {
        return PlayGames.sInitialized ? Tasks.forResult(new AuthenticationResult(authenticated))
                : Tasks.<AuthenticationResult>forException(new IllegalStateException("PlayGamesSdk not initialized"));
    }
}
