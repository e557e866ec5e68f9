// Stand-in for the Play Games SDK setup: initialize marks it ready; sign-in fails before that.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    public static void initialize(Context context) {
        synchronized (PlayGames.class) {
            PlayGames.sInitialized = context != null;
        }
    }
}
