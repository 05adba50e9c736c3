package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue: one parameter's value.
 */
public interface FirebaseRemoteConfigValue {

    String asString();
}
