package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google+ sign-in (Google sign-in can't be had here). There is no Google account, so
 * there is no current person and no account name. Only the members the app calls.
 */
public class Plus {

    public static final Api API = new Api();

    public static final Scope SCOPE_PLUS_LOGIN = new Scope();

    public static final People PeopleApi = new People();

    public static final Account AccountApi = new Account();

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return null;
        }
    }

    public static class Account {
        public String getAccountName(GoogleApiClient client) {
            return null;
        }

        public void clearDefaultAccount(GoogleApiClient client) {
        }

        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            client.disconnect();
            return new PendingResult<Status>(new Status());
        }
    }
}
