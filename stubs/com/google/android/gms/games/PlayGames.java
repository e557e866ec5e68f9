// Stand-in for Play Games' entry point and device state: the device player is the Google account set
// by setDeviceAccount (none by default), signed in only after a successful signIn().
package com.google.android.gms.games;

import android.app.Activity;

import java.util.UUID;

public class PlayGames {
    static boolean sInitialized, sSignedIn;
    static String sAccount;

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    /** Test hook: the device's Google account, null for none; signs the player out. */
    public static synchronized void setDeviceAccount(String name) {
        sAccount = name;
        sSignedIn = false;
    }

    /** Test hook: a fresh process on a device without an account. */
    public static synchronized void reset() {
        sInitialized = sSignedIn = false;
        sAccount = null;
    }

    // The signed-in player's id, derived from the account; null when not signed in.
    static synchronized String playerId() {
        return sSignedIn ? "g" + (UUID.nameUUIDFromBytes(sAccount.getBytes()).getMostSignificantBits() & Long.MAX_VALUE)
                : null;
    }
}
