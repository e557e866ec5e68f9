// Stand-in for Firebase Cloud Messaging: the registration token is made once (random UUID) and kept for
// the install; topic subscriptions are kept and need a token. A test can make the token fetch fail.
package com.google.firebase.messaging;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static String sToken;
    private static boolean sFetchFails;
    private static final Set<String> sTopics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            if (sFetchFails) {
                return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
            }
            if (sToken == null) {
                sToken = UUID.randomUUID().toString().replace("-", "");
            }
            return Tasks.forResult(sToken);
        }
    }

    public Task<Void> subscribeToTopic(String topic) {
        return changeTopic(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return changeTopic(topic, false);
    }

    private static synchronized Task<Void> changeTopic(String topic, boolean subscribe) {
        if (TextUtils.isEmpty(topic)) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        Task<String> token = INSTANCE.getToken();
        if (!token.isSuccessful()) {
            return Tasks.forException(token.getException());
        }
        if (subscribe) {
            sTopics.add(topic);
        } else {
            sTopics.remove(topic);
        }
        return Tasks.forResult(null);
    }

    /** Test hook: the subscribed topics. */
    public Set<String> getSubscribedTopics() {
        synchronized (FirebaseMessaging.class) {
            return new LinkedHashSet<>(sTopics);
        }
    }

    /** The token made so far, null before one was made (read by FirebaseInstanceId). */
    public static synchronized String storedToken() {
        return sToken;
    }

    /** Test hook: token fetches (and so subscriptions) fail as when the service is unreachable. */
    public static synchronized void setTokenFetchFails(boolean fails) {
        sFetchFails = fails;
    }

    /** Test hook: a fresh install (no token, no topics). */
    public static synchronized void reset() {
        sToken = null;
        sFetchFails = false;
        sTopics.clear();
    }
}
