// Stand-in for the Google+ API (play-services-plus is not served). The current person is built from
// the run-chosen Google account (GoogleSignIn.chosenAccount) while the client is connected; with
// no account chosen there is no current person.
package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

/**
 * People and Account both go through account(client), so each of their getters gives null when the
 * client is null or not connected. AccountPerson reads its fields from that account each time it
 * is asked.
 */
public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    private static GoogleSignInAccount account(GoogleApiClient client) {
        return client != null && client.isConnected() ? GoogleSignIn.chosenAccount : null;
    }

    public static final class People {
        private People() {
        }

        public Person getCurrentPerson(GoogleApiClient client) {
            GoogleSignInAccount a = account(client);
            return a == null ? null : new AccountPerson(a);
        }
    }

    public static final class Account {
        private Account() {
        }

        public String getAccountName(GoogleApiClient client) {
            GoogleSignInAccount a = account(client);
            return a == null ? null : a.getEmail();
        }

        /**
         * Only logs and leaves GoogleSignIn.chosenAccount in place, unlike Play services, which
         * clears the client's default account.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
            Log.d("PlusStub", "clearDefaultAccount");
        }
    }

    /** A Person view of a GoogleSignInAccount: no birthday, image or age range; gender "other". */
    private static final class AccountPerson implements Person, Person.Name {
        private final GoogleSignInAccount a;

        AccountPerson(GoogleSignInAccount a) {
            this.a = a;
        }

        @Override public String getDisplayName() { return a.getDisplayName(); }
        @Override public boolean hasBirthday() { return false; }
        @Override public String getBirthday() { return null; }
        @Override public String getId() { return a.getId(); }
        @Override public boolean hasImage() { return false; }
        @Override public Image getImage() { return null; }
        @Override public int getGender() { return 2; }
        @Override public boolean hasAgeRange() { return false; }
        @Override public AgeRange getAgeRange() { return null; }
        @Override public Name getName() { return this; }
        @Override public String getGivenName() { return a.getGivenName(); }
        @Override public String getFamilyName() { return a.getFamilyName(); }

        @Override
        public String toString() {
            return "Person{" + a.getId() + ", " + a.getDisplayName() + "}";
        }
    }
}
