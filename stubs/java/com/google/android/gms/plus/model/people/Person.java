package com.google.android.gms.plus.model.people;

/**
 * Stand-in for a Google+ profile (Google sign-in can't be had here). There is no Google account
 * here, so no Person is ever handed out. Only the members the app calls.
 */
public interface Person {

    interface Name {
        String getGivenName();
    }

    String getId();

    String getBirthday();

    Name getName();

    String getDisplayName();
}
