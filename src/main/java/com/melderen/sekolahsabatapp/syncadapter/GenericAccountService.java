/*
 * Gives the account manager an authenticator for the app's one sync account. GetAccount builds
 * that account from the two constants, onCreate makes the authenticator, and onBind returns its
 * binder. The authenticator supports no operation: adding an account or confirming credentials
 * returns null, and every other call throws UnsupportedOperationException.
 */
package com.melderen.sekolahsabatapp.syncadapter;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator of the app's sync account. The account has no password or token; it only
 * lets the sync adapter run.
 */
public class GenericAccountService extends Service {
    /**
     * The type equals the package name, which is also the string the tests use as the sync
     * authority when they look up this account's sync status.
     */
    public static final String ACCOUNT_TYPE = "com.melderen.sekolahsabatapp";
    public static final String ACCOUNT_NAME = "SekolahSabat";
    private Authenticator mAuthenticator;

    /**
     * Builds a new Account on each call; Account compares by name and type, so every result equals
     * the others.
     */
    public static Account GetAccount() {
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    @Override
    public void onCreate() {
        // The system calls onCreate before onBind, so the authenticator exists by the time its
        // binder is requested.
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
                                 String authTokenType, String[] requiredFeatures, Bundle options) {
            // Returns no result bundle instead of throwing, unlike most of the methods below.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                         Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                                   String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                        String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                                  String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
