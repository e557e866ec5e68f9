/*
 * Drives PGSAuthHandler against PlayGames and records each listener outcome as "playerId token",
 * "cancel" or "code msg". Before a device account exists, auth type 2 is expected to fail with
 * 140002. Once an account is set, a type 1 call followed by type 2 must deliver the same player id
 * and server auth token that PlayGames' clients return for the configured web client id.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.games.PlayGames;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.functions.pgs.PGSAuthHandler;
import com.lanrato.riversdk.r1.callback.AuthResultListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PGSAuthHandlerTest extends SdkTest {
    private final AuthResultListener<Bundle> listener = new AuthResultListener<Bundle>() {
        @Override
        public void onSuccess(Bundle result) {
            results.add(result.getString("PLAYER_ID") + " " + result.getString("SERVER_AUTH_TOKEN"));
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }

        @Override
        public void onFailure(int code, String msg) {
            results.add(code + " " + msg);
        }
    };

    @Test
    public void authType2SignsInOnceThenFetchesPlayerAndToken() throws Exception {
        // PlayGames keeps static state, so it is reset before the handler is built.
        PlayGames.reset();
        Activity activity = activity();
        PlatformInfo.Config config = new PlatformInfo.Config("web-client");
        PGSAuthHandler handler = new PGSAuthHandler();
        handler.init(activity, config, null);
        handler.auth(activity, config, 2, listener);
        assertEquals("140002 Authenticated failed", until(1));

        PlayGames.setDeviceAccount("player@example.com");
        handler.auth(activity, config, 1, listener);
        handler.auth(activity, config, 2, listener);
        String profile = until(2);
        String playerId = PlayGames.getPlayersClient(activity).getCurrentPlayerId().getResult();
        assertEquals(playerId, profile.split(" ")[0]);
        assertEquals(PlayGames.getGamesSignInClient(activity)
                .requestServerSideAccess("web-client", false).getResult(), profile.split(" ")[1]);
        // The server auth token must appear in no log message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(profile.split(" ")[1]));
        }
        // A repeated type 2 call must return the same profile, and three results after four auth
        // calls mean one call reported nothing.
        handler.auth(activity, config, 2, listener);
        assertEquals(profile, until(3));
        assertEquals(3, results.size());
    }
}
