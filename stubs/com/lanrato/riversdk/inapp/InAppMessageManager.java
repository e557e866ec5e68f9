// Stand-in for the publisher SDK's in-app (store) message presenter: showMessages records the activity
// the messages were shown on in SHOWN.
package com.lanrato.riversdk.inapp;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InAppMessageManager {
    public static final List<String> SHOWN = Collections.synchronizedList(new ArrayList<String>());
    private static final MessageHandler HANDLER = new MessageHandler();

    public static MessageHandler getHandler() {
        return HANDLER;
    }

    public static class MessageHandler {
        public void showMessages(Activity activity) {
            SHOWN.add(activity.getClass().getName());
        }
    }
}
