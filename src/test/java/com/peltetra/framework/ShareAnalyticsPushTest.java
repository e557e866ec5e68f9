/*
 * Drives the analytics, share and push plugins and the FCM messaging service, then checks what
 * reaches RiverSDKApi's recorded events, the activity's started intents, FirebaseMessaging's
 * topics and the result lines read with waitFor. Each test loads its plugin by name through
 * PluginWrapper and calls it with Hashtable parameters built by table. It then reads
 * RiverSDKApi.EVENTS by index through event, so the order of the logEvent and share calls decides
 * which index each assertion reads. Index 0 is expected to hold the test's own first reported
 * event.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.lanrato.riversdk.core.RiverSDKApi;

import java.util.Collections;
import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShareAnalyticsPushTest extends PluginTestBase {

    /**
     * Registered below as the package's MAIN/LAUNCHER activity, so the notification test can check
     * that the content intent targets it.
     */
    public static class GameActivity extends Activity {
    }

    /**
     * Pairs alternating arguments into a Hashtable: table("a","1","b","2") gives {a=1, b=2}. An
     * odd count throws ArrayIndexOutOfBoundsException on the last key, a repeated key keeps the
     * later value, and Hashtable throws NullPointerException on a null key or value.
     */
    private static Hashtable<String, String> table(String... kv) {
        Hashtable<String, String> t = new Hashtable<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            t.put(kv[i], kv[i + 1]);
        }
        return t;
    }

    /**
     * Renders the i-th recorded SDK event as one space-separated line. Without a bundle it is
     * name, key and value. With a bundle it is the name and then the serverCode, roleId, roleName
     * and roleLevel strings, and a missing one prints as null, as the registration check shows.
     */
    private static String event(int i) {
        RiverSDKApi.Event e = RiverSDKApi.EVENTS.get(i);
        Bundle b = e.bundle;
        return b == null ? e.name + " " + e.key + " " + e.value : e.name + " " + b.getString("serverCode") + " "
                + b.getString("roleId") + " " + b.getString("roleName") + " " + b.getString("roleLevel");
    }

    @Test
    public void analyticsEventsReachTheSdkReports() {
        AnalyticsSq37games a = (AnalyticsSq37games) PluginWrapper.loadPlugin("AnalyticsSq37games");
        // Game-side keys; the expected lines show server_id, game_user_id, game_user_name and
        // level arriving as serverCode, roleId, roleName and roleLevel.
        Hashtable<String, String> role = table("server_id", "s1", "game_user_id", "r7", "game_user_name", "Hero",
                "level", "12", "server_name", "First");
        a.logEvent("completed_login", role);
        // Registration is expected to carry no roleLevel, so its line ends in null while the login
        // line ends in 12.
        a.logEvent("completed_registration", role);
        // The JSON's eventName, eventKey and eventValue become the event's name, key and value,
        // giving "custom_loss tutorial 3" through event's no-bundle branch.
        role.put("custom_event_name", "{\"eventName\":\"custom_loss\",\"eventKey\":\"tutorial\",\"eventValue\":\"3\"}");
        a.logEvent("custom", role);
        assertEquals("reportServerCode s1 r7 Hero 12", event(0));
        assertEquals("reportCreateCharacter s1 r7 Hero null", event(1));
        assertEquals("custom_loss tutorial 3", event(2));
        // Unparseable custom JSON, user_update and level_up must each add nothing, so the count
        // stays at the three events above.
        role.put("custom_event_name", "not json");
        a.logEvent("custom", role);
        a.logEvent("user_update", role);
        a.logEvent("level_up", role);
        assertEquals(3, RiverSDKApi.EVENTS.size());
    }

    @Test
    public void shareBySystemChooserOrFacebook() throws Exception {
        ShareSq37games s = (ShareSq37games) PluginWrapper.loadPlugin("ShareSq37games");
        String link = "https://peltetra.example/invite?c=7";
        // The caption is joined to the link with no separator, so the trailing space in "Join me "
        // is what separates them in EXTRA_TEXT.
        s.share(table("data", "{\"shareChannelType\":\"system\",\"caption\":\"Join me \",\"link\":\"" + link + "\"}"));
        // The system channel is expected to start a chooser for result, wrapping an ACTION_SEND
        // intent.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join me " + link, send.getStringExtra(Intent.EXTRA_TEXT));
        s.share(table("data", "{\"shareChannelType\":\"facebook\",\"caption\":\"Join\",\"link\":\"" + link + "\"}"));
        // The facebook channel reports code 23 with an empty message and records a share event
        // whose key is the caption and whose value is the link.
        assertEquals("share 23 ", waitFor("share"));
        assertEquals("share Join " + link, event(0));
        // Data without shareChannelType and with a link that is not a URL is expected to end with
        // code 1 and an empty message.
        s.share(table("data", "{\"caption\":\"Join\",\"link\":\"no link\"}"));
        assertEquals("share 1 ", waitFor("share"));
        // Parameters under "text" instead of "data" end with code 1, and the message starts with
        // NullPointerException's class name.
        s.share(table("text", "{\"caption\":\"Join\",\"link\":\"" + link + "\"}"));
        assertTrue(waitFor("share").startsWith("share 1 java.lang.NullPointerException"));
        // Two events in all across the four calls, and the facebook share is the first of them.
        assertEquals(2, RiverSDKApi.EVENTS.size());
    }

    @Test
    public void pushSubscribesAndReportsTheToken() throws Exception {
        PushFcm p = (PushFcm) PluginWrapper.loadPlugin("PushFcm");
        // Loading alone subscribes to all_players and sends the token line, with no call to
        // startPush.
        assertEquals(Collections.singleton("all_players"), FirebaseMessaging.getInstance().getSubscribedTopics());
        String line = waitFor("push 1");
        assertNotNull(PushFcm.token);
        assertEquals("push 1 {\"googlePushToken\":\"" + PushFcm.token + "\"}", line);
        p.startPush();
        // A later startPush repeats the same token line.
        assertEquals(line, waitFor("push 1"));
        p.unSubscribeTopic("all_players");
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().isEmpty());

        // Clearing the static token, resetting FirebaseMessaging and making the fetch fail before
        // reloading imitates a fresh start that cannot get a token.
        PushFcm.token = null;
        FirebaseMessaging.reset();
        FirebaseMessaging.setTokenFetchFails(true);
        p = (PushFcm) PluginWrapper.loadPlugin("PushFcm");
        idle();
        // After the queued work runs, a failed fetch during load is expected to send no result
        // line at all.
        assertTrue(results.toString(), results.isEmpty());
        p.startPush();
        // With no token held, startPush still answers and reports "0" as the token.
        assertEquals("push 1 {\"googlePushToken\":\"0\"}", waitFor("push 1"));
    }

    @Test
    public void fcmNotificationOpensTheGamesLauncherActivity() throws Exception {
        PackageManager pm = activity.getPackageManager();
        Intent messaging = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.getPackageName());
        // The manifest must route the MESSAGING_EVENT action to FcmService, or Firebase would not
        // deliver messages to it.
        assertEquals(FcmService.class.getName(), pm.queryIntentServices(messaging, 0).get(0).serviceInfo.name);
        ComponentName game = new ComponentName(activity, GameActivity.class);
        shadowOf(pm).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without this MAIN/LAUNCHER filter the package would have no launch activity for the
        // notification's content intent to target.
        shadowOf(pm).addIntentFilterForActivity(game, launcher);
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle message = new Bundle();
        message.putString("from", "100000000001");
        message.putString("reward", "gems");
        service.onMessageReceived(new RemoteMessage(message));
        // A message with only data keys posts no notification.
        assertEquals(0, shadowOf(nm).size());
        message.putString("gcm.notification.title", "Raid");
        message.putString("gcm.notification.body", "The boss is up");
        // The gcm.notification title and body keys make the RemoteMessage carry a notification
        // payload, and only then is one posted.
        service.onMessageReceived(new RemoteMessage(message));
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Raid", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("The boss is up", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("fcm_default_channel", n.getChannelId());
        assertEquals(activity.getResources().getIdentifier("notification_icon", "drawable", activity.getPackageName()),
                n.getSmallIcon().getResId());
        assertEquals(GameActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The PendingIntent must be immutable, as newer Android versions require an explicit
        // mutability flag.
        assertTrue(n.contentIntent.isImmutable());
    }
}
