/*
 * Runs a stub authenticator as a bound service, so Android can register the app's single local
 * account type, which the sync adapter runs under. onCreate builds the Authenticator for each
 * service instance, and onBind hands its binder to the account manager. GetAccount only builds an
 * Account value from the two constants; it adds no account. Every authenticator operation refuses:
 * most throw UnsupportedOperationException, and two return null.
 */
package com.prirovo.newsomatic.schoolpro.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Hands Android the authenticator of the app's one local account, the account the sync adapter
 * runs under. The account has no password and no server login, so every operation is unsupported.
 */
public class GenericAccountService extends Service {
    /**
     * Must equal accountType in res/xml/authenticator.xml and res/xml/syncadapter.xml.
     */
    public static final String ACCOUNT_TYPE = "com.prirovo.newsomatic.schoolpro.account";
    /**
     * Together with ACCOUNT_TYPE this name identifies the account, so changing either makes
     * GetAccount describe an account other than one already added.
     */
    public static final String ACCOUNT_NAME = "School News";
    private Authenticator mAuthenticator;

    /**
     * Returns a new Account on each call; Account equality compares name and type, so instances
     * from separate calls still match.
     */
    public static Account GetAccount() {
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    @Override
    public void onCreate() {
        // onCreate runs before any bind, so onBind never reads a null authenticator.
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }

    public class Authenticator extends AbstractAccountAuthenticator {
        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                                 String authTokenType, String[] requiredFeatures, Bundle options)
                throws NetworkErrorException {
            // addAccount and confirmCredentials are the only operations that return null instead
            // of throwing.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                         Bundle options) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                                   String authTokenType, Bundle options) throws NetworkErrorException {
            // No auth token is ever issued, so any request for one ends in an exception.
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                        String authTokenType, Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                                  String[] features) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }
    }
}
