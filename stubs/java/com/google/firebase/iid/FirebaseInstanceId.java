package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (Google's messaging registration service), which needs a
 * Firebase project and Google's servers. It hands out one random id for the life of the process,
 * which the app sends to the school's server as its gcm_id.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        // Always one UUID per process, unlike Firebase, whose getToken can return null before a
        // token exists.
        return token;
    }
}
